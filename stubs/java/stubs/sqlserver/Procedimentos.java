package stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the SQL Server stand-in ({@link SqlServerDriver}): the ERP's stored procedures that return rows
 * and that the app runs with "exec NAME args". H2 runs EXEC only for functions that return one value, so
 * the connections handed to the app pass "exec NAME args" of these procedures on as "CALL NAME(args)".
 * <ul>
 * <li>contaartigos(armazem): the articles of a warehouse to count in the daily inventory, columns Codigo,
 * Descricao, Stock (the ERP stock per store, exs, as the same screen's per-article query reads it).</li>
 * </ul>
 */
public class Procedimentos {

	private static final Pattern EXEC = Pattern.compile("(?is)\\s*exec(?:ute)?\\s+(?:\\[?dbo\\]?\\.)?\\[?(contaartigos)\\]?\\s*(.*?)\\s*;?\\s*");

	static void cria(Statement s) throws SQLException {
		s.execute("CREATE ALIAS IF NOT EXISTS contaartigos FOR \"" + Procedimentos.class.getName() + ".contaartigos\"");
	}

	public static ResultSet contaartigos(Connection con, String armazem) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT exs.ART_REF AS Codigo, art.ART_DCR AS Descricao, exs.ART_QNT AS Stock"
				+ " FROM exs INNER JOIN art ON exs.ART_REF=art.ART_REF WHERE CAST(exs.ART_LOJ AS VARCHAR(10))=? ORDER BY exs.ART_REF");
		ps.setString(1, armazem == null ? "" : armazem.trim());
		return ps.executeQuery();
	}

	static String traduz(String sql) {
		Matcher m = sql == null ? null : EXEC.matcher(sql);
		return m != null && m.matches() ? "CALL " + m.group(1) + "(" + m.group(2) + ")" : sql;
	}

	/** The connection as the app sees it: prepareStatement/prepareCall translate the EXEC above. */
	static Connection liga(final Connection con) {
		return (Connection) Proxy.newProxyInstance(Procedimentos.class.getClassLoader(), new Class<?>[]{Connection.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
						if (args != null && args.length > 0 && args[0] instanceof String
								&& (metodo.getName().equals("prepareStatement") || metodo.getName().equals("prepareCall"))) {
							args[0] = traduz((String) args[0]);
						}
						try {
							return metodo.invoke(con, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
