package stubs.sqlserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Stand-in for Microsoft SQL Server, the ERP database of the connectors 3bcsql, sage, phc, eticadata
 * and primavera (reached by SqlConnectionClass through jTDS). A JDBC driver, registered beside jTDS,
 * that takes the app's "jdbc:jtds:sqlserver://HOST[:PORT][/DB];databaseName=DB;user=U;password=P;"
 * URL when HOST is this machine (127.0.0.1 / localhost) and hands the connection on to an in-memory H2
 * database in its MSSQLServer mode, one per database name, shared by every connection of the run.
 * Text compares as SQL Server's default collation (case-insensitive, accent-sensitive): the H2 database
 * gets collation ENGLISH STRENGTH SECONDARY (H2's IGNORECASE mode is not used: its VARCHAR_IGNORECASE
 * columns make a derived table whose query compares a column with '' fail to parse), and ignoring trailing blanks
 * (text columns are CHAR, kept without trailing blanks: see the static block).
 * A new database gets the tables of stubs/sqlserver/schema.sql (resource) in schema dbo and the T-SQL
 * functions of {@link Funcoes} and the stored procedures of {@link Procedimentos} (the only SQL that is
 * rewritten: their "exec NAME args" becomes a CALL; and, as jTDS's, its result sets report getFetchSize() = 100,
 * see {@link Procedimentos}). Otherwise the SQL is passed on as the app wrote it: what H2 cannot run fails
 * with an SQLException, as a server that rejects it would.
 *
 * Start: the service file META-INF/services/java.sql.Driver registers it when DriverManager loads
 * drivers; {@link #register()} registers it explicitly (needed where the app runs in another class
 * loader, e.g. Robolectric: call it from the test). {@link #listen(int)} opens a TCP port that accepts
 * and closes connections, so the app's reachability check (AppStatus.isServerAvailable, port of
 * dbserver "127.0.0.1:PORT") finds the server up, and jTDS, if tried first, fails at once on it.
 */
public class SqlServerDriver implements Driver {

	private static final String PREFIXO = "jdbc:jtds:sqlserver://";
	private static final Set<String> criadas = new HashSet<String>();
	private static SqlServerDriver registado;
	private static ServerSocket porta;
	private static Thread aceita;

	static {
		// SQL Server ignores trailing blanks when it compares strings ('AB' = 'AB   '). H2 does so for CHAR values, and
		// with NEVER padding (as its MySQL mode) it keeps them without the trailing blanks, as a varchar holds them:
		// the text columns of the schema are CHAR, so that every comparison with a column ignores trailing blanks.
		org.h2.engine.Mode.getInstance("MSSQLServer").charPadding = org.h2.engine.Mode.CharPadding.NEVER;
		register();
	}

	public static synchronized void register() {
		if (registado != null) {
			return;
		}
		try {
			registado = new SqlServerDriver();
			DriverManager.registerDriver(registado);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens 127.0.0.1:port; every connection made to it is accepted and closed at once. */
	public static synchronized void listen(int port) throws IOException {
		stopListening();
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new java.net.InetSocketAddress("127.0.0.1", port));
		porta = ss;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						Socket s = ss.accept();
						s.close();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "sqlserver-stand-in-port");
		t.setDaemon(true);
		t.start();
		aceita = t;
	}

	public static synchronized void stopListening() {
		if (porta != null) {
			try {
				porta.close();
				aceita.join(2000); // the port is free only once the blocked accept() has returned
			} catch (IOException | InterruptedException e) {
				// already closed
			}
			porta = null;
		}
	}

	/** Drops every database made so far (for tests that want a fresh server). */
	public static synchronized void reset() throws SQLException {
		for (String nome : criadas) {
			Connection c = new org.h2.Driver().connect(h2Url(nome), new Properties());
			if (c != null) {
				Statement s = c.createStatement();
				s.execute("SHUTDOWN");
				c.close();
			}
		}
		criadas.clear();
	}

	public boolean acceptsURL(String url) {
		if (url == null || !url.toLowerCase(Locale.ROOT).startsWith(PREFIXO)) {
			return false;
		}
		String host = servidor(url);
		int fim = host.length();
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if (c == ':' || c == '\\') {
				fim = i;
				break;
			}
		}
		host = host.substring(0, fim).toLowerCase(Locale.ROOT);
		return host.equals("127.0.0.1") || host.equals("localhost");
	}

	// "HOST[:PORT][\INSTANCE]" between the prefix and the first '/' or ';'
	private static String servidor(String url) {
		String resto = url.substring(PREFIXO.length());
		int fim = resto.length();
		for (int i = 0; i < resto.length(); i++) {
			char c = resto.charAt(i);
			if (c == '/' || c == ';') {
				fim = i;
				break;
			}
		}
		return resto.substring(0, fim);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String resto = url.substring(PREFIXO.length());
		String base = "";
		Properties props = new Properties();
		if (info != null) {
			props.putAll(info);
		}
		String[] partes = resto.split(";");
		int barra = partes[0].indexOf('/');
		if (barra >= 0) {
			base = partes[0].substring(barra + 1);
		}
		for (int i = 1; i < partes.length; i++) {
			int igual = partes[i].indexOf('=');
			if (igual <= 0) {
				continue;
			}
			String chave = partes[i].substring(0, igual).trim().toLowerCase(Locale.ROOT);
			String valor = partes[i].substring(igual + 1);
			if (chave.equals("databasename")) {
				base = valor;
			} else if (chave.equals("user")) {
				props.setProperty("user", valor);
			} else if (chave.equals("password")) {
				props.setProperty("password", valor);
			}
		}
		if (base.trim().length() == 0) {
			base = "master";
		}
		if (!props.containsKey("user")) {
			props.setProperty("user", "");
		}
		if (!props.containsKey("password")) {
			props.setProperty("password", "");
		}
		String nome = base.trim().toLowerCase(Locale.ROOT);
		// The first connection to a database creates it with that login (as H2 does); a later
		// connection with another user or password is refused, like a failed SQL Server login.
		Connection con = new org.h2.Driver().connect(h2Url(nome), props);
		synchronized (SqlServerDriver.class) {
			if (!criadas.contains(nome)) {
				cria(con);
				criadas.add(nome);
			}
		}
		Statement s = con.createStatement();
		s.execute("SET SCHEMA dbo");
		s.close();
		return Procedimentos.liga(con);
	}

	private static String h2Url(String nome) {
		return "jdbc:h2:mem:" + nome + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
	}

	private static void cria(Connection con) throws SQLException {
		Statement s = con.createStatement();
		s.execute("SET COLLATION ENGLISH STRENGTH SECONDARY");
		s.execute("CREATE SCHEMA IF NOT EXISTS dbo");
		s.execute("SET SCHEMA dbo");
		for (String sql : leSchema()) {
			s.execute(sql);
		}
		Funcoes.cria(s);
		Procedimentos.cria(s);
		s.close();
	}

	// The statements of the schema resource, split at ';' ending a line; "--" lines are comments
	private static java.util.List<String> leSchema() throws SQLException {
		java.util.List<String> lista = new java.util.ArrayList<String>();
		InputStream in = SqlServerDriver.class.getResourceAsStream("/stubs/sqlserver/schema.sql");
		if (in == null) {
			throw new SQLException("stubs/sqlserver/schema.sql not on the classpath");
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String linha;
			while ((linha = r.readLine()) != null) {
				if (linha.trim().startsWith("--")) {
					continue;
				}
				sb.append(linha).append('\n');
				if (linha.trim().endsWith(";")) {
					String sql = sb.toString().trim();
					lista.add(sql.substring(0, sql.length() - 1));
					sb.setLength(0);
				}
			}
			r.close();
		} catch (IOException e) {
			throw new SQLException(e);
		}
		return lista;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
