package stubs.webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's web servers that the app talks to over HTTP:
 * <ul>
 * <li>the PHP scripts of the "droid_connect_..." folder (MainScreenActivity.url_servidor + "*.php",
 * read through JSONParser): licence (always refused), profile and preference backups, customer creation,
 * delivery/return notes (guias), work sheets (folhas de obra; update_fobra.php with an empty pid creates the sheet,
 * of document type "FO") and article look-ups. The ERP scripts open
 * the ERP database that the request names (parameters dbserver, dbdatabase, dbuser, dbpass, as
 * SqlConnectionClass does for 3bc.pt / 3bcmysql: jdbc:mysql://dbserver/dbdatabase) and work on its
 * tables (cli, art, iva, fam, ven, dad, lin). Scripts are matched by file name, whatever the folder.</li>
 * <li>the REST API of LoginActivity.dbapi / MainScreenActivity.webapi: POST api/DocumentoVenda,
 * api/DocumentoStock (JSON, AppStatus.post) and api/document (form, JSONParser); they write the document
 * (dad + lin, stock in exs/art) into the ERP database given by the setting erpUrl.</li>
 * </ul>
 * Its own data (profiles, preferences, work-sheet header fields that the ERP tables have no column for)
 * is kept in database comgest_webapi, created on first use on the server of setting storeUrl.
 *
 * Start: new WebApiServer(erpUrl, storeUrl).start(port) / stop(), or main(): settings WEBAPI_PORT
 * (default 8089), WEBAPI_ERPDB (default jdbc:mysql://127.0.0.1:3307/emp01_dados?user=sa&password=sa),
 * WEBAPI_STOREDB (default jdbc:mysql://127.0.0.1:3307/?user=sa&password=sa). It listens on 127.0.0.1.
 */
public class WebApiServer {

	public static final String ERP_PADRAO = "jdbc:mysql://127.0.0.1:3307/emp01_dados?user=sa&password=sa";
	public static final String STORE_PADRAO = "jdbc:mysql://127.0.0.1:3307/?user=sa&password=sa";
	private static final String BASE_PROPRIA = "comgest_webapi";

	// profile fields sent by LoginActivity.SaveProfile -> the names LoadPerfil reads back
	private static final String[][] CAMPOS_PERFIL = {
			{"dbserver", "dbserver"}, {"dbserver2", "dbserver2"}, {"dbloja", "dbloja"}, {"dblojatrab", "dblojatrab"},
			{"dbopcoes", "dbopcoes"}, {"dbport", "dbport"}, {"dbuser", "dbuser"}, {"dbpass", "dbpass"},
			{"dbdatabase", "dbdatabase"}, {"utilizador", "dbutilizador"}, {"dbserie", "dbserie"}, {"dbcodenc", "dbcodenc"},
			{"dbcodorc", "dbcodorc"}, {"emailnot", "emailnot"}, {"emailuser", "emailuser"}, {"emailpass", "emailpass"},
			{"dbvendedor", "dbvendedor"}, {"empresa", "dbempresa"}, {"dbstrPrinter", "dbstrprinter"},
			{"dbconnector", "dbconnector"}, {"dbprice", "dbprice"}, {"dbkey", "dbkey"}, {"dbapi", "dbapi"},
			{"ftphost", "ftphost"}, {"ftpuser", "ftpuser"}, {"ftppass", "ftppass"}, {"ftpdir", "ftpdir"},
			{"ftphost2", "ftphost2"}, {"dbempiva", "dbempiva"}, {"dbempenciva", "dbempenciva"},
			{"dbempdashiva", "dbempdashiva"}, {"dbempanaiva", "dbempanaiva"}, {"dbcortam", "dbcortam"},
			{"dblogistica", "dblogistica"}, {"dbnotify", "dbnotify"}, {"dbautosync", "dbautosync"},
			{"dblogging", "dblogging"}, {"dboffline", "dboffline"}};

	// document type of a work sheet created from the header screen (the app sends no series there)
	private static final String TIPO_FOBRA = "FO";

	private static final String[] CAMPOS_FOBRA = {"cabcontacto", "cabequip", "cabmarca", "cabmodelo", "cabserie",
			"cabkms", "cabtempo", "cabobs1", "cabobs2", "tecnico"};

	private final String erpUrl;
	private final String storeUrl;
	private HttpServer servidor;
	private boolean baseCriada;

	public WebApiServer() {
		this(ERP_PADRAO, STORE_PADRAO);
	}

	public WebApiServer(String erpUrl, String storeUrl) {
		this.erpUrl = erpUrl;
		this.storeUrl = storeUrl;
	}

	public static void main(String[] args) throws IOException {
		int porta = Integer.parseInt(definicao("WEBAPI_PORT", "8089"));
		WebApiServer s = new WebApiServer(definicao("WEBAPI_ERPDB", ERP_PADRAO), definicao("WEBAPI_STOREDB", STORE_PADRAO));
		s.start(porta);
		System.out.println("Web API stand-in on http://127.0.0.1:" + s.getPort() + "/ (ERP " + s.erpUrl + ")");
	}

	private static String definicao(String nome, String padrao) {
		String v = System.getProperty(nome, System.getenv(nome));
		return v == null || v.trim().length() == 0 ? padrao : v.trim();
	}

	/** Starts listening on 127.0.0.1:port (0 = any free port); returns the port. */
	public synchronized int start(int port) throws IOException {
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		servidor.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				atende(ex);
			}
		});
		servidor.start();
		return servidor.getAddress().getPort();
	}

	public synchronized void stop() {
		if (servidor != null) {
			servidor.stop(0);
			servidor = null;
		}
	}

	public int getPort() {
		return servidor.getAddress().getPort();
	}

	// ------------------------------------------------------------------ HTTP

	private void atende(HttpExchange ex) throws IOException {
		int estado = HttpURLConnection.HTTP_OK;
		String resposta;
		try {
			// the raw request target: "//api/..." (dbapi ending in '/') must not be read as a host name
			String caminho = ex.getRequestURI().toString();
			if (caminho.indexOf('?') >= 0) {
				caminho = caminho.substring(0, caminho.indexOf('?'));
			}
			String nome = caminho.substring(caminho.lastIndexOf('/') + 1);
			byte[] corpo = le(ex.getRequestBody());
			String tipo = ex.getRequestHeaders().getFirst("Content-Type");
			if (caminho.toLowerCase().contains("/api/")) {
				String texto = new String(corpo, StandardCharsets.UTF_8);
				if (nome.equalsIgnoreCase("DocumentoVenda") || nome.equalsIgnoreCase("DocumentoStock")) {
					try {
						resposta = documentoRest(new JSONObject(texto), nome.equalsIgnoreCase("DocumentoStock")).toString();
					} catch (JSONException e) {
						estado = HttpURLConnection.HTTP_BAD_REQUEST;
						resposta = new JSONObject().put("Message", "Pedido inválido: " + e.getMessage()).toString();
					} catch (Recusa e) {
						estado = HttpURLConnection.HTTP_BAD_REQUEST;
						resposta = new JSONObject().put("Message", e.getMessage()).toString();
					}
				} else if (nome.equalsIgnoreCase("document")) {
					Map<String, String> p = tipo != null && tipo.toLowerCase().startsWith("application/x-www-form-urlencoded")
							? parametros(texto) : new HashMap<String, String>();
					try {
						resposta = documentoEncomenda(p).toString();
					} catch (Recusa e) {
						estado = HttpURLConnection.HTTP_BAD_REQUEST;
						resposta = new JSONObject().put("Documento2", 0).put("Message", e.getMessage()).toString();
					}
				} else {
					estado = HttpURLConnection.HTTP_NOT_FOUND;
					resposta = new JSONObject().put("Message", "No resource " + caminho).toString();
				}
			} else {
				Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
				if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
					p.putAll(parametros(new String(corpo, StandardCharsets.UTF_8)));
				}
				JSONObject r = script(nome.toLowerCase(), p);
				if (r == null) {
					estado = HttpURLConnection.HTTP_NOT_FOUND;
					resposta = "{\"success\":0,\"message\":\"No script " + nome + "\"}";
				} else {
					resposta = r.toString();
				}
			}
		} catch (Exception e) {
			estado = HttpURLConnection.HTTP_INTERNAL_ERROR;
			resposta = "{\"success\":0,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		byte[] b = resposta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(estado, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static byte[] le(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	private static Map<String, String> parametros(String texto) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (texto == null || texto.length() == 0) {
			return p;
		}
		for (String par : texto.split("&")) {
			int i = par.indexOf('=');
			String k = i < 0 ? par : par.substring(0, i);
			String v = i < 0 ? "" : par.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return p;
	}

	// ------------------------------------------------------------------ PHP scripts

	private JSONObject script(String nome, Map<String, String> p) throws Exception {
		if (nome.equals("get_licenca.php")) {
			// The licence server refuses every terminal: no licence rows (LoadLicenca: "Terminal sem licença")
			return new JSONObject().put("successlic", 2).put("val", new JSONArray());
		}
		if (nome.equals("save_profile.php")) {
			return guardaPerfil(p);
		}
		if (nome.equals("get_profile.php")) {
			return lePerfil(p);
		}
		if (nome.equals("get_profilelist.php")) {
			return listaPerfis(p);
		}
		if (nome.equals("get_profilekey.php")) {
			return chavePerfil(p);
		}
		if (nome.equals("save_preferences.php")) {
			return guardaPreferencias(p);
		}
		String[] erp = {"create_client.php", "get_product_details.php", "get_all_products.php", "get_all_detalhesguia.php",
				"create_linha_guia_dad.php", "create_linha_guiadev_dad.php", "delete_lin_product_dad.php",
				"finaliza_guia_dad.php", "get_all_detalhesfobra.php", "create_linha_fobra.php", "delete_lib_product.php",
				"get_all_editdetalhesfobra.php", "get_cabecfobra_detalhes.php", "update_fobra.php"};
		boolean existe = false;
		for (String s : erp) {
			existe |= s.equals(nome);
		}
		if (!existe) {
			return null;
		}
		Connection con;
		try {
			con = DriverManager.getConnection("jdbc:mysql://" + v(p, "dbserver") + "/" + v(p, "dbdatabase")
					+ "?user=" + v(p, "dbuser") + "&password=" + v(p, "dbpass"));
		} catch (SQLException e) {
			return new JSONObject().put("success", 0).put("message", "Erro ao ligar à base de dados: " + e.getMessage());
		}
		try {
			con.setAutoCommit(false);
			JSONObject r = scriptErp(nome, p, con);
			con.commit();
			return r;
		} catch (SQLException | Recusa e) {
			con.rollback();
			return new JSONObject().put("success", 0).put("message", e.getMessage());
		} finally {
			con.close();
		}
	}

	private JSONObject scriptErp(String nome, Map<String, String> p, Connection con) throws Exception {
		if (nome.equals("create_client.php")) {
			return criaCliente(p, con);
		}
		if (nome.equals("get_product_details.php")) {
			return artigo(p, con);
		}
		if (nome.equals("get_all_products.php")) {
			return artigosFamilia(p, con);
		}
		if (nome.equals("get_all_detalhesguia.php")) {
			return detalhesGuia(p, con);
		}
		if (nome.equals("create_linha_guia_dad.php") || nome.equals("create_linha_guiadev_dad.php")) {
			return linhaGuia(p, con);
		}
		if (nome.equals("delete_lin_product_dad.php")) {
			return apagaLinhaGuia(p, con);
		}
		if (nome.equals("finaliza_guia_dad.php")) {
			return finalizaGuia(p, con);
		}
		if (nome.equals("get_all_detalhesfobra.php")) {
			return detalhesFobra(p, con);
		}
		if (nome.equals("create_linha_fobra.php")) {
			return linhaFobra(p, con);
		}
		if (nome.equals("delete_lib_product.php")) {
			return apagaLinhaFobra(p, con);
		}
		if (nome.equals("get_all_editdetalhesfobra.php")) {
			return editDetalhesFobra(p, con);
		}
		if (nome.equals("get_cabecfobra_detalhes.php")) {
			return cabecalhoFobra(p, con);
		}
		return atualizaFobra(p, con);
	}

	// --- profiles and preferences (own database)

	private synchronized Connection propria() throws SQLException {
		Connection con = DriverManager.getConnection(storeUrl);
		if (!baseCriada) {
			Statement s = con.createStatement();
			s.execute("CREATE DATABASE IF NOT EXISTS " + BASE_PROPRIA);
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + BASE_PROPRIA + ".perfis (imei VARCHAR(64) NOT NULL,"
					+ " dbprofile VARCHAR(100) NOT NULL, Profile_autkey VARCHAR(100) NOT NULL DEFAULT ''");
			for (String[] c : CAMPOS_PERFIL) {
				sb.append(", ").append(c[1]).append(" TEXT NOT NULL DEFAULT ''");
			}
			s.execute(sb.append(", versao VARCHAR(30) NOT NULL DEFAULT '', dtalt DATETIME NULL, PRIMARY KEY (imei, dbprofile))").toString());
			s.execute("CREATE TABLE IF NOT EXISTS " + BASE_PROPRIA + ".preferencias (imei VARCHAR(64) NOT NULL,"
					+ " dbprofile VARCHAR(100) NOT NULL, chave VARCHAR(60) NOT NULL, valor TEXT NULL,"
					+ " dtalt DATETIME NULL, PRIMARY KEY (imei, dbprofile, chave))");
			sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + BASE_PROPRIA + ".fobra (servidor VARCHAR(100) NOT NULL,"
					+ " base VARCHAR(64) NOT NULL, pid VARCHAR(40) NOT NULL");
			for (String c : CAMPOS_FOBRA) {
				sb.append(", ").append(c).append(" TEXT NOT NULL DEFAULT ''");
			}
			s.execute(sb.append(", PRIMARY KEY (servidor, base, pid))").toString());
			s.close();
			baseCriada = true;
		}
		return con;
	}

	private JSONObject guardaPerfil(Map<String, String> p) throws Exception {
		if (v(p, "imei").length() == 0 || v(p, "dbprofile").length() == 0) {
			return new JSONObject().put("success", 0).put("message", "imei/dbprofile em falta");
		}
		StringBuilder col = new StringBuilder("imei, dbprofile, Profile_autkey, versao, dtalt");
		StringBuilder val = new StringBuilder("?, ?, ?, ?, NOW()");
		StringBuilder upd = new StringBuilder("Profile_autkey=VALUES(Profile_autkey), versao=VALUES(versao), dtalt=NOW()");
		for (String[] c : CAMPOS_PERFIL) {
			col.append(", ").append(c[1]);
			val.append(", ?");
			upd.append(", ").append(c[1]).append("=VALUES(").append(c[1]).append(")");
		}
		Connection con = propria();
		try {
			PreparedStatement ps = con.prepareStatement("INSERT INTO " + BASE_PROPRIA + ".perfis (" + col + ") VALUES (" + val
					+ ") ON DUPLICATE KEY UPDATE " + upd);
			int i = 1;
			ps.setString(i++, v(p, "imei"));
			ps.setString(i++, v(p, "dbprofile"));
			ps.setString(i++, v(p, "dbkey"));
			ps.setString(i++, v(p, "versao"));
			for (String[] c : CAMPOS_PERFIL) {
				ps.setString(i++, v(p, c[0]));
			}
			ps.executeUpdate();
			ps.close();
		} finally {
			con.close();
		}
		return new JSONObject().put("success", 1);
	}

	// by device and profile name, or by profile name and its key (restoring on another device)
	private JSONObject lePerfil(Map<String, String> p) throws Exception {
		Connection con = propria();
		try {
			PreparedStatement ps = con.prepareStatement("SELECT * FROM " + BASE_PROPRIA + ".perfis WHERE dbprofile=?"
					+ " AND (imei=? OR (Profile_autkey<>'' AND Profile_autkey=?)) ORDER BY imei=? DESC");
			ps.setString(1, v(p, "dbprofile"));
			ps.setString(2, v(p, "imei"));
			ps.setString(3, v(p, "dbkey"));
			ps.setString(4, v(p, "imei"));
			ResultSet rs = ps.executeQuery();
			JSONObject r = new JSONObject();
			if (rs.next()) {
				JSONObject o = new JSONObject();
				for (String[] c : CAMPOS_PERFIL) {
					o.put(c[1], rs.getString(c[1]));
				}
				o.put("dbprofile", rs.getString("dbprofile"));
				r.put("successp", 1).put("val", new JSONArray().put(o));
			} else {
				r.put("success", 0).put("message", "Perfil inexistente");
			}
			ps.close();
			return r;
		} finally {
			con.close();
		}
	}

	private JSONObject listaPerfis(Map<String, String> p) throws Exception {
		Connection con = propria();
		try {
			PreparedStatement ps = con.prepareStatement("SELECT dbprofile, Profile_autkey FROM " + BASE_PROPRIA
					+ ".perfis WHERE imei=? ORDER BY dbprofile");
			ps.setString(1, v(p, "imei"));
			ResultSet rs = ps.executeQuery();
			JSONArray a = new JSONArray();
			while (rs.next()) {
				a.put(new JSONObject().put("dbprofile", rs.getString(1)).put("Profile_autkey", rs.getString(2)));
			}
			ps.close();
			return a.length() == 0 ? new JSONObject().put("success", 2) : new JSONObject().put("success", 1).put("perfis", a);
		} finally {
			con.close();
		}
	}

	private JSONObject chavePerfil(Map<String, String> p) throws Exception {
		Connection con = propria();
		try {
			PreparedStatement ps = con.prepareStatement("SELECT Profile_autkey FROM " + BASE_PROPRIA
					+ ".perfis WHERE imei=? AND dbprofile=?");
			ps.setString(1, v(p, "imei"));
			ps.setString(2, v(p, "dbprofile"));
			ResultSet rs = ps.executeQuery();
			JSONObject r = rs.next()
					? new JSONObject().put("successp", 1).put("val", new JSONArray().put(new JSONObject().put("Profile_autkey", rs.getString(1))))
					: new JSONObject().put("success", 0);
			ps.close();
			return r;
		} finally {
			con.close();
		}
	}

	private JSONObject guardaPreferencias(Map<String, String> p) throws Exception {
		if (v(p, "imei").length() == 0 || v(p, "dbprofile").length() == 0) {
			return new JSONObject().put("success", 0).put("message", "imei/dbprofile em falta");
		}
		Connection con = propria();
		try {
			PreparedStatement ps = con.prepareStatement("INSERT INTO " + BASE_PROPRIA + ".preferencias (imei, dbprofile, chave, valor, dtalt)"
					+ " VALUES (?, ?, ?, ?, NOW()) ON DUPLICATE KEY UPDATE valor=VALUES(valor), dtalt=NOW()");
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getKey().equals("imei") || e.getKey().equals("dbprofile")) {
					continue;
				}
				ps.setString(1, v(p, "imei"));
				ps.setString(2, v(p, "dbprofile"));
				ps.setString(3, e.getKey());
				ps.setString(4, e.getValue());
				ps.executeUpdate();
			}
			ps.close();
		} finally {
			con.close();
		}
		return new JSONObject().put("success", 1);
	}

	// --- customers and articles

	private JSONObject criaCliente(Map<String, String> p, Connection con) throws Exception {
		if (v(p, "name").length() == 0) {
			return new JSONObject().put("success", 0).put("message", "Nome em falta");
		}
		PreparedStatement ps = con.prepareStatement("SELECT COALESCE(MAX(CLI_COD),0)+1 FROM cli FOR UPDATE");
		ResultSet rs = ps.executeQuery();
		rs.next();
		int codigo = rs.getInt(1);
		ps.close();
		ps = con.prepareStatement("INSERT INTO cli (CLI_COD, CLI_NOM, CLI_NCO, CLI_MOR, CLI_LOC, CDP_COD, CLI_PAI, CLI_CON,"
				+ " CLI_TEL, CLI_FAX, CLI_TLM, CLI_EML, ESTADO, DTALT) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,9,NOW())");
		ps.setInt(1, codigo);
		String[] campos = {"name", "ncom", "morada", "localidade", "codpostal", "pais", "nif", "telefone", "fax", "telemovel", "email"};
		for (int i = 0; i < campos.length; i++) {
			ps.setString(i + 2, v(p, campos[i]));
		}
		ps.executeUpdate();
		ps.close();
		return new JSONObject().put("success", 1).put("pid", codigo);
	}

	// article by reference (pid) or by description or reference (pidnome); price with VAT when encomenda is "S"
	private JSONObject artigo(Map<String, String> p, Connection con) throws Exception {
		boolean porNome = v(p, "pid").length() == 0 && v(p, "pidnome").length() != 0;
		PreparedStatement ps = con.prepareStatement("SELECT ART_REF, ART_DCR, ART_VEN, ART_CST, ART_IVA, COALESCE(IVA_TAX,0) AS IVA_TAX"
				+ " FROM art LEFT JOIN iva ON ART_IVA=IVA_COD WHERE " + (porNome ? "(ART_DCR=? OR ART_REF=?)" : "ART_REF=?") + " LIMIT 1");
		ps.setString(1, porNome ? v(p, "pidnome") : v(p, "pid"));
		if (porNome) {
			ps.setString(2, v(p, "pidnome")); // the work-sheet screen sends the article code its spinner shows
		}
		ResultSet rs = ps.executeQuery();
		JSONObject r = new JSONObject();
		if (rs.next()) {
			BigDecimal taxa = rs.getBigDecimal("IVA_TAX");
			BigDecimal preco = rs.getBigDecimal("ART_VEN");
			if (v(p, "encomenda").startsWith("S")) {
				preco = preco.multiply(BigDecimal.ONE.add(taxa.movePointLeft(2)));
			}
			JSONObject o = new JSONObject().put("pid", rs.getString("ART_REF")).put("name", rs.getString("ART_DCR"))
					.put("price", dois(preco)).put("custo", dois(rs.getBigDecimal("ART_CST"))).put("dsc", "0.00")
					.put("iva", rs.getString("ART_IVA")).put("ivatax", dois(taxa)).put("ivaseq", rs.getString("ART_IVA"));
			r.put("success", 1).put("product", new JSONArray().put(o));
		} else {
			r.put("success", 0).put("message", "Artigo inexistente");
		}
		ps.close();
		return r;
	}

	// articles of a family, by code (pifam) or by description or code (namefam)
	private JSONObject artigosFamilia(Map<String, String> p, Connection con) throws Exception {
		boolean porNome = v(p, "pifam").length() == 0;
		PreparedStatement ps = con.prepareStatement("SELECT ART_REF, ART_DCR FROM art WHERE art_sit<2 AND ART_FAM"
				+ (porNome ? " IN (SELECT FAM_COD FROM fam WHERE FAM_DCR=? OR FAM_COD=?)" : "=?") + " ORDER BY ART_DCR");
		ps.setString(1, porNome ? v(p, "namefam") : v(p, "pifam"));
		if (porNome) {
			ps.setString(2, v(p, "namefam")); // the work-sheet screen sends the family code its spinner shows
		}
		ResultSet rs = ps.executeQuery();
		JSONArray a = new JSONArray();
		while (rs.next()) {
			a.put(new JSONObject().put("pid", rs.getString(1)).put("name", rs.getString(2)));
		}
		ps.close();
		return a.length() == 0 ? new JSONObject().put("success", 0).put("message", "Sem artigos")
				: new JSONObject().put("success", 1).put("products", a);
	}

	private static JSONArray familias(Connection con) throws Exception {
		Statement s = con.createStatement();
		ResultSet rs = s.executeQuery("SELECT FAM_COD, FAM_DCR FROM fam ORDER BY FAM_DCR");
		JSONArray a = new JSONArray();
		while (rs.next()) {
			a.put(new JSONObject().put("name", rs.getString(2)).put("pidfam", rs.getString(1)));
		}
		s.close();
		return a;
	}

	private static JSONArray clientes(Connection con) throws Exception {
		Statement s = con.createStatement();
		ResultSet rs = s.executeQuery("SELECT CLI_COD, CLI_NOM FROM cli ORDER BY CLI_NOM");
		JSONArray a = new JSONArray();
		while (rs.next()) {
			a.put(new JSONObject().put("clicod", rs.getString(1)).put("nomecli", rs.getString(2)).put("name", rs.getString(2)));
		}
		s.close();
		return a;
	}

	// --- documents in dad/lin: keys as the ERP builds them (type+series, number in 10, line in 6)

	private static String chaveDoc(String tdc, int numero) {
		return tdc + String.format("%10d", numero);
	}

	private static String chaveLinha(String chaveDoc, int linha) {
		return chaveDoc + String.format("%6d", linha);
	}

	/** Creates a document header; returns its key. cliente may be null (stock documents). */
	private static String criaCabecalho(Connection con, String chave, String tdc, String cliente, String vendedor,
			String loja, String mov, String data) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT COALESCE(MAX(DAD_NUM),0)+1 FROM dad WHERE DAD_TDC=? FOR UPDATE");
		ps.setString(1, tdc);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int numero = rs.getInt(1);
		ps.close();
		if (chave == null) {
			chave = chaveDoc(tdc, numero);
		}
		ps = con.prepareStatement("INSERT INTO dad (DAD_CHV, DAD_TDC, DAD_NUM, DAD_ENT, DAD_DAT, DAD_LOJ, DAD_VEN, DAD_MOV, DAD_ACM)"
				+ " VALUES (?,?,?,?,?,?,?,?,'S')");
		ps.setString(1, chave);
		ps.setString(2, tdc);
		ps.setInt(3, numero);
		ps.setString(4, cliente == null || cliente.length() == 0 ? "0" : cliente);
		ps.setString(5, data == null ? hoje() : data);
		ps.setString(6, loja == null || loja.length() == 0 ? "0" : loja);
		ps.setString(7, vendedor == null || vendedor.length() == 0 ? "0" : vendedor);
		ps.setString(8, mov);
		ps.executeUpdate();
		ps.close();
		return chave;
	}

	/** Adds a line to document chave; total = qnt * prc less the discount (prices without VAT). */
	private static void criaLinha(Connection con, String chave, String ref, String dcr, BigDecimal qnt, BigDecimal prc,
			BigDecimal dsc, BigDecimal iva, BigDecimal cst, int estado) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT DAD_TDC, DAD_NUM, DAD_ENT, DAD_DAT, DAD_MOV,"
				+ " (SELECT COALESCE(MAX(LIN_LIN),0)+1 FROM lin WHERE LIN_DAD=DAD_CHV) FROM dad WHERE DAD_CHV=?");
		ps.setString(1, chave);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int linha = rs.getInt(6);
		BigDecimal total = qnt.multiply(prc).multiply(BigDecimal.ONE.subtract(dsc.movePointLeft(2))).setScale(2, RoundingMode.HALF_UP);
		PreparedStatement pi = con.prepareStatement("INSERT INTO lin (LIN_CHV, LIN_DAD, LIN_TDC, LIN_NUM, LIN_LIN, LIN_MOV, LIN_ENT,"
				+ " LIN_DAT, ART_REF, LIN_DCR, LIN_QNT, LIN_PRC, LIN_DSC, LIN_TOT, LIN_IVA, LIN_CST, ESTADO) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		pi.setString(1, chaveLinha(chave, linha));
		pi.setString(2, chave);
		pi.setString(3, rs.getString(1));
		pi.setInt(4, rs.getInt(2));
		pi.setInt(5, linha);
		pi.setString(6, rs.getString(5));
		pi.setInt(7, rs.getInt(3));
		pi.setString(8, rs.getString(4));
		pi.setString(9, ref);
		pi.setString(10, dcr);
		pi.setBigDecimal(11, qnt);
		pi.setBigDecimal(12, prc);
		pi.setBigDecimal(13, dsc);
		pi.setBigDecimal(14, total);
		pi.setBigDecimal(15, iva);
		pi.setBigDecimal(16, cst);
		pi.setInt(17, estado);
		pi.executeUpdate();
		pi.close();
		ps.close();
	}

	private static void totais(Connection con, String chave) throws SQLException {
		PreparedStatement ps = con.prepareStatement("UPDATE dad SET DAD_TTI=(SELECT COALESCE(SUM(LIN_TOT),0) FROM lin WHERE LIN_DAD=?),"
				+ " DAD_IVA=(SELECT COALESCE(ROUND(SUM(LIN_TOT*LIN_IVA/100),2),0) FROM lin WHERE LIN_DAD=?),"
				+ " DAD_MXL=(SELECT COUNT(*) FROM lin WHERE LIN_DAD=?) WHERE DAD_CHV=?");
		ps.setString(1, chave);
		ps.setString(2, chave);
		ps.setString(3, chave);
		ps.setString(4, chave);
		ps.executeUpdate();
		ps.close();
		ps = con.prepareStatement("UPDATE dad SET DAD_TOT=DAD_TTI+DAD_IVA, DAD_TOT2=DAD_TTI+DAD_IVA WHERE DAD_CHV=?");
		ps.setString(1, chave);
		ps.executeUpdate();
		ps.close();
	}

	private static boolean existeDoc(Connection con, String chave) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT 1 FROM dad WHERE DAD_CHV=?");
		ps.setString(1, chave);
		boolean existe = ps.executeQuery().next();
		ps.close();
		return existe;
	}

	// a document accepts changes while it has no finalized line (lines of an open document: ESTADO 5)
	private static boolean docAberto(Connection con, String chave) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT 1 FROM lin WHERE LIN_DAD=? AND ESTADO<>5");
		ps.setString(1, chave);
		boolean fechado = ps.executeQuery().next();
		ps.close();
		return !fechado;
	}

	private static String cliente(Connection con, String codigoOuNome) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT CLI_COD FROM cli WHERE CAST(CLI_COD AS CHAR)=? OR CLI_NOM=? ORDER BY CLI_COD LIMIT 1");
		ps.setString(1, codigoOuNome.trim());
		ps.setString(2, codigoOuNome.trim());
		ResultSet rs = ps.executeQuery();
		String c = rs.next() ? rs.getString(1) : null;
		ps.close();
		return c;
	}

	// --- delivery / return notes (guias)

	private JSONObject detalhesGuia(Map<String, String> p, Connection con) throws Exception {
		JSONObject r = new JSONObject();
		PreparedStatement ps = con.prepareStatement("SELECT CLI_COD, CLI_NOM, CLI_MOR, CLI_CON, CLI_EML, DAD_TDC, DAD_NUM, DAD_DAT,"
				+ " DAD_TOT, DAD_IVA, DAD_TTI FROM dad LEFT JOIN cli ON DAD_ENT=CLI_COD WHERE DAD_CHV=?");
		ps.setString(1, v(p, "pid"));
		ResultSet rs = ps.executeQuery();
		JSONArray cab = new JSONArray();
		if (rs.next()) {
			cab.put(new JSONObject().put("clicod", s(rs, "CLI_COD")).put("nomecli", s(rs, "CLI_NOM")).put("climor", s(rs, "CLI_MOR"))
					.put("clicon", s(rs, "CLI_CON")).put("email", s(rs, "CLI_EML")).put("sumtot", s(rs, "DAD_TOT"))
					.put("datadoc", s(rs, "DAD_DAT")).put("numdoc", rs.getString("DAD_TDC") + " " + rs.getString("DAD_NUM"))
					.put("dcr", "").put("dadrsa", "").put("dadiva", s(rs, "DAD_IVA")).put("dadtti", s(rs, "DAD_TTI"))
					.put("dadcrg", "").put("daddes", "").put("dadhrc", ""));
		}
		ps.close();
		if (cab.length() == 0 && v(p, "pidcli").length() != 0) {
			ps = con.prepareStatement("SELECT CLI_COD, CLI_NOM, CLI_MOR, CLI_CON, CLI_EML FROM cli WHERE CAST(CLI_COD AS CHAR)=? OR CLI_NOM=?");
			ps.setString(1, v(p, "pidcli").trim());
			ps.setString(2, v(p, "pidcli").trim());
			rs = ps.executeQuery();
			while (rs.next()) {
				cab.put(new JSONObject().put("clicod", s(rs, "CLI_COD")).put("nomecli", s(rs, "CLI_NOM")).put("climor", s(rs, "CLI_MOR"))
						.put("clicon", s(rs, "CLI_CON")).put("email", s(rs, "CLI_EML")).put("sumtot", "0.00").put("datadoc", hoje())
						.put("numdoc", "").put("dcr", "").put("dadrsa", "").put("dadiva", "0.00").put("dadtti", "0.00")
						.put("dadcrg", "").put("daddes", "").put("dadhrc", ""));
			}
			ps.close();
		}
		// success3: the header was read (the screens go on only with 1; in device mode they open with pid and pidcli
		// empty and take the clients from the device)
		r.put("success3", 1).put("clientes", cab);
		JSONArray lin = linhas(con, v(p, "pid"), true);
		r.put("success", lin.length() == 0 ? 0 : 1).put("detalhes", lin);
		JSONArray fam = familias(con);
		r.put("success2", fam.length() == 0 ? 0 : 1).put("Familias", fam);
		return r;
	}

	private static JSONArray linhas(Connection con, String chave, boolean comEstado) throws Exception {
		PreparedStatement ps = con.prepareStatement("SELECT LIN_DAD, LIN_CHV, ART_REF, LIN_DCR, LIN_QNT, LIN_PRC, LIN_DSC, LIN_TOT,"
				+ " ESTADO FROM lin WHERE LIN_DAD=? ORDER BY LIN_LIN");
		ps.setString(1, chave);
		ResultSet rs = ps.executeQuery();
		JSONArray a = new JSONArray();
		while (rs.next()) {
			JSONObject o = new JSONObject().put("pid", rs.getString(1)).put("pidlin", rs.getString(2)).put("ref", rs.getString(3))
					.put("dcr", rs.getString(4)).put("qnt", dois(rs.getBigDecimal(5))).put("punit", dois(rs.getBigDecimal(6)))
					.put("dsc", dois(rs.getBigDecimal(7))).put("lintot", dois(rs.getBigDecimal(8)));
			if (comEstado) {
				o.put("estado", rs.getString(9));
			}
			a.put(o);
		}
		ps.close();
		return a;
	}

	// a line; a pid that names no document creates one (series = serie) and is answered as pidnovo
	private JSONObject linhaGuia(Map<String, String> p, Connection con) throws Exception {
		String chave = v(p, "pid");
		if (chave.length() == 0 || !existeDoc(con, chave)) {
			String cli = cliente(con, v(p, "codigocliente"));
			if (cli == null || v(p, "serie").length() == 0) {
				return new JSONObject().put("success", 0).put("message", "Cliente ou série inválidos");
			}
			chave = criaCabecalho(con, null, v(p, "serie"), cli, v(p, "vendedor"), null, "V", null);
		} else if (!docAberto(con, chave)) {
			return new JSONObject().put("success", 0).put("message", "Documento já finalizado");
		}
		if (!novaLinha(p, con, chave, 5)) {
			return new JSONObject().put("success", 0).put("message", "Artigo inexistente");
		}
		return new JSONObject().put("success", 1).put("pidnovo", chave);
	}

	private static boolean novaLinha(Map<String, String> p, Connection con, String chave, int estado) throws Exception {
		PreparedStatement ps = con.prepareStatement("SELECT ART_DCR, ART_CST FROM art WHERE ART_REF=?");
		ps.setString(1, v(p, "codigoartigo"));
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) {
			ps.close();
			return false;
		}
		String dcr = v(p, "nomeartigo").length() != 0 ? v(p, "nomeartigo") : rs.getString(1);
		BigDecimal cst = p.containsKey("custo") ? num(v(p, "custo")) : rs.getBigDecimal(2);
		ps.close();
		BigDecimal iva = num(v(p, "ivatax"));
		BigDecimal prc = num(v(p, "prc"));
		if (v(p, "ivaencomenda").startsWith("S")) {
			prc = prc.divide(BigDecimal.ONE.add(iva.movePointLeft(2)), 3, RoundingMode.HALF_UP);
		}
		criaLinha(con, chave, v(p, "codigoartigo"), dcr, num(v(p, "qnt")), prc, num(v(p, "dsc")), iva, cst, estado);
		totais(con, chave);
		return true;
	}

	// deleting the last line deletes the document (pidnovo "")
	private JSONObject apagaLinhaGuia(Map<String, String> p, Connection con) throws Exception {
		String chave = v(p, "pid");
		if (!docAberto(con, chave)) {
			return new JSONObject().put("success", 0).put("message", "Documento já finalizado");
		}
		int n = apagaLinha(con, chave, v(p, "pidlin"));
		if (n == 0) {
			return new JSONObject().put("success", 0).put("message", "Linha inexistente");
		}
		PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM lin WHERE LIN_DAD=?");
		ps.setString(1, chave);
		ResultSet rs = ps.executeQuery();
		rs.next();
		boolean vazio = rs.getInt(1) == 0;
		ps.close();
		if (vazio) {
			ps = con.prepareStatement("DELETE FROM dad WHERE DAD_CHV=?");
			ps.setString(1, chave);
			ps.executeUpdate();
			ps.close();
		} else {
			totais(con, chave);
		}
		return new JSONObject().put("success", 1).put("pidnovo", vazio ? "" : chave);
	}

	private static int apagaLinha(Connection con, String chave, String linha) throws SQLException {
		PreparedStatement ps = con.prepareStatement("DELETE FROM lin WHERE LIN_DAD=? AND LIN_CHV=?");
		ps.setString(1, chave);
		ps.setString(2, linha);
		int n = ps.executeUpdate();
		ps.close();
		return n;
	}

	// the lines leave the editable state 5 and are marked for the ERP (ESTADO 9)
	private JSONObject finalizaGuia(Map<String, String> p, Connection con) throws Exception {
		PreparedStatement ps = con.prepareStatement("UPDATE lin SET ESTADO=9 WHERE LIN_DAD=? AND ESTADO=5");
		ps.setString(1, v(p, "pid"));
		int n = ps.executeUpdate();
		ps.close();
		return n == 0 ? new JSONObject().put("success", 0).put("message", "Documento inexistente ou já finalizado")
				: new JSONObject().put("success", 1);
	}

	// --- work sheets (folhas de obra): header and lines in dad/lin, header extras in the own database

	private JSONObject detalhesFobra(Map<String, String> p, Connection con) throws Exception {
		JSONArray lin = linhas(con, v(p, "pid"), false);
		JSONArray fam = familias(con);
		JSONArray cli = clientes(con);
		return new JSONObject().put("success", lin.length() == 0 ? 0 : 1).put("detobra", lin)
				.put("success2", fam.length() == 0 ? 0 : 1).put("Familias", fam)
				.put("success3", cli.length() == 0 ? 0 : 1).put("clientes", cli);
	}

	private JSONObject linhaFobra(Map<String, String> p, Connection con) throws Exception {
		String chave = v(p, "pid");
		if (chave.length() == 0) {
			return new JSONObject().put("success", 0).put("message", "Folha de obra em falta");
		}
		if (!existeDoc(con, chave)) {
			String cli = cliente(con, v(p, "codigocliente").length() != 0 ? v(p, "codigocliente") : v(p, "name"));
			if (cli == null || v(p, "serie").length() == 0) {
				return new JSONObject().put("success", 0).put("message", "Cliente ou série inválidos");
			}
			criaCabecalho(con, chave, v(p, "serie"), cli, null, null, "V", null);
		} else if (!docAberto(con, chave)) {
			return new JSONObject().put("success", 0).put("message", "Folha de obra já finalizada");
		}
		if (!novaLinha(p, con, chave, 5)) {
			return new JSONObject().put("success", 0).put("message", "Artigo inexistente");
		}
		return new JSONObject().put("success", 1);
	}

	private JSONObject apagaLinhaFobra(Map<String, String> p, Connection con) throws Exception {
		if (!docAberto(con, v(p, "pid")) || apagaLinha(con, v(p, "pid"), v(p, "pidlin")) == 0) {
			return new JSONObject().put("success", 0).put("message", "Linha inexistente ou folha finalizada");
		}
		totais(con, v(p, "pid"));
		return new JSONObject().put("success", 1);
	}

	private JSONObject editDetalhesFobra(Map<String, String> p, Connection con) throws Exception {
		JSONArray lin = linhas(con, v(p, "pid"), false);
		Statement s = con.createStatement();
		ResultSet rs = s.executeQuery("SELECT VEN_NOM FROM ven ORDER BY VEN_NOM");
		JSONArray tec = new JSONArray();
		while (rs.next()) {
			tec.put(new JSONObject().put("tecnico", rs.getString(1)));
		}
		s.close();
		return new JSONObject().put("success", 1).put("detobra", lin).put("tecnicos", tec).put("Totallinhas", clientes(con));
	}

	private JSONObject cabecalhoFobra(Map<String, String> p, Connection con) throws Exception {
		PreparedStatement ps = con.prepareStatement("SELECT DAD_DAT, DAD_TOT FROM dad WHERE DAD_CHV=?");
		ps.setString(1, v(p, "pid"));
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) {
			ps.close();
			return new JSONObject().put("success", 0).put("message", "Folha de obra inexistente");
		}
		JSONObject o = new JSONObject().put("cabdata", s(rs, "DAD_DAT")).put("cabdadtot", s(rs, "DAD_TOT"));
		ps.close();
		Connection pr = propria();
		try {
			ps = pr.prepareStatement("SELECT * FROM " + BASE_PROPRIA + ".fobra WHERE servidor=? AND base=? AND pid=?");
			ps.setString(1, v(p, "dbserver"));
			ps.setString(2, v(p, "dbdatabase"));
			ps.setString(3, v(p, "pid"));
			rs = ps.executeQuery();
			boolean tem = rs.next();
			for (String c : CAMPOS_FOBRA) {
				if (!c.equals("tecnico")) {
					o.put(c, tem ? rs.getString(c) : "");
				}
			}
			ps.close();
		} finally {
			pr.close();
		}
		return new JSONObject().put("success", 1).put("detobracab", new JSONArray().put(o));
	}

	// an empty pid is a new sheet (main menu): its header is created here, of type TIPO_FOBRA
	private JSONObject atualizaFobra(Map<String, String> p, Connection con) throws Exception {
		String chave = v(p, "pid");
		String cli = cliente(con, v(p, "clicod").length() != 0 ? v(p, "clicod") : v(p, "name"));
		if (cli != null && chave.length() == 0) {
			chave = criaCabecalho(con, null, TIPO_FOBRA, cli, null, null, "V", null);
		}
		if (chave.length() == 0 || cli == null || !existeDoc(con, chave)) {
			return new JSONObject().put("success", 0).put("message", "Folha de obra ou cliente inexistentes");
		}
		PreparedStatement ps = con.prepareStatement("UPDATE dad SET DAD_ENT=?" + (v(p, "cabdata").length() != 0 ? ", DAD_DAT=?" : "")
				+ " WHERE DAD_CHV=?");
		ps.setString(1, cli);
		int i = 2;
		if (v(p, "cabdata").length() != 0) {
			ps.setString(i++, v(p, "cabdata"));
		}
		ps.setString(i, chave);
		ps.executeUpdate();
		ps.close();
		ps = con.prepareStatement("UPDATE lin SET LIN_ENT=? WHERE LIN_DAD=?");
		ps.setString(1, cli);
		ps.setString(2, chave);
		ps.executeUpdate();
		ps.close();
		StringBuilder col = new StringBuilder("servidor, base, pid");
		StringBuilder val = new StringBuilder("?, ?, ?");
		StringBuilder upd = new StringBuilder("pid=pid");
		for (String c : CAMPOS_FOBRA) {
			col.append(", ").append(c);
			val.append(", ?");
			upd.append(", ").append(c).append("=VALUES(").append(c).append(")");
		}
		Connection pr = propria();
		try {
			ps = pr.prepareStatement("INSERT INTO " + BASE_PROPRIA + ".fobra (" + col + ") VALUES (" + val + ") ON DUPLICATE KEY UPDATE " + upd);
			ps.setString(1, v(p, "dbserver"));
			ps.setString(2, v(p, "dbdatabase"));
			ps.setString(3, chave);
			i = 4;
			for (String c : CAMPOS_FOBRA) {
				ps.setString(i++, v(p, c));
			}
			ps.executeUpdate();
			ps.close();
		} finally {
			pr.close();
		}
		return new JSONObject().put("success", 1).put("pid", chave);
	}

	// ------------------------------------------------------------------ REST API

	private static class Recusa extends Exception {
		Recusa(String msg) {
			super(msg);
		}
	}

	/**
	 * api/DocumentoVenda, api/DocumentoStock: header keys transDocument (document type, tdc), transSerial,
	 * clientID, salesmanID, wharehouseID; lines[] itemID (article; else barCode), description, quantity,
	 * price (without VAT), DiscountPercent. Stock moves by the type's TDC_STK ('S' out, 'E' in) in the
	 * warehouse. Reply: TransSerial, TransDocument, TransDocNumber, Entity{OrganizationName, AddressLine1,
	 * PostalCode} (customer; for a stock document the company).
	 */
	private JSONObject documentoRest(JSONObject doc, boolean stock) throws Exception {
		Connection con = DriverManager.getConnection(erpUrl);
		try {
			con.setAutoCommit(false);
			String tipo = doc.optString("transDocument", "").trim();
			String serie = doc.optString("transSerial", "").trim();
			PreparedStatement ps = con.prepareStatement("SELECT TDC_MOV, TDC_STK FROM tdc WHERE TDC_COD=?");
			ps.setString(1, tipo);
			ResultSet rs = ps.executeQuery();
			if (tipo.length() == 0 || !rs.next()) {
				throw new Recusa("O documento '" + tipo + "' não existe");
			}
			String mov = rs.getString(1);
			String stk = rs.getString(2);
			ps.close();
			JSONObject entidade = new JSONObject();
			String cli = doc.optString("clientID", "").trim();
			if (!stock || cli.length() != 0) {
				ps = con.prepareStatement("SELECT CLI_NOM, CLI_MOR, CDP_COD FROM cli WHERE CAST(CLI_COD AS CHAR)=?");
				ps.setString(1, cli);
				rs = ps.executeQuery();
				if (!rs.next()) {
					throw new Recusa("O cliente '" + cli + "' não existe");
				}
			} else {
				ps = con.prepareStatement("SELECT NOME, MORADA, CODPOSTAL FROM emp");
				rs = ps.executeQuery();
				if (!rs.next()) {
					throw new Recusa("Empresa não configurada");
				}
			}
			entidade.put("OrganizationName", rs.getString(1)).put("AddressLine1", rs.getString(2)).put("PostalCode", rs.getString(3));
			ps.close();
			JSONArray linhas = doc.optJSONArray("lines");
			if (linhas == null || linhas.length() == 0) {
				throw new Recusa("Documento sem linhas");
			}
			String tdc = (tipo + serie).length() > 6 ? (tipo + serie).substring(0, 6) : tipo + serie;
			String loja = doc.optString("wharehouseID", "0").trim();
			String chave = criaCabecalho(con, null, tdc, cli, doc.optString("salesmanID", "0").trim(), loja, mov, null);
			for (int i = 0; i < linhas.length(); i++) {
				JSONObject l = linhas.getJSONObject(i);
				String[] art = artigoRest(con, l.optString("itemID", "").trim(), l.optString("barCode", "").trim());
				if (art == null) {
					throw new Recusa("Artigo inexistente na linha " + (i + 1));
				}
				BigDecimal qnt = num(l.optString("quantity", "0"));
				String dcr = l.optString("description", "").trim().length() != 0 ? l.optString("description").trim() : art[1];
				criaLinha(con, chave, art[0], dcr, qnt, num(l.optString("price", "0")), num(l.optString("DiscountPercent", "0")),
						num(art[2]), num(art[3]), 9);
				if (stk.equals("S") || stk.equals("E")) {
					movimentaStock(con, art[0], loja, stk.equals("S") ? qnt.negate() : qnt);
				}
			}
			totais(con, chave);
			ps = con.prepareStatement("SELECT DAD_NUM FROM dad WHERE DAD_CHV=?");
			ps.setString(1, chave);
			rs = ps.executeQuery();
			rs.next();
			String numero = rs.getString(1);
			ps.close();
			con.commit();
			return new JSONObject().put("TransSerial", serie).put("TransDocument", tipo).put("TransDocNumber", numero)
					.put("Entity", entidade);
		} catch (Exception e) {
			con.rollback();
			throw e;
		} finally {
			con.close();
		}
	}

	// {ART_REF, ART_DCR, VAT rate, cost} by reference, else by barcode (ART_CBP or cba)
	private static String[] artigoRest(Connection con, String ref, String cb) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT ART_REF, ART_DCR, COALESCE(IVA_TAX,0), ART_CST FROM art LEFT JOIN iva ON ART_IVA=IVA_COD"
				+ " WHERE ART_REF=? OR (?<>'' AND (ART_CBP=? OR ART_REF=(SELECT ART_REF FROM cba WHERE ART_CBA=? LIMIT 1)))"
				+ " ORDER BY ART_REF=? DESC LIMIT 1");
		ps.setString(1, ref);
		ps.setString(2, cb);
		ps.setString(3, cb);
		ps.setString(4, cb);
		ps.setString(5, ref);
		ResultSet rs = ps.executeQuery();
		String[] a = rs.next() ? new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)} : null;
		ps.close();
		return a;
	}

	private static void movimentaStock(Connection con, String ref, String loja, BigDecimal qnt) throws SQLException {
		PreparedStatement ps = con.prepareStatement("INSERT INTO exs (ART_REF, ART_LOJ, ART_CLI, ART_QNT) VALUES (?,?,0,?)"
				+ " ON DUPLICATE KEY UPDATE ART_QNT=ART_QNT+VALUES(ART_QNT)");
		ps.setString(1, ref);
		ps.setString(2, loja.length() == 0 ? "0" : loja);
		ps.setBigDecimal(3, qnt);
		ps.executeUpdate();
		ps.close();
		ps = con.prepareStatement("UPDATE art SET ART_QNT=ART_QNT+?, ESTADO=9, DTALT=NOW() WHERE ART_REF=?");
		ps.setBigDecimal(1, qnt);
		ps.setString(2, ref);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * api/document (form): linhas "[{ref,qty}, ...]", doc (order type, tdc with TDC_DAD 'ENC'), entidade
	 * (customer code), dataentrega (yyyy-MM-dd). Creates the order in dad/lin at the article price.
	 * Reply Documento2 = 1.
	 */
	private JSONObject documentoEncomenda(Map<String, String> p) throws Exception {
		String tipo = v(p, "doc").trim();
		String data = v(p, "dataentrega").trim();
		if (!data.matches("\\d{4}-\\d{2}-\\d{2}")) {
			throw new Recusa("Data de entrega inválida: " + data);
		}
		Connection con = DriverManager.getConnection(erpUrl);
		try {
			con.setAutoCommit(false);
			PreparedStatement ps = con.prepareStatement("SELECT TDC_MOV FROM tdc WHERE TDC_COD=? AND TDC_DAD='ENC'");
			ps.setString(1, tipo.length() > 2 ? tipo.substring(0, 2) : tipo);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				throw new Recusa("O documento '" + tipo + "' não existe");
			}
			String mov = rs.getString(1);
			ps.close();
			String cli = cliente(con, v(p, "entidade"));
			if (cli == null || !v(p, "entidade").trim().matches("\\d+")) {
				throw new Recusa("O cliente '" + v(p, "entidade") + "' não existe");
			}
			String texto = v(p, "linhas").trim();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\\s*([^,{}]*?)\\s*,\\s*([^,{}]*?)\\s*\\}").matcher(texto);
			String chave = null;
			while (m.find()) {
				String[] art = artigoRest(con, m.group(1), m.group(1));
				if (art == null) {
					throw new Recusa("Artigo inexistente: " + m.group(1));
				}
				if (chave == null) {
					chave = criaCabecalho(con, null, tipo.length() > 6 ? tipo.substring(0, 6) : tipo, cli, null, null, mov, data);
				}
				ps = con.prepareStatement("SELECT ART_VEN FROM art WHERE ART_REF=?");
				ps.setString(1, art[0]);
				rs = ps.executeQuery();
				rs.next();
				BigDecimal prc = rs.getBigDecimal(1);
				ps.close();
				criaLinha(con, chave, art[0], art[1], num(m.group(2)), prc, BigDecimal.ZERO, num(art[2]), num(art[3]), 9);
			}
			if (chave == null) {
				throw new Recusa("Documento sem linhas");
			}
			totais(con, chave);
			con.commit();
			return new JSONObject().put("Documento2", 1);
		} catch (Exception e) {
			con.rollback();
			throw e;
		} finally {
			con.close();
		}
	}

	// ------------------------------------------------------------------ helpers

	private static String v(Map<String, String> p, String k) {
		String x = p.get(k);
		return x == null ? "" : x;
	}

	private static String s(ResultSet rs, String c) throws SQLException {
		String x = rs.getString(c);
		return x == null ? "" : x;
	}

	private static BigDecimal num(String x) throws Recusa {
		if (x == null || x.trim().length() == 0) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(x.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			throw new Recusa("Valor numérico inválido: " + x);
		}
	}

	private static String dois(BigDecimal x) {
		return x == null ? "0.00" : x.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String hoje() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
