package com.daldadex.comgestonline.Armazem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.GS1Code128Data;
import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Scanning screen that fills article code, lot, validity, serial and quantity from a barcode and
 * launches the line.
 */
public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {

    EditText  inputQnt;
    public static EditText  inputCod;
    ListView lv;
    Statement s;
    Button btnLanca;
    String postBody = "";

    String postUrlVnd = LoginActivity.dbapi+"/api/DocumentoVenda";
    String txtLote = "";
    String txtValidade = "";
    String txtSerie = "";

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Pid:",inputCod.getText().toString());
        // Posted to a Handler so the focus change runs after resume completes; only done when a
        // code is already filled.
        if(inputCod.getText().toString().length()>0)new Handler().post(new Runnable() {
            @Override
            public void run() {
                inputQnt.requestFocus();

            }
        });
    }



    private void sendEmail() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Enviando Email");
        dialog.setMessage("Aguarde");
        dialog.show();
        Thread sendThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String muser = MainScreenActivity.muser;
                    String mpass = MainScreenActivity.mpass;
                    // The login email account replaces the main-screen one only when both user and
                    // password are non-blank after removing spaces.
                    if (!LoginActivity.emailuser.replace(" ","").trim().equals("") && !LoginActivity.emailpass.replace(" ","").trim().equals("")){
                        muser = LoginActivity.emailuser.replace(" ","").trim();
                        mpass = LoginActivity.emailpass.replace(" ","").trim();
                    }
                    GMailSenderV3 sender = new GMailSenderV3(muser, mpass);
                    sender.sendMail("Erro Daldadex - "+ LoginActivity.dbprofile,
                            postUrlVnd + "\n" +
                                    postBody
                            ,
                            muser,
                            "suporte@mail.example",
                            "text/html", "", "");
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("mylog", "Error: " + e.getMessage());
                    LogtoFile.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " : " + "Erro ao enviar email." + ": " + e.toString());
                }
            }

        });
        sendThread.start();
    }
    @Override
    public void onBackPressed() {
        Sair();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            String scanContent = scanningResult.getContents();

            inputCod.setText(scanContent);
            String code = AppStatus.removeScanchr(inputCod.getText().toString().trim());
            inputCod.setText(code);
            // Lot, validity and serial are cleared and quantity reset to 1 so values from the
            // previous scan never carry into this one.
            txtLote = "";
            txtValidade = "";
            txtSerie = "";
            inputQnt.setText("1");
            Log.e("Leitor 2",code);

            // Only codes longer than 15 characters are parsed as GS1; shorter ones are kept as the
            // plain article code.
            if (code.trim().length()>15) {
                Character ch_ai = 12;
                GS1Code128Data xx = new GS1Code128Data(code, ch_ai);
                if (xx.data.containsKey("01"))
                {
                    inputCod.setText(xx.data.get("01"));
                    Log.e("GS1 01", xx.data.get("01"));
                }
                // If a code holds both "01" and "02", the "02" value is what stays in the code
                // field.
                if (xx.data.containsKey("02"))
                {
                    inputCod.setText(xx.data.get("02"));
                    Log.e("GS1 02", xx.data.get("02"));
                }
                // When both lot keys are present, "230" is checked later and wins over "10";
                // likewise "15" wins over "17" for validity.
                if (xx.data.containsKey("10")) txtLote = xx.data.get("10");
                if (xx.data.containsKey("230")) txtLote = xx.data.get("230");
                if (xx.data.containsKey("17")) txtValidade = xx.data.get("17");
                if (xx.data.containsKey("15")) txtValidade = xx.data.get("15");
                // GS1 AI 3102 carries two implied decimals and 3103 three, so "150" under 3102 and
                // "1500" under 3103 both become 1.5.
                if (xx.data.containsKey("3102")) inputQnt.setText(String.valueOf(Float.parseFloat(xx.data.get("3102")) / 100));
                if (xx.data.containsKey("3103")) inputQnt.setText(String.valueOf(Float.parseFloat(xx.data.get("3103")) / 1000));
                if (xx.data.containsKey("21")) txtSerie = xx.data.get("21");
                if (xx.data.containsKey("30")) ;
                if (xx.data.containsKey("37")) inputQnt.setText(xx.data.get("37"));
                else inputQnt.setText("1");
                Log.e("Ref 2",inputCod.getText().toString().trim() + " ::: " + xx.data.get("21"));
            }
            // Every successful scan launches the line at once with the code and quantity just set.
            btnLanca.performClick();
        }
        else{
            super.onActivityResult(requestCode, resultCode, intent);
            // Result code 100 makes this screen restart itself by finishing and relaunching its
            // own intent.
            if (resultCode == 100){
                Intent intentx = this.getIntent();
                finish();
                this.startActivity(intentx);
            }

        }
    }



    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {

        ArrayList<HashMap<String, String>> artigoList = null;
        // Returns null when the server is unreachable; the adapter is replaced only for a
        // non-empty list.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            SqlHandler sh  = new SqlHandler();
            artigoList = sh.getAllMovimentosStk("");

            Log.e("LIST", artigoList.toString());

            if (artigoList.size() != 0) {
                ListAdapter2Cor adapter = new ListAdapter2Cor(
                        ArmazemDocCargaDocumentoActivity.this, artigoList,
                        R.layout.list_linhas_artigo, new String[]{"", "artigo", "local", "qnt", "lote", ""}, new int[]{
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt,R.id.lot, R.id.estado});
                lv.setAdapter(adapter);
            }

        }
        return artigoList;
    }

}
