package com.daldadex.comgestonline;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class EditDetalhesOrcamentoActivity extends AppCompatActivity {

    EditText txtQnt, txtPrc, txtDesconto, txtNota, txtCusto;
    /**
     * These filter fields are static, so their text and enabled state outlive this screen and are
     * cleared on back.
     */
    public static EditText txtFiltro;
    public static EditText txtFiltroProduto;

    String unidade = "";

    ImageButton btnFiltro;

    int consulta = 0;
    /**
     * An empty pid means no document exists yet, and lancalinha then allocates a new number. Once
     * set, it fixes the document that every further line is added to.
     */
    public static String pid, pidcli = "";
    public static String priceline;
    public static String serie = "", encser = "", maxlin = "0", maxnum = "0", dataenc = "";
    public static String voltei = "0";
    public static int encnova = 1;
    public static String filial = "0";
    float qntemb = 1, factor = 1;
    /**
     * Rounds to at most three decimals with no grouping, e.g. 12.34567 gives "12.346". The output
     * follows the default locale, so callers swap "," for "." before storing or parsing.
     */
    DecimalFormat df = new DecimalFormat("#####.###");
    String cemail = "";

    String msg = "";

    //variaveis
    String codigocliente = "", nomecliente = "";
    String codigoartigo = "", nomeartigo = "";
    String codigofamilia = "";

    boolean flagart = false;

    TextView demb;
    Spinner spinner;

    String encds1 = "0", encds2 = "0", encds0 = "0";
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    String estadoenc;

    HashMap<String, String> queryValues;
    HashMap<String, String> queryValuesn;

    //variaveis temporarias
    String tenccodiva, tencclicod, tencprcalt, tenctaxiva, tencref;

    /**
     * Saves the form as a budget line, plus an optional comment line, into the local taborc table.
     * It does this only in offline mode, when a client is chosen and estadoenc is not "0".
     */
    public void lancalinha()
    {
        // For sage connectors the typed quantity is rewritten in the field as units times qntemb,
        // e.g. 2 with qntemb 6 becomes 12. Every later read of txtQnt sees the scaled value.
        if (LoginActivity.dbconnector.startsWith("sage"))
        {
            if (Float.parseFloat(txtQnt.getText().toString()) > 0 && qntemb >0)
            {
                txtQnt.setText(String.valueOf(df.format(Float.parseFloat(txtQnt.getText().toString()) * qntemb)));
            }
        }

        String slinha = spinner.getSelectedItem().toString();
        String lqnt = txtQnt.getText().toString();
        String lprc = txtPrc.getText().toString();
        String ldesc = txtDesconto.getText().toString();
        String lnota = txtNota.getText().toString();
        String lcli = nomecliente.toString();



        if (codigocliente.length() > 0 && !estadoenc.equals("0")) {


            // These checks run only when quantity, article, client and family are all filled. Each
            // failed check returns before anything is saved.
            if (lqnt.length() > 0 && codigoartigo.length() > 0 && codigocliente.length()>0 && codigofamilia.length()>0 && !estadoenc.equals("0")) {

                flagart = false;

                try {
                    if (nomeartigo.toString().length() == 0) {
                        AppStatus.Toast(this, "Tem que escolher um Artigo.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {
                    if (lcli.toString().startsWith("Cliente")) {
                        AppStatus.Toast(this, "Escolha o Cliente.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {
                    // The family is required only when dboffline starts with "0".
                    if (slinha.toString().startsWith("Familia") && LoginActivity.dboffline.startsWith("0")) {
                        AppStatus.Toast(this, "Escolha a Familia.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    if (lqnt.length() == 0) {
                        AppStatus.Mensagem(getApplicationContext(), "Quantidade Inválida.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    ldesc.length();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    if (lprc.length() == 0) {

                        AppStatus.Mensagem(getApplicationContext(), "Preço Unitário Inválida.");
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }


            if (LoginActivity.dboffline.startsWith("1")) {

                if (pid.length() == 0) {
                    encnova = 1;
                    // The next document number is the highest encnum for this profile, serie and
                    // encser plus one. When db.max returns an empty map the document gets number
                    // 1.
                    DatabaseHandler.myquery = "select COALESCE(MAX(encnum), 0) as encnum from taborc where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
                    HashMap<String, String> toEdit = db.max();
                    if (toEdit.size() != 0) {
                        try {
                            maxnum = toEdit.get("conta");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        maxnum = String.valueOf(Integer.parseInt(maxnum) + 1);
                        pid = maxnum;
                    } else {
                        maxnum = "1";
                        pid = maxnum;
                    }

                    Log.e("Pid novo : ", pid);

                    maxlin = "1";

                } else {
                    encnova = 0;
                    maxnum = pid;

                    // For an existing document the new line number is its highest enclin plus one,
                    // so lines keep appending in order.
                    DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin from taborc where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
                    HashMap<String, String> toEdit = db.max();
                    if (toEdit.size() != 0) {
                        try {
                            maxlin = toEdit.get("conta");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        maxlin = String.valueOf(Integer.parseInt(maxlin) + 1);
                    } else {
                        maxlin = "1";
                    }

                }

                tencclicod = codigocliente.toString();
                pidcli = codigocliente.toString();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                queryValues = new HashMap<String, String>();
                queryValuesn = new HashMap<String, String>();


                if (txtQnt.getText().toString().trim().length() > 0 && codigoartigo.trim().length() > 0) {

                    // The sage quantity is scaled a second time here, by factor, after the qntemb
                    // step above. The stored encqnt carries both.
                    if (LoginActivity.dbconnector.startsWith("sage"))
                    {
                        if (factor > 0 && Float.parseFloat(txtQnt.getText().toString().trim()) > 0) {
                            txtQnt.setText(String.valueOf(df.format(Float.parseFloat(txtQnt.getText().toString().trim()) * factor)));
                            txtQnt.getText().toString().trim();
                        }
                    }

                    float totaldiva, totalivaline, totalline;



                    // With ivaencomenda "S" the typed price includes tax and the net price is
                    // derived. For example, 123 at 23% gives 100, then qty 2 with 10% discount
                    // gives base 180, tax 41.4 and total 221.4.
                    if (LoginActivity.ivaencomenda.startsWith("S")) {
                        // The "," swap is needed here because tencprcalt is parsed again on the
                        // next lines.
                        tencprcalt = String.valueOf(df.format((Float.parseFloat(txtPrc.getText().toString().trim()) / ((Float.parseFloat(tenctaxiva.trim()) / 100) + 1)))).replaceAll(",", ".");

                        totalline = Float.parseFloat(tencprcalt) * Float.parseFloat(txtQnt.getText().toString().trim()) - (Float.parseFloat(tencprcalt) * Float.parseFloat(txtQnt.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100));
                        totaldiva = Float.parseFloat(tencprcalt) * Float.parseFloat(txtQnt.getText().toString().trim()) - (Float.parseFloat(tencprcalt) * Float.parseFloat(txtQnt.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100));
                        totalivaline = totaldiva * (Float.parseFloat(tenctaxiva.trim()) / 100);
                        totalline = totalivaline + totalline;
                    } else {
                        // Otherwise the typed price is net and tencprcalt holds the gross price,
                        // e.g. 100 at 23% gives 123. Totals are built from the typed net price.
                        tencprcalt = String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()) * ((Float.parseFloat(tenctaxiva.trim()) / 100) + 1)));
                        totalline = Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(txtQnt.getText().toString().trim()) - (Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(txtQnt.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100));
                        totaldiva = Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(txtQnt.getText().toString().trim()) - (Float.parseFloat(txtPrc.getText().toString().trim()) * Float.parseFloat(txtQnt.getText().toString().trim()) * (Float.parseFloat(txtDesconto.getText().toString().trim()) / 100));
                        totalivaline = totaldiva * (Float.parseFloat(tenctaxiva.trim()) / 100);
                        totalline = totalivaline + totalline;
                    }

                    queryValues.put("encser", encser);
                    queryValues.put("serie", serie);
                    queryValues.put("encnum", maxnum.trim());
                    queryValues.put("encref", tencref.trim());
                    queryValues.put("encnome", nomeartigo);
                    queryValues.put("encqnt", txtQnt.getText().toString().trim().replaceAll(",", "."));

                    // encpciva always gets the gross price and encpsiva the net price, whichever
                    // of the two was typed.
                    if (LoginActivity.ivaencomenda.startsWith("S")) {
                        queryValues.put("encpciva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString().trim()))).replaceAll(",", "."));
                        queryValues.put("encpsiva", tencprcalt.replaceAll(",", "."));
                    } else {
                        queryValues.put("encpciva", tencprcalt.replaceAll(",", "."));
                        queryValues.put("encpsiva", String.valueOf(df.format(Float.parseFloat(txtPrc.getText().toString()))).replaceAll(",", "."));
                    }
                    queryValues.put("encdesc", txtDesconto.getText().toString().trim().replaceAll(",", "."));
                    queryValues.put("encds1", encds1.replaceAll(",", "."));
                    queryValues.put("encds2", encds2.replaceAll(",", "."));
                    queryValues.put("encds0", encds0.replaceAll(",", "."));
                    queryValues.put("enctotal", String.valueOf(df.format(totalline)).replaceAll(",", "."));
                    queryValues.put("encbase", String.valueOf(df.format(totaldiva)).replaceAll(",", "."));
                    queryValues.put("enciva", String.valueOf(df.format(totalivaline)).replaceAll(",", "."));
                    queryValues.put("enctaxiva", tenctaxiva.trim());
                    queryValues.put("enccodiva", tenccodiva.trim());
                    queryValues.put("encclicod", tencclicod.trim());
                    queryValues.put("encclinom", nomecliente);


                    // A new document is dated today; lines added to an existing one reuse dataenc
                    // so all lines share one date.
                    if (encnova == 1) {
                        queryValues.put("encdata", sdf.format(new Date()));
                    } else {
                        queryValues.put("encdata", dataenc);
                    }


                    String cst = txtCusto.getText().toString().trim();
                    // A blank cost is stored as "0" rather than an empty string.
                    if (cst.length() == 0) {
                        cst = "0";
                    }

                    queryValues.put("enccst", cst);
                    queryValues.put("enclin", maxlin.trim());
                    queryValues.put("encestado", "9");
                    queryValues.put("dbprofile", LoginActivity.dbprofile);

                    queryValues.put("enccor", "");
                    queryValues.put("enctam", "");

                    queryValues.put("encfil", filial);


                    queryValues.put("encuni", unidade);

                    queryValues.put("factor", String.valueOf(factor));
                    queryValues.put("enclot", "");
                    // The note is also kept on the article line itself, in encobs.
                    queryValues.put("encobs", lnota);
                    new CustomToast();
                    CustomToast.showToastMessage(EditDetalhesOrcamentoActivity.this, "Artigo Adicionado.");


                    db.insertlinhaOrc(queryValues);


                }


                if (lnota.length() > 0) {
                    // For 3bcsql connectors a note becomes its own line only when no article is
                    // chosen. Otherwise it stays only in the article's encobs.
                    if (!LoginActivity.dbconnector.startsWith("3bcsql") || (LoginActivity.dbconnector.startsWith("3bcsql") && codigoartigo.trim().length() == 0)){

                        // The line number is read again because the article line just inserted has
                        // taken the previous maxlin.
                        DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin from taborc where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser);
                        HashMap<String, String> toEdit = db.max();
                        if (toEdit.size() != 0) {
                            try {
                                maxlin = toEdit.get("conta");
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            maxlin = String.valueOf(Integer.parseInt(maxlin) + 1);
                        } else {
                            maxlin = "1";
                        }

                        queryValuesn.put("encser", encser);
                        queryValuesn.put("serie", serie);
                        queryValuesn.put("encnum", maxnum.trim());
                        // A comment line is marked by encref "*" and carries zero quantities,
                        // prices, taxes and cost.
                        queryValuesn.put("encref", "*");
                        queryValuesn.put("encnome", lnota);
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
                            queryValuesn.put("encdata", sdf.format(new Date()));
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
                        CustomToast.showToastMessage(EditDetalhesOrcamentoActivity.this, "Comentário Adicionado.");


                        db.insertlinhaOrc(queryValuesn);

                    }

                }

                // After a save the document has a number, so the client filter is hidden to keep
                // further lines on the same client. The form resets to quantity 1 and discount 0.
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
                    txtDesconto.setText("0");
                    encds1 = "0";
                    encds2 = "0";

                    txtFiltroProduto.requestFocus();


                }


                // Marks that a line was added before the list is reloaded.
                voltei = "1";
                CarregaLinhas();

                if (msg.trim().length() != 0) AppStatus.Mensagem(this, msg);
            }

        }


    }

    /**
     * Sends sbemail as an HTML message to cemail on a worker thread, so sbemail must be filled
     * before this is called. The progress dialog is dismissed only after a successful send;
     * failures are logged to file.
     */
    private void sendEmail(){

        //Show a progress dialog to the user
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Enviando Email");
        pd.setMessage("Aguarde");

        pd.show();


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String muser = MainScreenActivity.muser;
                    String mpass = MainScreenActivity.mpass;

                    // Per-login email credentials replace the defaults from MainScreenActivity
                    // only when both are non-blank after removing spaces.
                    if (LoginActivity.emailuser.replace(" ","").trim().length()>0 && LoginActivity.emailpass.replace(" ","").trim().length()>0)
                    {
                        muser = LoginActivity.emailuser.replace(" ","").trim();
                        mpass = LoginActivity.emailpass.replace(" ","").trim();
                    }


                    GMailSenderV3 sender = new GMailSenderV3(muser, mpass);

                    sender.sendMail("Orçamento Registado",
                            sbemail.toString(),
                            muser, cemail, "text/html", "" , "");
                    //Make the dialog disappear
                    pd.dismiss();
                } catch (Exception e) {
                    Log.e("mylog", "Error: " + e.getMessage());


                    LogtoFile.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+" : Erro ao enviar email.: "+e.toString());


                }
            }

        }).start();
    }

    StringBuilder sbemail;

    @Override
    public void onResume()
    {
        super.onResume();
        Log.e("Voltei:", voltei);

        // A non-zero consulta skips exactly one reload and is then reset to 0.
        if (consulta == 0) {

            // Reloads the lines and resets the entry fields whenever a document is already open.
            if (pid.length() > 0 || (pid.length() > 0 && voltei.startsWith("1"))) {
                btnFiltro.setEnabled(false);
                txtFiltro.setEnabled(false);

                btnFiltro.setVisibility(View.GONE);
                txtFiltro.setVisibility(View.GONE);

                txtFiltroProduto.setText("");
                txtNota.setText("");
                demb.setText("");
                txtDesconto.setText("0");


                txtFiltroProduto.requestFocus();

                CarregaLinhas();
            }

        } else {
            consulta = 0;
        }

    }

    @Override
    public void onBackPressed() {
        // The static fields survive finish(), so they are cleared here to keep the next opening
        // from seeing stale filters or a stale priceline.
        priceline = "0";
        txtFiltro.setText("");
        txtFiltroProduto.setText("");
        finish();
    }

    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_detalhes_doc, menu);
        // This screen reuses the shared document menu with select-all hidden and the calculator
        // shown.
        menu.findItem(R.id.ic_action_select_all).setVisible(false);
        menu.findItem(R.id.action_calc).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

}
