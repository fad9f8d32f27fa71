package stubs.sqlserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Part of the SQL Server stand-in ({@link SqlServerDriver}): the T-SQL functions that the app's SQL
 * calls and that H2 (MSSQLServer mode) lacks, defined in each new database as H2 aliases:
 * the built-ins IIF, STR and ISNUMERIC, and the ERP's own article lookups dbo.Busca_Artigo and
 * dbo.Busca_Artigo_EXS (reference or barcode of table cba, as the app's inline SQL does it:
 * "ART_REF=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=?)").
 */
public class Funcoes {

	static void cria(Statement s) throws SQLException {
		String c = Funcoes.class.getName();
		s.execute("CREATE ALIAS IF NOT EXISTS IIF FOR \"" + c + ".iif\"");
		s.execute("CREATE ALIAS IF NOT EXISTS STR FOR \"" + c + ".str\"");
		s.execute("CREATE ALIAS IF NOT EXISTS ISNUMERIC FOR \"" + c + ".isnumeric\"");
		s.execute("CREATE ALIAS IF NOT EXISTS dbo.Busca_Artigo FOR \"" + c + ".buscaArtigo\"");
		s.execute("CREATE ALIAS IF NOT EXISTS dbo.Busca_Artigo_EXS FOR \"" + c + ".buscaArtigo\"");
	}

	public static String iif(Boolean condicao, String sim, String nao) {
		return condicao != null && condicao ? sim : nao;
	}

	// STR(number, length): no decimals
	public static String str(BigDecimal numero, Integer comprimento) {
		return str(numero, comprimento, 0);
	}

	// STR(number, length, decimals): right-aligned in length characters, "**" when it does not fit
	public static String str(BigDecimal numero, Integer comprimento, Integer decimais) {
		if (numero == null) {
			return null;
		}
		int tam = comprimento == null ? 10 : comprimento;
		int dec = decimais == null ? 0 : decimais;
		String txt = numero.setScale(dec, RoundingMode.HALF_UP).toPlainString();
		if (txt.length() > tam) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tam; i++) {
				sb.append('*');
			}
			return sb.toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = txt.length(); i < tam; i++) {
			sb.append(' ');
		}
		return sb.append(txt).toString();
	}

	public static int isnumeric(String valor) {
		if (valor == null) {
			return 0;
		}
		try {
			new BigDecimal(valor.trim());
			return 1;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String buscaArtigo(Connection con, String codigo) throws SQLException {
		if (codigo == null) {
			return null;
		}
		PreparedStatement ps = con.prepareStatement(
				"SELECT ART_REF FROM art WHERE ART_REF=? UNION ALL SELECT ART_REF FROM cba WHERE ART_CBA=?");
		ps.setString(1, codigo);
		ps.setString(2, codigo);
		ResultSet rs = ps.executeQuery();
		String ref = rs.next() ? rs.getString(1) : null;
		rs.close();
		ps.close();
		return ref;
	}
}
