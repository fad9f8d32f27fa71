package com.daldadex.comgestonline;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.daldadex.comgestonline.gpslogger.GPSApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Sincronização parcial em fundo, lançada pelo AppAutosync (sem ecrã): os artigos, códigos de
 * barras, clientes e fornecedores alterados no ERP desde a última sincronização
 * (LoginActivity.dataact) substituem as linhas do terminal, como a sincronização parcial do
 * SyncActivity. Enquanto corre, MainScreenActivity.runningsync fica "1".
 */
public class SyncErpData extends AsyncTask<String, String, String> {

	// Linhas do ERP com as colunas nomeadas como as do terminal (também usadas pela sincronização do SyncActivity)
	static final String SQL_ART = "SELECT art.ART_REF AS pidart, art.ART_REF AS artcod, ART_DCR AS artdcr, ART_FAM AS artfam, COALESCE(FAM_DCR,'') AS artfamdcr, " +
			"ART_CBP AS artcbp, ART_QNT AS artqnt, ROUND(ART_VEN,2) AS artven, ROUND(ART_VEN,2) AS artsiva, ART_CST AS artcst, ART_PCU AS artpcu, " +
			"ART_IVA AS artiva, COALESCE(IVA_TAX,0) AS artivatax, ART_EMB AS artemb, '0' AS inativo " +
			"FROM art left join fam on ART_FAM=FAM_COD left join iva on ART_IVA=IVA_COD WHERE art_sit<2 ";
	static final String SQL_CBA = "SELECT ART_CBA AS pidcba, ART_REF AS cbaref, ART_QPE AS cbaqpe, CBA_VEN AS cbaven FROM cba WHERE 1=1 ";
	static final String SQL_CLI = "SELECT CLI_COD AS pidcli, CLI_NOM AS name, CLI_NCO AS ncom, CLI_MOR AS morada, CLI_LOC AS localidade, cli.CDP_COD AS codpostal, " +
			"COALESCE(CDP_DCR,'') AS postaldcr, CLI_PAI AS pais, CLI_CON AS nif, CLI_TEL AS telefone, CLI_FAX AS fax, CLI_TLM AS telemovel, " +
			"CLI_EML AS email, CLI_RCO AS contacto, CLI_PRC AS cliprice, CLI_VEN AS cliven, CLI_PAG AS clipag, CLI_PLF AS clipla, " +
			"CLI_BLQ AS cliblk, COALESCE(CLI_OBS,'') AS cliobs, '0' AS inativo FROM cli left join cdp on cli.CDP_COD=cdp.CDP_COD WHERE CLI_PDA=0 ";
	static final String SQL_FOR = "SELECT FOR_COD AS pidfor, FOR_NOM AS name, FOR_NCO AS ncom, FOR_MOR AS morada, FOR_LOC AS localidade, tfo.CDP_COD AS codpostal, " +
			"COALESCE(CDP_DCR,'') AS postaldcr, FOR_PAI AS pais, FOR_CON AS nif, FOR_TEL AS telefone, FOR_FAX AS fax, FOR_TLM AS telemovel, " +
			"FOR_EML AS email, FOR_RCO AS contacto, '0' AS inativo FROM tfo left join cdp on tfo.CDP_COD=cdp.CDP_COD WHERE 1=1 ";

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	int registos = 0;

	public SyncErpData() {
	}

	@Override
	protected String doInBackground(String... args) {
		Context context = GPSApplication.getInstance() != null ? GPSApplication.getInstance() : AppStatus.context;
		if (context == null || !MainScreenActivity.runningsync.startsWith("0")) {
			return "";
		}
		if (!(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") || LoginActivity.dbconnector.startsWith("3bcsql"))) {
			return "";
		}
		MainScreenActivity.runningsync = "1";
		String inicio = datah.format(new Date());
		String resultado;
		Connection con = new SqlConnectionClass().CONN();
		if (con == null) {
			LogtoFile.add(inicio + " : Sincronização Automatica : Erro ao ligar ao SQL server");
			MainScreenActivity.runningsync = "0";
			return "";
		}
		DatabaseHandler db = DatabaseHandler.getInstance(context);
		SQLiteDatabase database = db.getWritableDatabase();
		boolean ok = false;
		try {
			database.beginTransaction();
			registos += Copia(con, database, "tabart", "pidart", SQL_ART, "art.DTALT", true);
			registos += Copia(con, database, "tabcba", "pidcba", SQL_CBA, "cba.DTALT", true);
			registos += Copia(con, database, "tabcli", "pidcli", SQL_CLI, "cli.DTALT", true);
			registos += Copia(con, database, "tabfor", "pidfor", SQL_FOR, "tfo.DTALT", true);
			database.setTransactionSuccessful();
			ok = true;
			resultado = registos + " registos sincronizados.";
		} catch (Exception e) {
			e.printStackTrace();
			resultado = "Erro na Sincronização: " + e.getMessage();
		} finally {
			database.endTransaction();
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ok) {
			// Contagem e data que o AppAutosync compara com o ERP
			HashMap<String, String> contagem = db.databasestatus();
			if (contagem.size() != 0 && contagem.get("conta") != null) {
				LoginActivity.contaregbd = contagem.get("conta");
			}
			LoginActivity.dataact = inicio;
			SharedPref.savePref(context);
		}
		LogtoFile.add(datah.format(new Date()) + " : Sincronização Automatica : " + resultado);
		MainScreenActivity.runningsync = "0";
		return resultado;
	}

	/**
	 * Corre sql no ERP e insere cada linha na tabela local com o perfil actual; devolve as linhas copiadas.
	 * Total: apaga antes todas as linhas do perfil. Parcial: junta ao sql "and <dtalt> >= LoginActivity.dataact"
	 * e substitui só as linhas que vêm de novo (mesma chave). Serve o SyncErpData e o SyncActivity.
	 */
	static int Copia(Connection con, SQLiteDatabase database, String tabela, String chave, String sql, String dtalt, boolean parcial) throws Exception {
		if (!parcial) {
			database.delete(tabela, "dbprofile =?", new String[]{LoginActivity.dbprofile});
		} else {
			sql += " and " + dtalt + ">=? ";
		}
		Log.e("Query", sql);
		PreparedStatement ps = con.prepareStatement(sql);
		if (parcial) {
			ps.setString(1, LoginActivity.dataact);
		}
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		int copiados = 0;
		while (rs.next()) {
			ContentValues values = new ContentValues();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String valor = rs.getString(i);
				values.put(md.getColumnLabel(i), valor == null ? "" : valor.trim());
			}
			values.put("dbprofile", LoginActivity.dbprofile);
			if (parcial) {
				database.delete(tabela, chave + "=? and dbprofile =?", new String[]{values.getAsString(chave), LoginActivity.dbprofile});
			}
			database.insert(tabela, null, values);
			copiados++;
		}
		rs.close();
		ps.close();
		return copiados;
	}
}
