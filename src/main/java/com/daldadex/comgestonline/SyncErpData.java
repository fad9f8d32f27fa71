package com.daldadex.comgestonline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.daldadex.comgestonline.gpslogger.GPSApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Sincronização do terminal com o ERP, comum ao SyncActivity (manual) e à sincronização parcial em fundo lançada
 * pelo AppAutosync (sem ecrã): primeiro envia as encomendas (tabenc) e orçamentos (taborc) em estado 9 como
 * documentos dad/lin, depois copia do ERP as tabelas que os ecrãs do terminal lêem (TABELAS). Na parcial, os
 * artigos, códigos de barras, clientes e fornecedores alterados desde a última sincronização
 * (LoginActivity.dataact) substituem as linhas do terminal; as outras tabelas vêm sempre inteiras.
 * Enquanto corre, MainScreenActivity.runningsync fica "1".
 */
public class SyncErpData extends AsyncTask<String, String, String> {

	// Preços com e sem IVA como a consulta do artigo do 3bcmysql (SqlHandler): com ivaempresa "S" o preço do ERP inclui o IVA
	private static final String TAXA = "(1+FLOOR(COALESCE(IVA_TAX,0))/100)";

	private static String civa(String preco, boolean ivaIncluido) {
		return "ROUND(" + preco + (ivaIncluido ? "" : "*" + TAXA) + ",2)";
	}

	private static String siva(String preco, boolean ivaIncluido) {
		return "ROUND(" + preco + (ivaIncluido ? "/" + TAXA : "") + ",2)";
	}

	// Linhas do ERP com as colunas nomeadas como as do terminal. Valores que os ecrãs lêem como números e que o ERP
	// não tem (descontos do cliente e do artigo, desconto máximo) vêm a '0'; o stock inteiro (Integer.parseInt no POS).
	static final String SQL_CBA = "SELECT ART_CBA AS pidcba, ART_REF AS cbaref, ART_QPE AS cbaqpe, CBA_VEN AS cbaven FROM cba WHERE 1=1 ";
	static final String SQL_CLI = "SELECT CLI_COD AS pidcli, CLI_NOM AS name, CLI_NCO AS ncom, CLI_MOR AS morada, CLI_LOC AS localidade, cli.CDP_COD AS codpostal, " +
			"COALESCE(CDP_DCR,'') AS postaldcr, CLI_PAI AS pais, CLI_CON AS nif, CLI_TEL AS telefone, CLI_FAX AS fax, CLI_TLM AS telemovel, " +
			"CLI_EML AS email, CLI_RCO AS contacto, COALESCE(NULLIF(CLI_PRC,''),'0') AS cliprice, CLI_VEN AS cliven, " +
			"COALESCE(NULLIF(CLI_PAG,''),'0') AS clipag, CLI_PLF AS clipla, CLI_BLD AS clidia, '0' AS clidsc, '0' AS clires, " +
			"CLI_BLQ AS cliblk, COALESCE(CLI_OBS,'') AS cliobs, '0' AS inativo FROM cli left join cdp on cli.CDP_COD=cdp.CDP_COD WHERE CLI_PDA=0 ";
	static final String SQL_FOR = "SELECT FOR_COD AS pidfor, FOR_NOM AS name, FOR_NCO AS ncom, FOR_MOR AS morada, FOR_LOC AS localidade, tfo.CDP_COD AS codpostal, " +
			"COALESCE(CDP_DCR,'') AS postaldcr, FOR_PAI AS pais, FOR_CON AS nif, FOR_TEL AS telefone, FOR_FAX AS fax, FOR_TLM AS telemovel, " +
			"FOR_EML AS email, FOR_RCO AS contacto, '0' AS inativo FROM tfo left join cdp on tfo.CDP_COD=cdp.CDP_COD WHERE 1=1 ";
	// Pendentes: sempre inteiros, um pagamento altera-os sem DTALT; o documento pela sua chave (DAD_CHV), que a lista mostra e abre como a do ERP
	static final String SQL_PEN = "SELECT DAD_ENT AS penent, CASE WHEN DAD_MOV='V' THEN 'C' ELSE 'F' END AS pentent, DAD_DAT AS pendata, " +
			"SUBSTRING(DAD_TDC,1,2) AS pentdoc, DAD_CHV AS pendoc, DAD_TOT AS pentot, DAD_PGO AS penpago, DAD_TOT-DAD_PGO AS penpend, " +
			"'0' AS penrec, DAD_DAT AS penvnc FROM dad,tdc WHERE DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD " +
			"AND TDC_DAD='DAD' AND (DAD_MOV='V' OR DAD_MOV='C') AND dad_ven>=0";
	// Cardex como o lê SqlHandler.getCardex (3bcmysql), que mostra "?" na quantidade
	static final String SQL_CDX = "SELECT ART_REF AS ppfref, RFO_FOR AS ppffor, COALESCE(RFO_DTC,'1900-01-01') AS ppfdat, RFO_NOM AS ppfnom, " +
			"ROUND(RFO_CST,2) AS ppfcst, ROUND(RFO_DSC,1) AS ppfdsc, ROUND(RFO_CSL,2) AS ppfcls, '?' AS ppfqnt FROM rfo WHERE RFO_ACT=0";
	// Orçamentos do ERP: os documentos do tipo da série dos orçamentos do perfil (dbcodorc), linha a linha
	static final String SQL_ORC = "SELECT DAD_TDC AS encser, DAD_TDC AS serie, DAD_NUM AS encnum, LIN_LIN AS enclin, lin.ART_REF AS encref, " +
			"LIN_DCR AS encnome, LIN_QNT AS encqnt, ROUND(LIN_PRC*(1+LIN_IVA/100),2) AS encpciva, ROUND(LIN_PRC,2) AS encpsiva, " +
			"LIN_DSC AS encdesc, '0' AS encds0, '0' AS encds1, '0' AS encds2, ROUND(LIN_TOT*(1+LIN_IVA/100),2) AS enctotal, " +
			"ROUND(LIN_TOT,2) AS encbase, ROUND(LIN_TOT*LIN_IVA/100,2) AS enciva, LIN_IVA AS enctaxiva, COALESCE(ART_IVA,'') AS enccodiva, " +
			"DAD_ENT AS encclicod, COALESCE(CLI_NOM,'') AS encclinom, DAD_DAT AS encdata, LIN_CST AS enccst, '0' AS encestado, '0' AS encfil " +
			"FROM dad join lin on LIN_DAD=DAD_CHV left join cli on DAD_ENT=CLI_COD left join art on lin.ART_REF=art.ART_REF " +
			"WHERE DAD_MOV='V' AND SUBSTRING(DAD_TDC,1,2)=SUBSTRING(?,1,2)";

	/** O que a sincronização copia: mensagem, tabela do terminal, chave, consulta no ERP (a dos artigos: artigos()), coluna DTALT da
	 * parcial ("" = sempre inteira). */
	static final String[][] TABELAS = {
			{"Familias", "tabfam", "", "SELECT FAM_COD AS pidfam, FAM_DCR AS namefam, '1' AS active FROM fam", ""},
			{"Artigos", "tabart", "pidart", "", "art.DTALT"},
			{"Códigos de Barras", "tabcba", "pidcba", SQL_CBA, "cba.DTALT"},
			{"Clientes", "tabcli", "pidcli", SQL_CLI, "cli.DTALT"},
			{"Fornecedores", "tabfor", "pidfor", SQL_FOR, "tfo.DTALT"},
			{"Pendentes", "tabpen", "", SQL_PEN, ""},
			{"Cardex", "tabcdx", "", SQL_CDX, ""},
			{"Tipos de Pagamento", "tabpag", "", "SELECT PAG_COD AS pidpag, PAG_DCR AS namepag, '0' AS pagtip FROM pag", ""},
			{"Orçamentos", "taborc", "", SQL_ORC, ""}};

	/** Os artigos, com os preços na forma do IVA da empresa (ivaempresa), como a consulta do artigo escolhe a sua; sem embalagem
	 * (ART_EMB 0) vão com embalagem 1, e a foto (artfoto) tem o nome do código do artigo. */
	static String artigos(boolean ivaIncluido) {
		StringBuilder s = new StringBuilder("SELECT art.ART_REF AS pidart, art.ART_REF AS artcod, ART_DCR AS artdcr, ART_FAM AS artfam, " +
				"COALESCE(FAM_DCR,'') AS artfamdcr, COALESCE(ART_OBS,'') AS artobs, ART_CBP AS artcbp, FLOOR(ART_QNT+0.5) AS artqnt, " +
				civa("ART_VEN", ivaIncluido) + " AS artven, " + siva("ART_VEN", ivaIncluido) + " AS artsiva, ART_CST AS artcst, " +
				"ROUND(ART_CSF,3) AS artpcu, ART_IVA AS artiva, ART_IVA AS artivacod, COALESCE(IVA_TAX,0) AS artivatax, " +
				"CASE WHEN ART_EMB>0 THEN ART_EMB ELSE 1 END AS artemb, art.ART_REF AS artfoto, " +
				"'0' AS artdsc, '0' AS maxdsc, '0' AS artlot, '0' AS artser, '0' AS arttam");
		// Linhas de preço 1 a 15: prc.PRC_PRC da linha (loja 0, a que o projeto escreve), '0' quando não há (a grelha compara o texto com 0)
		for (int i = 1; i <= 15; i++) {
			String p = "COALESCE((SELECT PRC_PRC FROM prc WHERE prc.ART_REF=art.ART_REF AND PRC_LIN=" + i + " AND PRC_LOJ=0),0)";
			s.append(", COALESCE(NULLIF(").append(civa(p, ivaIncluido)).append(",0),'0') AS artprc").append(i).append("civa, COALESCE(NULLIF(")
					.append(siva(p, ivaIncluido)).append(",0),'0') AS artprc").append(i).append("siva, '0' AS artdsc").append(i);
		}
		return s.append(", '0' AS inativo FROM art left join fam on ART_FAM=FAM_COD left join iva on ART_IVA=IVA_COD WHERE art_sit<2 ").toString();
	}

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	int registos = 0;
	int enviados = 0;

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
		boolean ok = false;
		try {
			corre(con, db.getWritableDatabase(), true);
			ok = true;
			resultado = registos + " registos sincronizados.";
		} catch (Exception e) {
			e.printStackTrace();
			resultado = "Erro na Sincronização: " + e.getMessage();
		}
		if (ok) {
			fim(context, db, inicio);
		}
		LogtoFile.add(datah.format(new Date()) + " : Sincronização Automatica : " + resultado);
		MainScreenActivity.runningsync = "0";
		return resultado;
	}

	/**
	 * Envia as encomendas e orçamentos por enviar e copia as TABELAS; conta os documentos enviados e as linhas recebidas.
	 * Só o 3bcmysql (3bc.pt) guarda as encomendas em dad/lin: no 3bcsql ficam por enviar, e os orçamentos do terminal
	 * não são substituídos pelos do ERP.
	 */
	void sincroniza(Connection con, SQLiteDatabase database, boolean parcial) throws Exception {
		boolean envia = LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql");
		if (envia) {
			passo("Enviando Encomendas");
			enviados = Envia(con, database, "tabenc");
			passo("Enviando Orçamentos");
			enviados += Envia(con, database, "taborc");
		}
		for (String[] t : TABELAS) {
			if (t[1].equals("taborc") && !envia) continue;
			passo("Recebendo " + t[0]);
			String sql = t[1].equals("tabart") ? artigos(LoginActivity.ivaempresa.startsWith("S")) : t[3];
			registos += Copia(con, database, t[1], t[2], sql, t[4], parcial && t[4].length() > 0,
					t[1].equals("taborc") ? new String[]{LoginActivity.dbcodorc} : new String[0]);
		}
	}

	/** sincroniza() numa transação do terminal: cada documento enviado ao ERP fica logo marcado, o resto só fica se tudo correr;
	 * fecha depois a ligação ao ERP. */
	void corre(Connection con, SQLiteDatabase database, boolean parcial) throws Exception {
		try {
			database.beginTransaction();
			sincroniza(con, database, parcial);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Mostra o passo em curso (o SyncActivity mostra-o no diálogo de progresso). */
	void passo(String mensagem) {
		publishProgress(mensagem);
	}

	/** Depois de uma sincronização sem erro: a contagem e a data que o AppAutosync compara com o ERP. */
	static void fim(Context context, DatabaseHandler db, String inicio) {
		HashMap<String, String> contagem = db.databasestatus();
		if (contagem.size() != 0 && contagem.get("conta") != null) {
			LoginActivity.contaregbd = contagem.get("conta");
		}
		LoginActivity.dataact = inicio;
		// O LoginActivity lê a data da última sincronização do perfil do terminal ao arrancar
		db.getWritableDatabase().execSQL("UPDATE login SET dataact=? WHERE dbprofile=?", new Object[]{inicio, LoginActivity.dbprofile});
		SharedPref.savePref(context);
	}

	/**
	 * Corre sql no ERP (com os valores dados) e insere cada linha na tabela local com o perfil actual; devolve as
	 * linhas copiadas. Total: apaga antes todas as linhas do perfil. Parcial: junta ao sql "and <dtalt> >=
	 * LoginActivity.dataact" e substitui só as linhas que vêm de novo (mesma chave).
	 */
	static int Copia(Connection con, SQLiteDatabase database, String tabela, String chave, String sql, String dtalt, boolean parcial,
			String... valores) throws Exception {
		if (!parcial) {
			database.delete(tabela, "dbprofile =?", new String[]{LoginActivity.dbprofile});
		} else {
			sql += " and " + dtalt + ">=? ";
		}
		Log.e("Query", sql);
		PreparedStatement ps = prepara(con, sql, valores);
		if (parcial) {
			ps.setString(valores.length + 1, LoginActivity.dataact);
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

	/**
	 * Envia ao ERP os documentos do perfil em estado 9 da tabela (tabenc: encomendas, taborc: orçamentos; o carrinho
	 * do POS, número 0, fica) como documentos dad/lin na forma em que as consultas do 3bcmysql os lêem: o tipo e a
	 * série são os da série com que o documento foi feito (encser, p.ex. EN0007), o número o do terminal. O documento do
	 * ERP com o mesmo tipo, número, cliente e data é este (um orçamento vindo do ERP ou um documento já enviado, submetido
	 * de novo): fica com a sua chave e o que o terminal não tem (loja, vendedor) e toma o total e as linhas do terminal. Um
	 * número que o ERP tem para outro documento não se usa: o documento toma o seguinte acima do maior do tipo no ERP e da
	 * série no terminal, e a cópia do terminal passa a tê-lo. Marca-os enviados ("0"); devolve quantos.
	 */
	static int Envia(Connection con, SQLiteDatabase database, String tabela) throws Exception {
		ArrayList<String[]> docs = new ArrayList<>();
		Cursor c = database.rawQuery("SELECT serie, encser, encnum, encclicod, encdata, sum(encbase)+sum(enciva), sum(enciva) FROM " + tabela +
				" WHERE dbprofile=? and encestado='9' and encnum<>'0' GROUP BY serie, encser, encnum", new String[]{LoginActivity.dbprofile});
		while (c.moveToNext()) {
			docs.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)});
		}
		c.close();
		con.setAutoCommit(false);
		for (String[] d : docs) {
			String[] doc = {LoginActivity.dbprofile, d[0], d[1], d[2]};
			// O documento do ERP com este tipo e número: a sua chave se for este (mesmo cliente e data), '' se for outro, null se não há
			String chave = valor(con, "SELECT CASE WHEN DAD_ENT=? AND DAD_DAT=? THEN DAD_CHV ELSE '' END FROM dad WHERE DAD_TDC=? AND DAD_NUM=?",
					d[3], d[4], d[1], d[2]);
			if (chave != null && chave.length() > 0) {
				executa(con, "DELETE FROM lin WHERE LIN_DAD=?", chave);
				executa(con, "UPDATE dad SET DAD_TOT=?,DAD_IVA=? WHERE DAD_CHV=?", d[5], d[6], chave);
			} else {
				if (chave != null) {
					// O número é de outro: o seguinte acima do maior do tipo no ERP e da série no terminal, livre nos dois
					long erp = Long.parseLong(valor(con, "SELECT MAX(DAD_NUM) FROM dad WHERE DAD_TDC=?", d[1]));
					long terminal = DatabaseUtils.longForQuery(database, "SELECT MAX(CAST(encnum AS INTEGER)) FROM " + tabela +
							" WHERE dbprofile=? and serie=? and encser=?", new String[]{doc[0], d[0], d[1]});
					String n = String.valueOf(Math.max(erp, terminal) + 1);
					database.execSQL("UPDATE " + tabela + " SET encnum=? WHERE dbprofile=? and serie=? and encser=? and encnum=?",
							new Object[]{n, doc[0], d[0], d[1], d[2]});
					d[2] = doc[3] = n;
				}
				chave = d[1] + "/" + d[2];
				executa(con, "INSERT INTO dad (DAD_CHV,DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_LOJ,DAD_VEN,DAD_MOV,DAD_TOT,DAD_IVA) VALUES (?,?,?,?,?,?,?,'V',?,?)",
						chave, d[1], d[2], d[3], d[4], LoginActivity.loja, LoginActivity.dbvendedor, d[5], d[6]);
			}
			Cursor l = database.rawQuery("SELECT enclin, encref, encnome, encqnt, encpsiva, encdesc, encbase, enctaxiva, enccst FROM " + tabela +
					" WHERE dbprofile=? and serie=? and encser=? and encnum=? ORDER BY cast(enclin as integer)", doc);
			try {
				while (l.moveToNext()) {
					executa(con, "INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_LIN,LIN_MOV,LIN_ENT,LIN_DAT,ART_REF,LIN_DCR,LIN_QNT,LIN_PRC," +
									"LIN_DSC,LIN_TOT,LIN_IVA,LIN_CST) VALUES (?,?,?,?,?,'V',?,?,?,?,?,?,?,?,?,?)", chave + "/" + l.getString(0), chave, d[1], d[2],
							l.getString(0), d[3], d[4], l.getString(1), l.getString(2), l.getString(3), l.getString(4), l.getString(5), l.getString(6),
							l.getString(7), l.getString(8));
				}
			} finally {
				l.close();
			}
			con.commit();
			database.execSQL("UPDATE " + tabela + " SET encestado='0' WHERE dbprofile=? and serie=? and encser=? and encnum=?", doc);
			// O documento já está no ERP: o número e a marca de enviado ficam no terminal mesmo que o resto falhe
			if (database.inTransaction()) {
				database.setTransactionSuccessful();
				database.endTransaction();
				database.beginTransaction();
			}
		}
		con.setAutoCommit(true);
		return docs.size();
	}

	private static void executa(Connection con, String sql, String... valores) throws Exception {
		PreparedStatement ps = prepara(con, sql, valores);
		ps.executeUpdate();
		ps.close();
	}

	/** A primeira coluna da primeira linha do sql no ERP; null se não há linhas. */
	private static String valor(Connection con, String sql, String... valores) throws Exception {
		PreparedStatement ps = prepara(con, sql, valores);
		ResultSet rs = ps.executeQuery();
		String v = rs.next() ? rs.getString(1) : null;
		rs.close();
		ps.close();
		return v;
	}

	private static PreparedStatement prepara(Connection con, String sql, String... valores) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < valores.length; i++) {
			ps.setString(i + 1, valores[i]);
		}
		return ps;
	}
}
