/*
 * Builds a ZPL label from a template file and sends it over a raw TCP socket to a printer on port
 * 9100. onCreate reads model, IP, auto flag and copy count from the intent, falls back to the
 * prices printer IP from the settings, and lists the templates. Both the auto path and the print
 * button go through imprimeModelo, which reads the file, fills it with preencheEtiqueta and hands
 * it to envia. envia disables the buttons and starts EnviaEtiqueta in the background, whose
 * onPostExecute re-enables them and reports the result. The label data comes from public static
 * fields, so it is shared across the whole process rather than passed in the intent.
 */
package com.daldadex.comgestonline.zebrautils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Zebra label printer (ZPL over the network, port 9100). The label fields below are filled by the
 * screens that print; a template from LoginActivity.PATH_ETIQUETAS gets its placeholders replaced
 * by them and is sent "quantidade" times. With auto "1" the label goes out as soon as the screen
 * opens and the screen closes when it is sent; with auto "0" the user picks IP, template and
 * quantity.
 */
public class PrintingActivity extends AppCompatActivity {

    /**
     * Static, so these values outlive the activity: a field that the next caller does not set
     * again keeps the previous label's value. Null is allowed here, because limpaNulos turns it
     * into "" before any replace.
     */
    public static String codigobarras = "";
    public static String nomeproduto = "";
    public static String refproduto = "";
    public static String precoproduto = "";
    public static String precoanterior = "";
    public static String nomecliente = "";
    public static String moradacliente = "";
    public static String localcliente = "";
    public static String cpostalcliente = "";
    public static String encomenda = "";
    public static String pedido = "";
    public static String obs = "";
    public static String documento = "";
    public static String nomefornecedor = "";
    public static String moradafornecedor = "";
    public static String localfornecedor = "";
    public static String cpostalfornecedor = "";
    public static String armazem1 = "";
    public static String armazem2 = "";
    public static String armazem3 = "";
    public static String armazem4 = "";
    public static String datadoc = "";
    public static String propriedade = "";
    public static String validade = "";
    public static String validadecb = "";

    /**
     * Per-screen settings. After the default "1", every write to quantidade goes through copias,
     * so it always holds a positive whole number as text. auto is compared to "1" ignoring case,
     * so any other value means manual mode.
     */
    String modelo = "", ip = "", quantidade = "1", auto = "0";

    EditText inputIP, inputQnt;
    Spinner spModelo;
    Button btnImprimir, btnTeste;
    TextView txtEstado;
    ArrayList<String> ArrayModelos = new ArrayList<String>();

    /**
     * The lookups can store SQL NULLs in the label fields; they become "" so that every
     * replacement below (and in TscActivity) works.
     */
    public static void limpaNulos() {
        // Each field is checked on its own, because String.replace throws NullPointerException on
        // a null replacement, so none of these may stay null.
        if (codigobarras == null) codigobarras = "";
        if (nomeproduto == null) nomeproduto = "";
        if (refproduto == null) refproduto = "";
        if (precoproduto == null) precoproduto = "";
        if (precoanterior == null) precoanterior = "";
        if (nomecliente == null) nomecliente = "";
        if (moradacliente == null) moradacliente = "";
        if (localcliente == null) localcliente = "";
        if (cpostalcliente == null) cpostalcliente = "";
        if (encomenda == null) encomenda = "";
        if (pedido == null) pedido = "";
        if (obs == null) obs = "";
        if (documento == null) documento = "";
        if (nomefornecedor == null) nomefornecedor = "";
        if (moradafornecedor == null) moradafornecedor = "";
        if (localfornecedor == null) localfornecedor = "";
        if (cpostalfornecedor == null) cpostalfornecedor = "";
        if (armazem1 == null) armazem1 = "";
        if (armazem2 == null) armazem2 = "";
        if (armazem3 == null) armazem3 = "";
        if (armazem4 == null) armazem4 = "";
        if (datadoc == null) datadoc = "";
        if (propriedade == null) propriedade = "";
        if (validade == null) validade = "";
        if (validadecb == null) validadecb = "";
    }

    /**
     * Fills the placeholders of a label template with the company data and the label fields.
     */
    public static String preencheEtiqueta(String etq) {
        // Runs first so that every static field used as a replacement below is non-null. The
        // LoginActivity company fields are not covered by it and get their own null checks inline.
        limpaNulos();
        // Each replace runs on the result of the one before, so placeholders must match exactly
        // and by case, and a placeholder missing from the template is simply skipped. Text that a
        // field brings in is also scanned by the replaces after it. The second-company
        // placeholders and <outro> always become empty. Example: "^FD<refproduto>^FS" with
        // refproduto "A1" gives "^FDA1^FS".
        return etq.replace("<nomeempresa2>", "")
                .replace("<moradaempresa2>", "")
                .replace("<cpostalempresa2>", "")
                .replace("<nomeempresa>", LoginActivity.empnome == null ? "" : LoginActivity.empnome)
                .replace("<moradaempresa>", LoginActivity.empmorada == null ? "" : LoginActivity.empmorada)
                .replace("<cpostalempresa>", LoginActivity.empcodpostal == null ? "" : LoginActivity.empcodpostal)
                .replace("<nomecliente>", nomecliente)
                .replace("<moradacliente>", moradacliente)
                .replace("<localcliente>", localcliente)
                .replace("<cpostalcliente>", cpostalcliente)
                .replace("<codigobarras>", codigobarras)
                .replace("<refproduto>", refproduto)
                .replace("<nomeproduto>", nomeproduto)
                .replace("<encomenda>", encomenda)
                .replace("<pedido>", pedido)
                .replace("<precoproduto>", precoproduto)
                .replace("<precoanterior>", precoanterior)
                .replace("<obs>", obs)
                .replace("<documento>", documento)
                .replace("<nomefornecedor>", nomefornecedor)
                .replace("<moradafornecedor>", moradafornecedor)
                .replace("<localfornecedor>", localfornecedor)
                .replace("<cpostalfornecedor>", cpostalfornecedor)
                .replace("<armazem1>", armazem1)
                .replace("<armazem2>", armazem2)
                .replace("<armazem3>", armazem3)
                .replace("<armazem4>", armazem4)
                .replace("<outro>", "")
                .replace("<datadoc>", datadoc)
                .replace("<propriedade>", propriedade)
                .replace("<validadecb>", validadecb)
                .replace("<validade>", validade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zebra_activity_printing);

        inputIP = (EditText) findViewById(R.id.inputIP);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        spModelo = (Spinner) findViewById(R.id.spModelo);
        btnImprimir = (Button) findViewById(R.id.btnImprimir);
        btnTeste = (Button) findViewById(R.id.btnTeste);
        txtEstado = (TextView) findViewById(R.id.txtEstado);

        Intent intent = getIntent();
        // An absent extra leaves the field default. The IP is trimmed so that stray spaces do not
        // reach the socket address.
        if (intent.getStringExtra("modelo") != null) modelo = intent.getStringExtra("modelo");
        if (intent.getStringExtra("ip") != null) ip = intent.getStringExtra("ip").trim();
        if (intent.getStringExtra("auto") != null) auto = intent.getStringExtra("auto");
        // copias also handles a missing extra: getStringExtra returns null, the trim throws inside
        // the try in copias, and the count falls back to "1".
        quantidade = copias(intent.getStringExtra("quantidade"));

        // The printer test (no IP given) starts with the prices printer of the settings.
        if (ip.length() == 0) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // An unset preference gives "", and envia then refuses to send and shows a message.
            ip = sp.getString("prefIPIPrecos", "");
        }
        inputIP.setText(ip);
        inputQnt.setText(quantidade);
        // Must run after modelo is read from the intent, so that the requested template can be
        // listed and selected.
        carregaModelos();

        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read again on each tap, so edits in the IP and quantity boxes
                // override the intent. An empty spinner leaves modelo as "", and imprimeModelo
                // then stops with its message.
                ip = inputIP.getText().toString().trim();
                quantidade = copias(inputQnt.getText().toString());
                modelo = spModelo.getSelectedItem() == null ? "" : spModelo.getSelectedItem().toString();
                imprimeModelo();
            }
        });

        btnTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ip = inputIP.getText().toString().trim();
                String nome = LoginActivity.empnome == null ? "" : LoginActivity.empnome;
                // A fixed label that needs no template: the company name, a fixed line and the
                // target IP between ^XA and ^XZ. It always prints one copy, whatever the quantity
                // box says.
                String teste = "^XA\r\n"
                        + "^FO40,40^A0N,40,40^FD" + nome + "^FS\r\n"
                        + "^FO40,100^A0N,30,30^FDTeste de impressao^FS\r\n"
                        + "^FO40,150^A0N,30,30^FD" + ip + "^FS\r\n"
                        + "^XZ\r\n";
                envia(teste, 1);
            }
        });

        // Placed last so that the views and the template list exist before the send disables the
        // buttons. The screen then closes itself only if onPostExecute sees a successful send.
        if (auto.equalsIgnoreCase("1")) {
            imprimeModelo();
        }
    }

    /**
     * The copy count: a whole number from 1 up; anything else prints one copy.
     */
    private static String copias(String qnt) {
        try {
            // Examples: " 3 " gives "3". "0", "-2", "abc", "" and a value too large for int either
            // fail the check or throw, and each gives "1".
            int n = Integer.parseInt(qnt.trim());
            if (n > 0) {
                return String.valueOf(n);
            }
        } catch (Exception e) {
            // empty or not a number
        }
        return "1";
    }

    /**
     * Lists the ZPL templates (file names containing "zpl") and selects the one asked for.
     */
    private void carregaModelos() {
        ArrayModelos = new ArrayList<String>();
        File dir = new File(LoginActivity.PATH_ETIQUETAS);
        // dir.list() returns null when the folder is missing or is not a directory, which leaves
        // the list empty.
        String[] ficheiros = dir.list();
        if (ficheiros != null) {
            // Sorted by String natural order, so upper-case names come before lower-case ones. The
            // match ignores case, so "Preco.ZPL" and "zpl_caixa.txt" both qualify.
            Arrays.sort(ficheiros);
            for (String f : ficheiros) {
                if (f.toLowerCase().contains("zpl")) {
                    ArrayModelos.add(f);
                }
            }
        }
        // A requested name that the filter left out, such as one without "zpl" or a missing file,
        // is put first so that the spinner can still show and select it. imprimeModelo rejects it
        // later if the file does not exist.
        if (modelo.length() != 0 && !ArrayModelos.contains(modelo)) {
            ArrayModelos.add(0, modelo);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ArrayModelos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spModelo.setAdapter(adapter);
        if (modelo.length() != 0) {
            // indexOf always finds modelo here, because the step above adds it when it is absent.
            spModelo.setSelection(ArrayModelos.indexOf(modelo));
        }
    }

    private void imprimeModelo() {
        File canfile = new File(LoginActivity.PATH_ETIQUETAS + modelo);
        // Each failure shows a message and returns before anything is sent. With an empty modelo
        // the path would be the folder itself, which isFile rejects anyway.
        if (modelo.length() == 0 || !canfile.isFile()) {
            AppStatus.Mensagem(PrintingActivity.this, "A etiqueta configurada nao existe!!\nQueira efetuar a configuração nas configuração do Menu Principal.");
            return;
        }
        String etq;
        try {
            InputStream in = new FileInputStream(canfile);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // read returns -1 at end of file. The buffer grows until it holds the whole template.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            // ISO-8859-1 maps each byte to one char and back, so the template's bytes reach the
            // printer unchanged apart from the placeholders. Field characters outside that charset
            // are sent as '?'.
            etq = new String(buf.toByteArray(), "ISO-8859-1");
        } catch (IOException e) {
            e.printStackTrace();
            AppStatus.Mensagem(PrintingActivity.this, "Erro ao ler o ficheiro de etiqueta!!!");
            return;
        }
        // quantidade always parses, because copias only produces positive integers.
        envia(preencheEtiqueta(etq), Integer.parseInt(quantidade));
    }

    private void envia(String etq, int copias) {
        // Checked here, before any thread starts, so that both the test label and the template
        // path stop on a missing IP.
        if (ip.length() == 0) {
            AppStatus.Mensagem(PrintingActivity.this, "Não existe impressora configurada.");
            return;
        }
        // Both buttons stay disabled until onPostExecute, so a second send cannot start while one
        // is running.
        btnImprimir.setEnabled(false);
        btnTeste.setEnabled(false);
        txtEstado.setText(getString(R.string.prn_a_enviar));
        // The IP goes in as the task's first parameter. The label text and the copy count go
        // through the constructor.
        new EnviaEtiqueta(etq, copias).execute(ip);
    }

    /**
     * Sends the label to ip:9100, the given number of times, off the UI thread.
     */
    class EnviaEtiqueta extends AsyncTask<String, String, String> {
        String etq;
        int copias;

        EnviaEtiqueta(String etq, int copias) {
            this.etq = etq;
            this.copias = copias;
        }

        @Override
        protected String doInBackground(String... params) {
            Socket socket = new Socket();
            try {
                // The connect waits at most 5000 ms. An unreachable host ends up in the catch,
                // with the exception text as the result.
                socket.connect(new InetSocketAddress(params[0], 9100), 5000);
                OutputStream out = socket.getOutputStream();
                byte[] dados = etq.getBytes("ISO-8859-1");
                // All copies share one connection. With copias 3, the same bytes are written three
                // times back to back, and each ^XA…^XZ block prints as one label.
                for (int i = 0; i < copias; i++) {
                    out.write(dados);
                }
                out.flush();
                // "" means success to onPostExecute. A failure returns e.toString(), which always
                // holds at least the exception class name and so is never empty.
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                try {
                    // Runs on both success and failure. A socket that never connected can still be
                    // closed.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String erro) {
            // The buttons come back in every outcome.
            btnImprimir.setEnabled(true);
            btnTeste.setEnabled(true);
            if (erro.length() == 0) {
                txtEstado.setText(getString(R.string.prn_enviada));
                // In auto mode the screen closes only after a successful send. On failure it stays
                // open with the error shown, so the user can retry by hand.
                if (auto.equalsIgnoreCase("1")) {
                    finish();
                } else {
                    Toast.makeText(PrintingActivity.this, R.string.prn_enviada, Toast.LENGTH_SHORT).show();
                }
            } else {
                txtEstado.setText(erro);
                AppStatus.Mensagem(PrintingActivity.this, "Erro ao enviar a Etiqueta!!!");
            }
        }
    }
}
