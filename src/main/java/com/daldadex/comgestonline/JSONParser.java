package com.daldadex.comgestonline;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Pedido HTTP aos scripts do servidor (MainScreenActivity.url_*, webapi). "GET" junta os
 * parâmetros ao endereço; "POST" envia-os como formulário. A resposta é lida como JSON. Sem resposta
 * (pedido falhado ou resposta sem JSON) devolve o que o chamador testa: null ao LoginActivity, que
 * testa json == null; aos outros um JSONObject vazio, que leem sem testar null (getInt lança
 * JSONException).
 */
public class JSONParser {

	private final boolean nuloSemResposta;

	public JSONParser() {
		this(false);
	}

	public JSONParser(boolean nuloSemResposta) {
		this.nuloSemResposta = nuloSemResposta;
	}

	private JSONObject semResposta() {
		return nuloSemResposta ? null : new JSONObject();
	}

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		String json = "";
		HttpURLConnection con = null;
		try {
			StringBuilder dados = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					if (dados.length() > 0) {
						dados.append("&");
					}
					dados.append(URLEncoder.encode(p.getName(), "UTF-8")).append("=")
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			}
			if (method.equalsIgnoreCase("POST")) {
				con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(30000);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = con.getOutputStream();
				os.write(dados.toString().getBytes("UTF-8"));
				os.close();
			} else {
				String endereco = url;
				if (dados.length() > 0) {
					endereco += (url.contains("?") ? "&" : "?") + dados.toString();
				}
				con = (HttpURLConnection) new URL(endereco).openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(30000);
				con.setRequestMethod("GET");
			}
			InputStream is = con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
			if (is != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				reader.close();
				json = sb.toString();
			}
		} catch (Exception e) {
			Log.e("JSONParser", "Erro no pedido a " + url + " : " + e.toString());
			return semResposta();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		// Avisos do PHP antes do JSON são ignorados.
		int inicio = json.indexOf('{');
		if (inicio < 0) {
			Log.e("JSONParser", "Resposta sem JSON de " + url);
			return semResposta();
		}
		try {
			return new JSONObject(json.substring(inicio).trim());
		} catch (JSONException e) {
			Log.e("JSONParser", "Erro ao ler JSON de " + url + " : " + e.toString());
			return semResposta();
		}
	}
}
