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
 * The same connection also stands in for jTDS in one more point: every ResultSet that its Statements,
 * PreparedStatements and CallableStatements hand out reports getFetchSize() = 100, jTDS's default fetch
 * size (H2 reports 0), as the app reads it as a "found" count. Nothing else of the result sets changes.
 */
public class Procedimentos {

	/** jTDS's default fetch size, which each of its result sets reports. */
	static final int FETCH_SIZE_JTDS = 100;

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

	/** The connection as the app sees it: prepareStatement/prepareCall translate the EXEC above; statements as jTDS's. */
	static Connection liga(final Connection con) {
		return (Connection) Proxy.newProxyInstance(Procedimentos.class.getClassLoader(), new Class<?>[]{Connection.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
						if (args != null && args.length > 0 && args[0] instanceof String
								&& (metodo.getName().equals("prepareStatement") || metodo.getName().equals("prepareCall"))) {
							args[0] = traduz((String) args[0]);
						}
						Object r = chama(con, metodo, args);
						return r instanceof Statement ? comoJtds(r, metodo.getReturnType()) : r;
					}
				});
	}

	private static Object chama(Object alvo, Method metodo, Object[] args) throws Throwable {
		try {
			return metodo.invoke(alvo, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// A Statement (of the interface the method returns) whose ResultSets report jTDS's fetch size
	private static Object comoJtds(final Object alvo, Class<?> tipo) {
		final Object[] eu = new Object[1];
		eu[0] = Proxy.newProxyInstance(Procedimentos.class.getClassLoader(), new Class<?>[]{tipo}, new InvocationHandler() {
			public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
				Object r = chama(alvo, metodo, args);
				return r instanceof ResultSet ? resultado((ResultSet) r, eu[0]) : r;
			}
		});
		return eu[0];
	}

	private static ResultSet resultado(final ResultSet rs, final Object statement) {
		return (ResultSet) Proxy.newProxyInstance(Procedimentos.class.getClassLoader(), new Class<?>[]{ResultSet.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
				if (metodo.getName().equals("getFetchSize")) {
					return FETCH_SIZE_JTDS;
				}
				if (metodo.getName().equals("getStatement")) {
					return statement;
				}
				return chama(rs, metodo, args);
			}
		});
	}
}
