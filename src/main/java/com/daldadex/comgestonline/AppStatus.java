package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.daldadex.comgestonline.gpslogger.OpenGTSManager;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Funções comuns a todos os ecrãs: estado das ligações (servidor ERP, FTP, licenças, OpenGTS),
 * mensagens, sons de leitura, voz, pedidos à API REST, validações e a notificação de versão.
 * getInstance guarda o contexto recebido em AppStatus.context, que os ecrãs usam depois.
 */
public class AppStatus {

	private static AppStatus instance = new AppStatus();
	public static Context context;
	public static String texto = "";
	public static String textoaler = "";
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static final int TIMEOUT = 3000;
	private static final String CANAL = "comgest_avisos";
	private static TextToSpeech tts;
	private static boolean ttsPronto = false;
	private static String textoPendente = null;

	public static AppStatus getInstance(Context ctx) {
		context = ctx;
		return instance;
	}

	// Há alguma rede ligada
	private boolean isOnline() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Abre e fecha uma ligação TCP ao host:porta
	private static boolean ligaPorta(String host, int porta) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, porta), TIMEOUT);
			return true;
		} catch (Exception e) {
			Log.e("AppStatus", "Sem ligação a " + host + ":" + porta);
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean ligaUrl(String endereco) {
		try {
			URL url = new URL(endereco);
			int porta = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			return isOnline() && ligaPorta(url.getHost(), porta);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Servidor da base de dados do ERP, como o SqlConnectionClass o usa: "host", "host:porta" ou
	 * "host\instancia". Sem porta: 3306 no MySQL (3bc.pt / 3bcmysql), 1433 no SQL Server.
	 */
	public boolean isServerAvailable() {
		String servidor = LoginActivity.dbserver;
		if (servidor == null || servidor.trim().length() == 0) {
			return false;
		}
		servidor = servidor.trim();
		String host = servidor;
		int porta;
		if (LoginActivity.dbconnector != null && (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))) {
			porta = 3306;
		} else {
			porta = 1433;
		}
		if (servidor.contains(":")) {
			host = servidor.substring(0, servidor.indexOf(":"));
			try {
				porta = Integer.parseInt(servidor.substring(servidor.indexOf(":") + 1).replaceAll("[^0-9].*$", ""));
			} catch (NumberFormatException e) {
				Log.e("AppStatus", "Porta inválida em " + servidor);
			}
		} else if (servidor.contains("\\")) {
			host = servidor.substring(0, servidor.indexOf("\\"));
			if (LoginActivity.dbport != null && LoginActivity.dbport.trim().matches("[0-9]+")) {
				porta = Integer.parseInt(LoginActivity.dbport.trim());
			}
		}
		return isOnline() && ligaPorta(host, porta);
	}

	// Servidor FTP na porta 21; o que vier depois de ':' (porta da base de dados) é ignorado.
	public boolean isFtpAvailable(String host) {
		if (host == null || host.trim().length() == 0) {
			return false;
		}
		String h = host.trim();
		if (h.contains(":")) {
			h = h.substring(0, h.indexOf(":"));
		}
		return isOnline() && ligaPorta(h, 21);
	}

	// Servidor das licenças e perfis (o de MainScreenActivity.url_licenca)
	public boolean isLicenceAvailable() {
		return ligaUrl(MainScreenActivity.url_licenca);
	}

	// Servidor OpenGTS para onde o OpenGTSManager envia os percursos
	public boolean isOpenGPSAvailable() {
		return ligaUrl(OpenGTSManager.url_opengts);
	}

	/**
	 * PDF da etiqueta de separação (os mesmos dados que a opção de impressão por socket envia),
	 * gravado em LoginActivity.PATH_EXPORT e entregue ao serviço de impressão do Android.
	 */
	public void generatePDF(String fileName) {
		PdfDocument documento = new PdfDocument();
		try {
			PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
			PdfDocument.Page pagina = documento.startPage(pageInfo);
			Canvas canvas = pagina.getCanvas();
			Paint paint = new Paint();
			paint.setTextSize(14);
			String[] linhas = new String[]{
					"SEPARACAO",
					"Cod. Cliente: " + MainScreenActivity.text1,
					"Cliente: " + PrintingActivity.nomecliente,
					"Localidade: " + PrintingActivity.localcliente,
					"Pend: " + MainScreenActivity.text2,
					"Obs: " + MainScreenActivity.text3,
					"Utilizador: " + MainScreenActivity.text4,
					"Documento: " + PrintingActivity.documento};
			int y = 60;
			for (String linha : linhas) {
				canvas.drawText(linha, 40, y, paint);
				y += 28;
			}
			documento.finishPage(pagina);
			File pasta = new File(LoginActivity.PATH_EXPORT);
			if (!pasta.exists()) {
				pasta.mkdirs();
			}
			File ficheiro = new File(pasta, fileName);
			FileOutputStream fos = new FileOutputStream(ficheiro);
			try {
				documento.writeTo(fos);
			} finally {
				fos.close();
			}
			PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
			printManager.print(fileName, new PdfDocumentAdapter(context, ficheiro.getAbsolutePath(), fileName), null);
		} catch (Exception e) {
			Log.e("Erro PDF", "" + e.getMessage());
			Mensagem(context, "Erro ao gerar o PDF: " + e.getMessage());
		} finally {
			documento.close();
		}
	}

	private static void naUI(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	// Mensagem com botão OK; sem uma Activity ativa mostra um Toast
	public static void Mensagem(final Context ctx, final String msg) {
		if (ctx == null) {
			return;
		}
		naUI(new Runnable() {
			@Override
			public void run() {
				if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
					new AlertDialog.Builder(ctx)
							.setMessage(msg)
							.setPositiveButton("OK", null)
							.show();
				} else {
					android.widget.Toast.makeText(ctx.getApplicationContext(), msg, android.widget.Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static void Toast(final Context ctx, final String msg) {
		if (ctx == null) {
			return;
		}
		naUI(new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(ctx.getApplicationContext(), msg, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Sons de leitura: ToneGenerator pode ser usado a partir de qualquer thread
	private static void tom(int tipo, int duracao) {
		try {
			final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			tg.startTone(tipo, duracao);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					tg.release();
				}
			}, duracao + 100);
		} catch (RuntimeException e) {
			Log.e("AppStatus", "Som indisponivel: " + e.getMessage());
		}
	}

	public static void Ok(Context ctx) {
		tom(ToneGenerator.TONE_PROP_ACK, 150);
	}

	public static void Wrong(Context ctx) {
		tom(ToneGenerator.TONE_SUP_ERROR, 600);
	}

	public static void Wrong2(Context ctx) {
		tom(ToneGenerator.TONE_CDMA_ABBR_ALERT, 600);
	}

	public static void Beep(Context ctx) {
		tom(ToneGenerator.TONE_PROP_BEEP2, 300);
	}

	public static void falar(Context ctx) {
		falartexto(ctx, texto);
	}

	// Lê o texto em voz alta (português); o motor arranca na primeira vez e fala quando estiver pronto
	public static void falartexto(Context ctx, String text) {
		if (ctx == null || text == null || text.trim().length() == 0) {
			return;
		}
		if (tts != null && ttsPronto) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "falar");
			return;
		}
		textoPendente = text;
		if (tts == null) {
			tts = new TextToSpeech(ctx.getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						tts.setLanguage(new Locale("pt", "PT"));
						ttsPronto = true;
						if (textoPendente != null) {
							tts.speak(textoPendente, TextToSpeech.QUEUE_FLUSH, null, "falar");
							textoPendente = null;
						}
					} else {
						tts = null;
					}
				}
			});
		}
	}

	// Limpa os dados das etiquetas antes de o ecrã os voltar a preencher
	public static void limpaetq() {
		PrintingActivity.codigobarras = "";
		PrintingActivity.nomeproduto = "";
		PrintingActivity.refproduto = "";
		PrintingActivity.precoproduto = "";
		PrintingActivity.precoanterior = "";
		PrintingActivity.nomecliente = "";
		PrintingActivity.moradacliente = "";
		PrintingActivity.localcliente = "";
		PrintingActivity.cpostalcliente = "";
		PrintingActivity.documento = "";
		PrintingActivity.armazem1 = "";
		PrintingActivity.armazem2 = "";
		PrintingActivity.armazem3 = "";
		PrintingActivity.armazem4 = "";
		PrintingActivity.encomenda = "";
		PrintingActivity.pedido = "";
		PrintingActivity.obs = "";
		PrintingActivity.nomefornecedor = "";
		PrintingActivity.moradafornecedor = "";
		PrintingActivity.localfornecedor = "";
		PrintingActivity.cpostalfornecedor = "";
		PrintingActivity.datadoc = "";
		PrintingActivity.propriedade = "";
		PrintingActivity.validade = "";
		PrintingActivity.validadecb = "";
	}

	// POST de JSON à API REST; devolve o corpo da resposta
	public static String post(String url, String json) throws IOException {
		OkHttpClient client = new OkHttpClient();
		RequestBody body = RequestBody.create(JSON, json);
		Request request = new Request.Builder().url(url).post(body).build();
		Response response = client.newCall(request).execute();
		try {
			return response.body().string();
		} finally {
			response.close();
		}
	}

	/**
	 * Tira o que o leitor de códigos junta à leitura: mudanças de linha, tabs, o prefixo AIM
	 * ("]C1", "]E0", ...) e espaços nas pontas. O separador GS (\u001D) do GS1 fica.
	 */
	public static String removeScanchr(String code) {
		if (code == null) {
			return "";
		}
		String s = code.replace("\r", "").replace("\n", "").replace("\t", "");
		if (s.length() >= 3 && s.charAt(0) == ']') {
			s = s.substring(3);
		}
		int ini = 0;
		int fim = s.length();
		while (ini < fim && s.charAt(ini) == ' ') {
			ini++;
		}
		while (fim > ini && s.charAt(fim - 1) == ' ') {
			fim--;
		}
		return s.substring(ini, fim);
	}

	public static boolean isNumeric(String s) {
		return s != null && s.trim().matches("[-+]?[0-9]*\\.?[0-9]+");
	}

	// Data GS1 aammdd: mês 01-12, dia 00-31 (dia 00 é aceite pelo GS1)
	public static boolean checkDateFormatStr(String yymmdd) {
		if (yymmdd == null || !yymmdd.matches("[0-9]{6}")) {
			return false;
		}
		int mes = Integer.parseInt(yymmdd.substring(2, 4));
		int dia = Integer.parseInt(yymmdd.substring(4, 6));
		return mes >= 1 && mes <= 12 && dia >= 0 && dia <= 31;
	}

	public static boolean isValidEmail(CharSequence s) {
		return !TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	// EAN-8, UPC-A, EAN-13 ou EAN-14 com o dígito de controlo certo
	public static boolean isValidBarCodeEAN(String code) {
		if (code == null) {
			return false;
		}
		String c = code.trim();
		if (!c.matches("[0-9]+") || !(c.length() == 8 || c.length() == 12 || c.length() == 13 || c.length() == 14)) {
			return false;
		}
		int soma = 0;
		int peso = 3;
		for (int i = c.length() - 2; i >= 0; i--) {
			soma += (c.charAt(i) - '0') * peso;
			peso = (peso == 3) ? 1 : 3;
		}
		int controlo = (10 - (soma % 10)) % 10;
		return controlo == (c.charAt(c.length() - 1) - '0');
	}

	// Itens de source que começam por prefix, mantendo à frente o "0 - Indicar"
	public static List<String> getFilter(String prefix, List<String> source, List<String> destino) {
		List<String> lista = destino == null ? new ArrayList<String>() : destino;
		if (source == null) {
			return lista;
		}
		for (String item : source) {
			if (item == null) {
				continue;
			}
			if (item.startsWith("0 - ") || item.startsWith(prefix)) {
				lista.add(item);
			}
		}
		return lista;
	}

	private static String lerUrl(String endereco) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(endereco).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(15000);
		con.setRequestMethod("GET");
		InputStream input = con.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = input.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			input.close();
			con.disconnect();
		}
		return bos.toString("UTF-8");
	}

	/**
	 * Lê o ficheiro de versões do servidor (valores numéricos depois de cada '=', como em
	 * Sql_login) e compara o segundo com a versão em uso (LoginActivity.ver). true se forem
	 * diferentes.
	 */
	public static boolean GetVersionFromServer(String url) {
		try {
			String content = lerUrl(url);
			List<String> valores = new ArrayList<String>();
			Matcher m = Pattern.compile("=\\s*([0-9.]+)").matcher(content);
			while (m.find()) {
				valores.add(m.group(1));
			}
			if (valores.size() < 2) {
				return false;
			}
			String atual = LoginActivity.ver.substring(7, 14).trim();
			Log.e("VER", atual + " - " + valores.get(1).trim());
			return !atual.startsWith(valores.get(1).trim());
		} catch (Exception e) {
			Log.e("AppStatus", "Versão: " + e.getMessage());
			return false;
		}
	}

	public static String GetNotasFromServer(String url) {
		try {
			return lerUrl(url);
		} catch (Exception e) {
			Log.e("AppStatus", "Notas: " + e.getMessage());
			return "";
		}
	}

	// Notificação do sistema; tocar nela abre a aplicação
	public static void Notificacao(Context ctx, String title, String ticker, String message, String bigText) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CANAL, "Avisos", NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent abrir = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CANAL)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setTicker(ticker)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText == null || bigText.length() == 0 ? message : bigText))
				.setAutoCancel(true);
		if (abrir != null) {
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, abrir, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(2, builder.build());
	}
}
