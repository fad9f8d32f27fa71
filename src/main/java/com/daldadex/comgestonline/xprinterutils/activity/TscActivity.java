/*
 * Prints TSC labels on an Xprinter through the shared binder on XprintActivity. Its main job is to
 * read a label template file from LoginActivity.PATH_ETIQUETAS, fill its placeholders from static
 * fields of LoginActivity and PrintingActivity, and turn each tagged line into a TSC command byte
 * array. When the intent extra "auto" is "1" it prints at once in setlistener; otherwise buttons
 * start a template print, fixed demo labels, a self test or an image print. The template reader is
 * a field that the caller opens before printModelo and that the ProcessData callback reads to the
 * end and closes. A successful label print sets XprintActivity.voltei to 1 and finishes the
 * activity.
 */
package com.daldadex.comgestonline.xprinterutils.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.xprinterutils.utils.StringUtils;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class TscActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both are overwritten from the "auto" and "quantidade" extras in setlistener; qnt is later
     * parsed with Integer.parseInt as the copy count for the template and 45x32 labels, so it must
     * hold digits.
     */
    String auto = "0", qnt = "1";
    Button btcontent, bttsctext, bttscbarcode, bttscpic, btTest, bttscmodeloprc, bttscmodelodoc;
    ImageView imageView;
    CoordinatorLayout container;
    RelativeLayout relativeLayout;
    /**
     * Shared hand-off between the code that opens a template (setlistener and onClick) and
     * printModelo's ProcessData, which reads it line by line and closes it in its finally block.
     */
    BufferedReader reader = null;
    /**
     * Replaced with a fresh list each time printModelo's callback runs, so commands from an
     * earlier print are never resent.
     */
    ArrayList<byte[]> list = new ArrayList<>();

    /**
     * initView must run before setlistener, because setlistener attaches listeners to the views it
     * finds and may start an automatic print straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xp_activity_tsc);
        initView();
        setlistener();
    }

    @Override
    public void onBackPressed() {
        XprintActivity.voltei = 1;
        finish();
    }

    /**
     * Besides wiring the buttons, reads the launch extras and decides whether a label prints
     * without user input.
     */
    private void setlistener() {
        btcontent.setOnClickListener(this);
        bttsctext.setOnClickListener(this);
        bttscbarcode.setOnClickListener(this);
        bttscpic.setOnClickListener(this);
        btTest.setOnClickListener(this);
        bttscmodeloprc.setOnClickListener(this);
        bttscmodelodoc.setOnClickListener(this);

        Intent intent = getIntent();

        auto = intent.getStringExtra("auto");
        qnt = intent.getStringExtra("quantidade");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // "Erro" is the sentinel for no documents label configured; the branches below compare
        // against it case-insensitively.
        String imppref = sp.getString("prefImpressoraDocumentosEtqDef", "Erro");
        // The calling screen's template (modelo extra) wins over the documents label.
        if (intent.getStringExtra("modelo") != null && intent.getStringExtra("modelo").length() != 0) {
            imppref = intent.getStringExtra("modelo");
        }

        // Automatic print needs both auto "1" and a label name other than the sentinel; the name
        // may come from the modelo extra.
        if (auto.equalsIgnoreCase("1") && !imppref.equalsIgnoreCase("Erro")) {

            try {
                // When external storage is not writable, nothing is opened or shown and the user
                // is left on the button screen.
                if (Environment.getExternalStorageDirectory().canWrite()) {
                    File opt = new File(LoginActivity.PATH_ETIQUETAS);
                    if (!opt.exists()) {
                        // mkdir creates only the last directory level of PATH_ETIQUETAS.
                        opt.mkdir();
                    }

                    // The template name is appended to PATH_ETIQUETAS by plain string
                    // concatenation.
                    File canfile = new File(LoginActivity.PATH_ETIQUETAS + imppref);
                    if (!canfile.exists()) {
                        // The dialog is non-blocking; its OK button sets voltei and finishes the
                        // activity.
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                        alert.setTitle("Erro.");
                        alert.setMessage("A etiqueta configurada nao existe!!\nQueira efetuar a configuração nas configuração do Menu Principal.");
                        alert.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                XprintActivity.voltei = 1;
                                finish();
                            }
                        });
                        alert.show();
                    }

                    try {
                        // The reader must be stored in the field before printModelo, since the
                        // ProcessData callback reads from this field and not from a parameter.
                        reader = new BufferedReader(new FileReader(canfile));
                        printModelo();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!auto.equalsIgnoreCase("0") && imppref.equalsIgnoreCase("Erro")) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Erro.");
            alert.setMessage("Nao tem nenhuma etiqueta configurada!!\nQueira efetuar a configuração nas configuração do Menu Principal.");
            alert.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    XprintActivity.voltei = 1;
                    finish();
                }
            });
            alert.show();
        }

    }

    /**
     * Looks up every button and view that setlistener and the print callbacks use; the IDs come
     * from xp_activity_tsc.
     */
    private void initView() {
        btcontent = (Button) findViewById(R.id.content);
        bttsctext = (Button) findViewById(R.id.tsctext);
        bttscbarcode = (Button) findViewById(R.id.tscbarcode);
        bttscpic = (Button) findViewById(R.id.tscpic);
        relativeLayout = (RelativeLayout) findViewById(R.id.rlimage);
        imageView = (ImageView) findViewById(R.id.image);
        container = (CoordinatorLayout) findViewById(R.id.activity_tsc);
        btTest = (Button) findViewById(R.id.test);
        bttscmodeloprc = (Button) findViewById(R.id.modeloprc);
        bttscmodelodoc = (Button) findViewById(R.id.modelodoc);
    }

    @Override
    public void onClick(View view) {
        // Routes each button ID to its print path; IDs not listed fall through to default and do
        // nothing.
        switch (view.getId()) {
            case R.id.content:
                printContent();
                break;


            // Same steps as the automatic print, but always uses the documents label preference
            // and ignores any modelo extra.
            case R.id.modelodoc:
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                    String imppref = sp.getString("prefImpressoraDocumentosEtqDef", "Erro");

                    if (Environment.getExternalStorageDirectory().canWrite()) {
                        File opt = new File(LoginActivity.PATH_ETIQUETAS);
                        if (!opt.exists()) {
                            opt.mkdir();
                        }

                        File canfile = new File(LoginActivity.PATH_ETIQUETAS + imppref);
                        if (!canfile.exists()) {
                            AlertDialog alert = new AlertDialog.Builder(this).create();
                            alert.setTitle("Erro.");
                            alert.setMessage("A etiqueta configurada nao existe!!\nQueira efetuar a configuração nas configuração do Menu Principal.");
                            alert.setButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    XprintActivity.voltei = 1;
                                    finish();
                                }
                            });
                            alert.show();
                        }

                        try {
                            reader = new BufferedReader(new FileReader(canfile));
                            printModelo();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.modeloprc:
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                    // This button reads the prices label preference instead of the documents one;
                    // the rest of the steps match modelodoc.
                    String imppref = sp.getString("prefImpressoraPrecosEtqDef", "Erro");

                    if (Environment.getExternalStorageDirectory().canWrite()) {
                        File opt = new File(LoginActivity.PATH_ETIQUETAS);
                        if (!opt.exists()) {
                            opt.mkdir();
                        }

                        File canfile = new File(LoginActivity.PATH_ETIQUETAS + imppref);
                        if (!canfile.exists()) {
                            AlertDialog alert = new AlertDialog.Builder(this).create();
                            alert.setTitle("Erro.");
                            alert.setMessage("A etiqueta configurada nao existe!!\nQueira efetuar a configuração nas configuração do Menu Principal.");
                            alert.setButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    XprintActivity.voltei = 1;
                                    finish();
                                }
                            });
                            alert.show();
                        }

                        try {
                            reader = new BufferedReader(new FileReader(canfile));
                            printModelo();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tsctext:
                printText();
                break;
            case R.id.tscbarcode:
                // The barcode button prints the fixed 45x32 test label and uses qnt as its copy
                // count.
                printLabelTSC_45_32();
                break;
            case R.id.tscpic:
                printPic();
                break;
            case R.id.test:
                test();
                break;

            default:
                break;
        }
    }

    /**
     * Hands two callbacks to the binder: ProcessData builds the command list from the template in
     * reader, and UiExecute reports the result, finishing the activity on success and showing a
     * message on failure. The reader is closed after one pass, so every template print needs a
     * newly opened reader.
     */
    private void printModelo() {
        XprintActivity.binder.writeDataByYouself(
                new UiExecute() {
                    @Override
                    public void onsucess() {
                        XprintActivity.voltei = 1;
                        finish();
                    }

                    @Override
                    public void onfailed() {
                        AppStatus.Mensagem(TscActivity.this, "Erro ao enviar a Etiqueta!!!");
                    }
                },
                new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        list = new ArrayList<byte[]>();
                        String line;
                        boolean eoProducao = false;
                        // The charset is set on DataForSendToPrinterTSC before any text command is
                        // encoded here, so the template's Latin characters are converted with
                        // ISO-8859-1.
                        DataForSendToPrinterTSC.setCharsetName("ISO-8859-1");
                        byte[] data = null;
                        try {
                            while ((line = reader.readLine()) != null) {
                                // Each placeholder is swapped for the matching static field, and
                                // the "2" variants and <outro> are blanked. String.replace throws
                                // NullPointerException on a null replacement, so every field used
                                // here must be non-null when the template is read.
                                line = line.replace("<nomeempresa2>", "")
                                        .replace("<moradaempresa2>", "")
                                        .replace("<cpostalempresa2>", "")
                                        .replace("<nomeempresa>", LoginActivity.empnome)
                                        .replace("<moradaempresa>", LoginActivity.empmorada)
                                        .replace("<cpostalempresa>", LoginActivity.empcodpostal)
                                        .replace("<nomecliente>", PrintingActivity.nomecliente)
                                        .replace("<moradacliente>", PrintingActivity.moradacliente)
                                        .replace("<localcliente>", PrintingActivity.localcliente)
                                        .replace("<cpostalcliente>", PrintingActivity.cpostalcliente)
                                        .replace("<codigobarras>", PrintingActivity.codigobarras)
                                        .replace("<refproduto>", PrintingActivity.refproduto)
                                        .replace("<nomeproduto>", PrintingActivity.nomeproduto)
                                        .replace("<encomenda>", PrintingActivity.encomenda)
                                        .replace("<pedido>", PrintingActivity.pedido)
                                        .replace("<precoproduto>", PrintingActivity.precoproduto)
                                        .replace("<precoanterior>", PrintingActivity.precoanterior)
                                        .replace("<obs>", PrintingActivity.obs)
                                        .replace("<documento>", PrintingActivity.documento)
                                        .replace("<nomefornecedor>", PrintingActivity.nomefornecedor)
                                        .replace("<moradafornecedor>", PrintingActivity.moradafornecedor)
                                        .replace("<localfornecedor>", PrintingActivity.localfornecedor)
                                        .replace("<cpostalfornecedor>", PrintingActivity.cpostalfornecedor)
                                        .replace("<armazem1>", PrintingActivity.armazem1)
                                        .replace("<armazem2>", PrintingActivity.armazem2)
                                        .replace("<armazem3>", PrintingActivity.armazem3)
                                        .replace("<armazem4>", PrintingActivity.armazem4)
                                        .replace("<outro>", "")
                                        .replace("<datadoc>", PrintingActivity.datadoc);

                                System.out.println(line);

                                // Worked example: "<xsize>45</xsize><ysize>32</ysize>" takes the
                                // text between indexOf("<xsize>")+7 (the tag's length) and
                                // "</xsize>", giving "45" and "32". That yields sizeBymm(45.0,
                                // 32.0) followed by country, a 2 mm gap and cls, and marks that a
                                // print command is needed.
                                if (line.contains("<xsize>") && line.contains("<ysize>")) {

                                    System.out.println(line.substring(line.indexOf("<xsize>") + 7, line.indexOf("</xsize>")));
                                    System.out.println(line.substring(line.indexOf("<ysize>") + 7, line.indexOf("</ysize>")));

                                    String xtam = line.substring(line.indexOf("<xsize>") + 7, line.indexOf("</xsize>"));
                                    String ytam = line.substring(line.indexOf("<ysize>") + 7, line.indexOf("</ysize>"));

                                    list.add(DataForSendToPrinterTSC.sizeBymm(Double.parseDouble(xtam), Double.parseDouble(ytam)));
                                    list.add(DataForSendToPrinterTSC.country("351"));
                                    list.add(DataForSendToPrinterTSC.gapBymm(2, 0));
                                    list.add(DataForSendToPrinterTSC.cls());
                                    eoProducao = true;
                                } else if (line.contains("<text>")) {

                                    String xa = line.substring(line.indexOf("<xa>") + 4, line.indexOf("</xa>"));
                                    if (xa.length() == 0) xa = "5";
                                    String ya = line.substring(line.indexOf("<ya>") + 4, line.indexOf("</ya>"));
                                    if (ya.length() == 0) ya = "5";
                                    String font = line.substring(line.indexOf("<font>") + 6, line.indexOf("</font>"));
                                    String text = line.substring(line.indexOf("<text>") + 6, line.indexOf("</text>"));

                                    if (font.length() == 0) {
                                        font = "1";
                                    }

                                    data = DataForSendToPrinterTSC.text(Integer.parseInt(xa), Integer.parseInt(ya), font, 0, 1, 1, text);
                                    list.add(data);
                                } else if (line.contains("<bar>")) {

                                    // The height tag is read as <heigth>, so templates must use
                                    // that spelling. Empty width falls back to 50 and empty height
                                    // to 1.
                                    String bar = line.substring(line.indexOf("<bar>") + 5, line.indexOf("</bar>"));

                                    String xa = line.substring(line.indexOf("<xa>") + 4, line.indexOf("</xa>"));
                                    if (xa.length() == 0) xa = "5";
                                    String ya = line.substring(line.indexOf("<ya>") + 4, line.indexOf("</ya>"));
                                    if (ya.length() == 0) ya = "5";
                                    String width = line.substring(line.indexOf("<width>") + 7, line.indexOf("</width>"));
                                    if (width.length() == 0) width = "50";

                                    String height = line.substring(line.indexOf("<heigth>") + 8, line.indexOf("</heigth>"));
                                    if (height.length() == 0) height = "1";

                                    list.add(DataForSendToPrinterTSC.bar(Integer.parseInt(xa), Integer.parseInt(ya), Integer.parseInt(width), Integer.parseInt(height)));
                                } else if (line.contains("<barcode>")) {

                                    // "<barcode>" never matches the earlier "<bar>" test, because
                                    // "<bar" is followed by "c" and not ">".
                                    String xa = line.substring(line.indexOf("<xa>") + 4, line.indexOf("</xa>"));
                                    if (xa.length() == 0) xa = "5";
                                    String ya = line.substring(line.indexOf("<ya>") + 4, line.indexOf("</ya>"));
                                    if (ya.length() == 0) ya = "5";
                                    String barcode = line.substring(line.indexOf("<barcode>") + 9, line.indexOf("</barcode>"));
                                    String height = line.substring(line.indexOf("<heigth>") + 8, line.indexOf("</heigth>"));
                                    if (height.length() == 0) height = "50";
                                    String type = line.substring(line.indexOf("<barcodetype>") + 13, line.indexOf("</barcodetype>"));

                                    // The template's barcode type is kept only when it is
                                    // non-empty and AppStatus.isValidBarCodeEAN accepts the value.
                                    // Otherwise "128" is used; for example, type "EAN13" with
                                    // barcode "ABC12" falls back to "128".
                                    boolean ok = AppStatus.isValidBarCodeEAN(barcode);
                                    if (type.length() == 0 || !ok) type = "128";

                                    data = DataForSendToPrinterTSC.barCode(Integer.parseInt(xa), Integer.parseInt(ya), type, Integer.parseInt(height), 1, 0, 2, 2, barcode);
                                    list.add(data);
                                } else if (line.contains("<qrcode>")) {

                                    // Only the position, content and size come from the template;
                                    // the remaining qrCode arguments are fixed. An empty size
                                    // falls back to 5.
                                    String xa = line.substring(line.indexOf("<xa>") + 4, line.indexOf("</xa>"));
                                    if (xa.length() == 0) xa = "5";
                                    String ya = line.substring(line.indexOf("<ya>") + 4, line.indexOf("</ya>"));
                                    if (ya.length() == 0) ya = "5";
                                    String qrcode = line.substring(line.indexOf("<qrcode>") + 8, line.indexOf("</qrcode>"));

                                    String size = line.substring(line.indexOf("<size>") + 6, line.indexOf("</size>"));
                                    if (size.length() == 0) size = "5";
                                    data = DataForSendToPrinterTSC.qrCode(Integer.parseInt(xa), Integer.parseInt(ya), "30", Integer.parseInt(size), "A", 0, "M1", "S7", qrcode);
                                    list.add(data);
                                } else if (line.contains("<box>")) {

                                    String box = line.substring(line.indexOf("<box>") + 5, line.indexOf("</box>"));

                                    // The end corner is read from <xa_end> and <ya_end>,
                                    // defaulting to 15 when empty, while the start corner defaults
                                    // to 5. Line thickness comes from <line> and defaults to 1.
                                    String xa = line.substring(line.indexOf("<xa>") + 4, line.indexOf("</xa>"));

                                    String xb = line.substring(line.indexOf("<xa_end>") + 8, line.indexOf("</xa_end>"));

                                    if (xa.length() == 0) xa = "5";
                                    if (xb.length() == 0) xb = "15";

                                    String ya = line.substring(line.indexOf("<ya>") + 4, line.indexOf("</ya>"));

                                    String yb = line.substring(line.indexOf("<ya_end>") + 8, line.indexOf("</ya_end>"));

                                    if (ya.length() == 0) ya = "5";
                                    if (yb.length() == 0) yb = "15";

                                    String thickness = line.substring(line.indexOf("<line>") + 6, line.indexOf("</line>"));
                                    if (thickness.length() == 0) thickness = "1";

                                    list.add(DataForSendToPrinterTSC.box(Integer.parseInt(xa), Integer.parseInt(ya), Integer.parseInt(xb), Integer.parseInt(yb), Integer.parseInt(thickness)));

                                } else if (line.contains("<dmatrix>")) {
                                    // Reads the position, width and height (with the same defaults
                                    // as <bar>) and the <expression> text, then passes them with
                                    // the content to dmatrix.
                                    String dmatrix = line.substring(line.indexOf("<dmatrix>") + 9, line.indexOf("</dmatrix>"));
                                    String xa = line.substring(line.indexOf("<xa>") + 4, line.indexOf("</xa>"));
                                    if (xa.length() == 0) xa = "5";
                                    String ya = line.substring(line.indexOf("<ya>") + 4, line.indexOf("</ya>"));
                                    if (ya.length() == 0) ya = "5";
                                    String width = line.substring(line.indexOf("<width>") + 7, line.indexOf("</width>"));
                                    if (width.length() == 0) width = "50";

                                    String height = line.substring(line.indexOf("<heigth>") + 8, line.indexOf("</heigth>"));
                                    if (height.length() == 0) height = "1";

                                    String expression = line.substring(line.indexOf("<expression>") + 12, line.indexOf("</expression>"));

                                    if (expression.length() == 0) expression = "";

                                    list.add(DataForSendToPrinterTSC.dmatrix(Integer.parseInt(xa), Integer.parseInt(ya), Integer.parseInt(width), Integer.parseInt(height), expression, dmatrix));
                                }
                            }
                            // A print command, with copy count qnt, is appended only if a size
                            // line was seen. A template without one produces drawing commands that
                            // are never printed.
                            if (eoProducao) {
                                list.add(DataForSendToPrinterTSC.print(Integer.parseInt(qnt)));
                            }
                        } catch (IOException e) {
                            // A read error shows a message, but the commands built before the
                            // error are still returned and sent.
                            e.printStackTrace();
                            AppStatus.Mensagem(TscActivity.this, "Erro ao ler o ficheiro de etiqueta!!!");
                        } finally {
                            // The field keeps pointing at the closed reader after this; the next
                            // template print replaces it before calling printModelo.
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return list;
                    }
                }
        );
    }

    /**
     * Builds the pattern strCh1 + "(.*?)" + strCh2, whose lazy group stops at the first closing
     * delimiter, and returns that group or "" when nothing matches. Example:
     * regex("<xa>10</xa><xa>20</xa>", "<xa>", "</xa>") returns "10". The delimiters are compiled
     * as regex, so metacharacters in them are interpreted.
     */
    private String regex(String data, String strCh1, String strCh2) {
        String patternString = strCh1 + "(.*?)" + strCh2;

        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            System.out.println(matcher.group(1));
            return matcher.group(1);
        } else {
            return "";
        }
    }

    /**
     * Sends a fixed 45x32 mm test label; it ends like a template print, finishing the activity on
     * success and showing a message on failure.
     */
    private void printLabelTSC_45_32() {
        XprintActivity.binder.writeDataByYouself(
                new UiExecute() {
                    @Override
                    public void onsucess() {
                        XprintActivity.voltei = 1;
                        finish();
                    }

                    @Override
                    public void onfailed() {
                        AppStatus.Mensagem(TscActivity.this, "Erro ao enviar a Etiqueta!!!");
                    }
                },
                new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        // ISO-8859-15 includes the euro sign, which the footer text below prints.
                        String encoding = "iso-8859-15";
                        DataForSendToPrinterTSC.setCharsetName(encoding);
                        // This local list shadows the field, so a template print in progress is
                        // not disturbed.
                        ArrayList<byte[]> list = new ArrayList<>();
                        list.add(DataForSendToPrinterTSC.sizeBymm(45, 32));
                        list.add(DataForSendToPrinterTSC.gapBymm(2, 0));//间隙纸模式
                        list.add(DataForSendToPrinterTSC.cls());//清除缓冲区 clear buffer
                        //文字0
                        list.add(DataForSendToPrinterTSC.text(25, 15, "3", 0, 1, 1, "Artigo de Testes"));//标签内容
                        //条形码线
                        list.add(DataForSendToPrinterTSC.bar(25, 48, 300, 1));
                        //条形码
                        list.add(DataForSendToPrinterTSC.barCode(15, 55, "128", 70, 1, 0, 2, 2, "abcdef12345"));//条形码
                        //文字1
                        list.add(DataForSendToPrinterTSC.text(15, 210, "3", 0, 1, 1, "Rodape de Testes €"));

                        // The copy count comes from the "quantidade" extra, like the template
                        // print.
                        list.add(DataForSendToPrinterTSC.print(Integer.parseInt(qnt)));
                        return list;
                    }
                }
        );
    }

    /**
     * self test button
     */
    private void test() {
        // Results are only shown in a snackbar; unlike the label prints, this does not finish the
        // activity.
        XprintActivity.binder.writeDataByYouself(
                new UiExecute() {
                    @Override
                    public void onsucess() {
                        showSnackbar("successed");
                    }

                    @Override
                    public void onfailed() {
                        showSnackbar("failed");
                    }
                },
                new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list = new ArrayList<>();
                        list.add(DataForSendToPrinterTSC.selfTest());
                        list.add(DataForSendToPrinterTSC.print(1));
                        return list;
                    }
                }
        );
    }

    /**
     * choose the picture you want to print
     */
    private void printPic() {
        // Opens the system picker for openable image content; the chosen image comes back through
        // onActivityResult with request code 0.
        Intent pic = new Intent(Intent.ACTION_GET_CONTENT);
        pic.addCategory(Intent.CATEGORY_OPENABLE);
        pic.setType("image/*");
        startActivityForResult(pic, 0);
    }

    /**
     * text print demo
     */
    private void printContent() {
        // Fixed 60x30 mm demo with no gap, encoded as GBK, with a single copy; the outcome is
        // shown in a snackbar.
        XprintActivity.binder.writeDataByYouself(
                new UiExecute() {
                    @Override
                    public void onsucess() {
                        showSnackbar("print ok !");
                    }

                    @Override
                    public void onfailed() {
                        showSnackbar("print not ok !");
                    }
                },
                new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        ArrayList<byte[]> list = new ArrayList<>();
                        DataForSendToPrinterTSC.setCharsetName("gbk");
                        list.add(DataForSendToPrinterTSC.sizeBymm(60, 30));
                        list.add(DataForSendToPrinterTSC.gapBymm(0, 0));
                        list.add(DataForSendToPrinterTSC.cls());
                        list.add(DataForSendToPrinterTSC.text(10, 10, "1", 0, 1, 1, "abc123"));
                        list.add(DataForSendToPrinterTSC.bar(20, 40, 200, 3));
                        list.add(DataForSendToPrinterTSC.barCode(60, 50, "128", 100, 1, 0, 2, 2, "abcdef12345"));
                        list.add(DataForSendToPrinterTSC.print(1));
                        showSnackbar("content");
                        return list;
                    }
                }
        );
    }

    /**
     * text print demo
     */
    private void printText() {
        // Builds its four commands, a 480x240 dot size, cls, text and print, and merges them into
        // one byte array sent as a single list entry. Both callbacks are empty, so the user sees
        // no result.
        XprintActivity.binder.writeDataByYouself(
                new UiExecute() {
                    @Override
                    public void onsucess() {

                    }

                    @Override
                    public void onfailed() {

                    }
                },
                new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        byte[] setLengthCommand = DataForSendToPrinterTSC.sizeBydot(480, 240);
                        byte[] clsCommand = DataForSendToPrinterTSC.cls();
                        byte[] textContent = DataForSendToPrinterTSC.text(10, 10, "1", 0, 2, 2, "123456");
                        byte[] printCommand = DataForSendToPrinterTSC.print(1);
                        byte[] data = StringUtils.byteMerger(StringUtils.byteMerger(StringUtils.byteMerger(setLengthCommand, clsCommand), textContent), printCommand);
                        List<byte[]> list = new ArrayList<>();
                        list.add(data);
                        return list;
                    }
                }
        );
    }


    /**
     * barcode print demo
     */
    private void printBarcode() {
        // Fixed 45x32 mm label with a 2 mm gap and one Code 128 barcode, printed once; both
        // callbacks are empty.
        XprintActivity.binder.writeDataByYouself(
                new UiExecute() {
                    @Override
                    public void onsucess() {

                    }

                    @Override
                    public void onfailed() {

                    }
                },
                new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        ArrayList<byte[]> list = new ArrayList<>();
                        list.add(DataForSendToPrinterTSC.sizeBymm(45, 32));
                        list.add(DataForSendToPrinterTSC.gapBymm(2, 0));
                        list.add(DataForSendToPrinterTSC.cls());
                        list.add(DataForSendToPrinterTSC.barCode(15, 15, "128", 100, 1, 0, 2, 2, "abcdef12345"));
                        list.add(DataForSendToPrinterTSC.print(1));
                        return list;
                    }
                }
        );
    }

    /**
     * get the picture u choose from local picture
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the request and result codes for every returned activity, not only the image
        // picker.
        Log.e("test", requestCode + "  " + resultCode);
        // Request code 0 is the one printPic uses.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Uri originalUri = null;                                                                                                                      //获得图片的uri
            try {
                // A null intent or an unreadable image throws, and the catch below logs it, so no
                // print is sent.
                originalUri = data.getData();
                Bitmap b = MediaStore.Images.Media.getBitmap(this.getContentResolver(), originalUri);
                imageView.setImageBitmap(b);
                printpicCode(b);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("pic", e.toString());
            }
        }

    }


    /**
     * Shows "b is null" instead of printing when no bitmap was decoded; otherwise sends the image
     * and, on success, reveals the image area.
     */
    private void printpicCode(final Bitmap b) {
        if (b == null) {
            showSnackbar("b is null");
        } else {
            XprintActivity.binder.writeDataByYouself(
                    new UiExecute() {
                        @Override
                        public void onsucess() {
                            relativeLayout.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(b);
                        }

                        @Override
                        public void onfailed() {

                        }
                    },
                    new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            ArrayList<byte[]> list = new ArrayList<>();
                            // cls is sent both before and after the size and gap commands, so the
                            // buffer is cleared after the 76x40 mm layout is set.
                            list.add(DataForSendToPrinterTSC.cls());
                            list.add(DataForSendToPrinterTSC.sizeBymm(76, 40));
                            list.add(DataForSendToPrinterTSC.gapBymm(2, 0));
                            list.add(DataForSendToPrinterTSC.cls());
                            // The bitmap is placed at the top-left corner and converted by the
                            // library's Dithering mode before it is sent.
                            list.add(DataForSendToPrinterTSC.bitmap(0, 0, 0, b, BitmapToByteData.BmpType.Dithering));
                            list.add(DataForSendToPrinterTSC.print(1));
                            return list;
                        }
                    }
            );
        }
    }

    /**
     * Shows long-duration feedback anchored to the activity's CoordinatorLayout.
     */
    private void showSnackbar(String msg) {
        Snackbar.make(container, msg, Snackbar.LENGTH_LONG)
                .setActionTextColor(getResources().getColor(R.color.button_unable))
                .show();
    }

}
