/*
 * Keeps the app's local SQLite store: it builds every table from the TABELAS definitions and
 * serves the screens through one shared helper instance. Almost every read runs the SQL the caller
 * placed in the static myquery just before the call, and returns rows as string maps, lists of
 * strings or open cursors. Writes filter caller maps down to real table columns before inserting
 * or updating. Rows are scoped by profile, sometimes the active one from LoginActivity.dbprofile
 * and sometimes one passed in myquery. Some reads also fill the static text buffers used to mail
 * or print documents and pending balances.
 */
package com.daldadex.comgestonline;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base de dados local do dispositivo (SQLite).
 *
 * Os ecrãs passam o SQL pelo campo estático myquery, atribuído imediatamente antes de cada chamada:
 * um SELECT completo (get*, max, getField, cursores), só a condição WHERE (getTag*) ou o perfil
 * (update* que filtram por dbprofile). Os getters de uma linha devolvem um mapa vazio quando não há
 * resultado, os de listas uma lista vazia; valores NULL chegam como "".
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "daldadex";
	/**
	 * With the version at 1, the helper only calls onUpgrade once this number is raised; even then
	 * it only adds missing tables, since every CREATE uses IF NOT EXISTS.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared static input for most methods below, read at the moment of each call. It must be set
	 * right before the call, and nothing here locks it, so concurrent callers must not interleave
	 * assigning it and calling. Depending on the method it holds a full SELECT, a bare WHERE
	 * condition or a profile name.
	 */
	public static String myquery = "";
	// Textos do documento / pendentes para email e impressão no modo offline
	public static StringBuilder detalhes = new StringBuilder();
	/**
	 * Plain-text lines for printing, written by getAllPendentes and by linhasDocumento when texto
	 * is 1; each of them clears it first, so the last call's text is what remains.
	 */
	public static StringBuilder detalhesprinter = new StringBuilder();
	/**
	 * HTML table rows of pending documents, written only by getAllPendentes.
	 */
	public static StringBuilder detalheshtml = new StringBuilder();
	/**
	 * Total-in-debt footer line, written only by getAllPendentes.
	 */
	public static StringBuilder rodape = new StringBuilder();

	/**
	 * Single helper returned by getInstance; created on the first call and kept for the life of
	 * the process.
	 */
	private static DatabaseHandler instancia;

	// Colunas sem tipo são TEXT, nunca NULL (um NULL passa a ''), porque os ecrãs fazem trim() aos valores.
	private static final String TEXTO = " TEXT NOT NULL ON CONFLICT REPLACE DEFAULT ''";
	/**
	 * Rowid alias column; tables built with it get an increasing id, which several deletes and
	 * updates below address directly.
	 */
	private static final String ID = "id INTEGER PRIMARY KEY AUTOINCREMENT";
	// vírgula entre colunas (não a de dentro de um DEFAULT (...))
	private static final String SEPARADOR = ",(?![^(]*\\))";
	/**
	 * Same as TEXTO but defaulting to '0'. It is used for inativo and contagem, which the code
	 * compares as numbers (CAST(inativo as REAL)=0) or resets to '0'.
	 */
	private static final String ZERO = " TEXT NOT NULL ON CONFLICT REPLACE DEFAULT '0'";
	/**
	 * Column list shared by tabenc and taborc, so both tables have the same layout and
	 * linhasDocumento works on either; factor defaults to '1' instead of ''.
	 */
	private static final String ENC = ID + ",encser,serie,encnum,enclin,encref,encnome,encqnt,encpciva,encpsiva,encdesc,encds0,encds1,encds2,"
			+ "enctotal,encbase,enciva,enctaxiva,enccodiva,encclicod,encclinom,encdata,enccst,encestado,enccor,enctam,encfil,encuni,"
			+ "factor TEXT NOT NULL ON CONFLICT REPLACE DEFAULT '1',enclot,encobs,dbprofile";

	// Ordem de login igual à dos 38 argumentos de addUser/updateUser
	private static final String[] CAMPOS_LOGIN = {"dbserver", "dbuser", "dbpass", "dbdatabase", "dbutilizador", "dbvendedor",
			"dbempresa", "dbconnector", "dbstrPrinter", "dboffline", "dbprofile", "dbserie", "dbempiva", "dbempenciva",
			"dbempdashiva", "dbempanaiva", "dbprice", "dbkey", "ftphost", "ftpuser", "ftppass", "ftpdir", "dbport", "dbcortam",
			"dblogistica", "dbserver2", "loja", "dbcodenc", "dbcodorc", "emailnot", "dbautosync", "ftphost2", "backup",
			"emailuser", "emailpass", "dbapi", "dblojatrab", "dbopcoes"};

	// Tabelas: nome(colunas). A ordem de tabmov é lida por posição (getCurMovforSync): 0 id, 1 artigo ...
	// 10 operador, 11 data, 13 referencia, 14 preço, 15 entidade, 16 documento, 18 desconto, 20 valtotal,
	// 25 qntenc, 27 chavelin, 28 chavedoc, 34 unidade (caixa).
	private static final String[] TABELAS = {
			"tabmov(" + ID + ",artigo,descricao,lote,validade,origem,destino,quantidade,tipo,estado,operador,"
					+ "dtalt TEXT NOT NULL ON CONFLICT REPLACE DEFAULT (datetime('now','localtime')),dbprofile,referencia,custo,entidade,"
					+ "documento,taxaiva,desconto,valbase,valtotal,valiva,custociva,datadoc,nif,qntenc,movcor,chavelin,chavedoc,"
					+ "movtam,codiva,picking,nserie,qntcxa,caixa)",
			"tabstk(" + ID + ",artigo,lote,validade,quantidade,local,origem,estado,dbprofile)",
			"tabinv(" + ID + ",armazem,codbarras,referencia,descricao,custo,lote,validade,cor,tamanho,cordcr,tamanhodcr,"
					+ "quantidade,contagem" + ZERO + ",nserie,estado,dtalt,dbprofile)",
			"tabent(" + ID + ",chavedoc,chavelin,serdoc,tipodoc,numdoc,numlin,nomedoc,datadoc,dataent,clicod,clinom,climor,clicdp,"
					+ "artref,artdcr,artcba,artqnt NUMERIC NOT NULL ON CONFLICT REPLACE DEFAULT 0,"
					+ "artqt2 NUMERIC NOT NULL ON CONFLICT REPLACE DEFAULT 0,datapik,estado,dtalt,artcmp,chvcmp,qttcmp,qtttmp,ordem,dbprofile)",
			"tabenc(" + ENC + ")",
			"taborc(" + ENC + ")",
			"tabart(pidart,artcod,artdcr,artfam,artfamdcr,artobs,artfor,artcbp,artfoto,artmsg,artqnt,artpencli,artpenfor,artcxa,"
					+ "artemb,qntcxa,artuni,univnd,unialt,factor,artcst,artpcu,artven,artsiva," + numerados("artprc%dciva") + ","
					+ numerados("artprc%dsiva") + ",artdsc," + numerados("artdsc%d") + ",maxdsc,artiva,artivacod,artivatax,artlot,"
					+ "artser,arttam,inativo" + ZERO + ",dbprofile)",
			"tabppc(ppcref,ppccli,ppclin,ppcdti,ppcdtf,ppcven,ppcsiva,ppcdsc,dbprofile)",
			"tabcba(" + ID + ",pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni,dbprofile)",
			"tabfam(pidfam,namefam,active,dbprofile)",
			"tabcli(pidcli,name,ncom,morada,localidade,codpostal,postaldcr,pais,nif,telefone,fax,telemovel,email,contacto,cliprice,"
					+ "clidsc,cliven,clipag,clizon,clires,clidia,clipla,cliblk,clitip,cliobs,inativo" + ZERO + ",dbprofile)",
			"tabmor(mornum,morcli,mormor,mornom,latitude,longitude,dbprofile)",
			"tabfor(pidfor,name,ncom,morada,codpostal,pais,nif,telefone,fax,telemovel,email,postaldcr,localidade,contacto,"
					+ "inativo" + ZERO + ",dbprofile)",
			"tabpag(pidpag,namepag,pagtip,dbprofile)",
			"tabpen(penent,pentent,pendata,pentdoc,pendoc,pentot,penpago,penpend,penrec,penvnc,dbprofile)",
			"tabcdx(ppfref,ppffor,ppfdat,ppfnom,ppfcst,ppfdsc,ppfcls,ppfqnt,dbprofile)",
			"tabvis(" + ID + ",codent,nomeent,assunto,data,novadata,mensagem,dbprofile)",
			"tabrec(" + ID + ",recestado,dbprofile)",
			"login(" + TextUtils.join(",", CAMPOS_LOGIN) + ",dataact TEXT NOT NULL ON CONFLICT REPLACE DEFAULT '1900-01-01 00:00:00',"
					+ "dbnotify,dblogging,dblastused)",
			"tabace(codigo,utilizador,password,vendas,compras,ccorrentes,folhaobra,encomendas,dashboard,clientes,fornecedores,"
					+ "guias,pprofile,vercst,altprc,altdsc,vercli,verccc,fazrec,docsok,acessos,lastver)",
			"tabemp(empnome,empmorada,empcodpostal,empcontrib,emptelefone,empfax,empemail,empprofile,empiva,empenciva,"
					+ "empinteiros,emplotes)",
			"tablic(empnif,validade,imei,modulos,verificacao,updates)",
			"preferences(dbprofile,prefUsername,prefFiltroArtigosPrc,preflinhapreco,prefSepdocori,prefSepdocdest,prefSeparmori,"
					+ "prefSeparmdest,prefCrgdocori,prefCrgdocdest,prefCrgarmori,prefCrgarmdest,prefEtiqprod,prefProddocori,"
					+ "prefTransdocori,prefProddocdest,prefTransdocdest,prefProdfichatec,prefSatdocori,prefSatseppede,prefSatsepqnt,"
					+ "prefPickingPreco,prefPedeDoc,prefDoctransferenciastk,prefSeriestransferenciastk,prefSatserori,"
					+ "prefImpressoraPrecos,prefImpressoraPrecosEtqDef,prefIPIPrecos,prefImpressoraDocumentos,"
					+ "prefImpressoraDocumentosEtqDef,prefIPIDocumentos,prefArmazemRes,prefArmazemTmp,prefSerieArm,prefDocCompra,"
					+ "prefDocCompra2,prefPedeUser,prefSatloteman,prefSatlotenao,prefUrlImg,prefArmazens,prefDocStocks,"
					+ "prefDocCompras,prefDocVendas)"
	};

	// Nomes que as listas de linhas usam para as colunas de tabmov (e dos SELECT agrupados: conta, qntinicial)
	private static final String[][] CHAVES_MOV = {{"movref", "artigo"}, {"movdcr", "descricao"}, {"movqnt", "quantidade"},
			{"movqnt", "conta"}, {"movlot", "lote"}, {"movval", "validade"}, {"movori", "origem"}, {"movdes", "destino"},
			{"qntenc", "qntinicial"}};
	/**
	 * Extra keys added to stock rows by renomeia; the original column names stay in the map too.
	 */
	private static final String[][] CHAVES_STK = {{"stkref", "artigo"}, {"stkloc", "local"}, {"stkqnt", "quantidade"},
			{"stklot", "lote"}};
	// Chaves do PosProductAdapter, pela ordem das colunas do SELECT do POS
	private static final String[] CHAVES_POS = {"product_id", "product_name", "product_code", "product_category",
			"product_description", "product_buy_price", "product_sell_price", "product_supplier", "product_image",
			"product_stock", "product_weight_unit_id", "product_weight", "product_sell_pricesiva", "product_pending_client",
			"product_pending_supplier", "product_ivacod", "product_ivatax", "product_cst"};

	/**
	 * Profile written by the last addUser or updateUser on this instance, read by updateUserLog;
	 * it stays "" until one of them runs.
	 */
	private String perfilGravado = "";

	public DatabaseHandler(Context context) {
		// The context is normalised by contexto before it reaches SQLiteOpenHelper, which opens
		// the file only on the first getWritableDatabase call. The constructor is public, so
		// instances made outside getInstance keep their own perfilGravado.
		super(contexto(context), DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHandler getInstance(Context context) {
		// Synchronized so two threads cannot both create an instance; only the context of the very
		// first call is used, and later contexts are ignored.
		if (instancia == null) {
			instancia = new DatabaseHandler(context);
		}
		return instancia;
	}

	// Os ecrãs chamam getInstance nos inicializadores de campos, antes de a Activity ter contexto base:
	// nesse caso guarda-se a própria Activity, que só é usada quando a base de dados for aberta.
	private static Context contexto(Context context) {
		// getBaseContext() is null while an Activity is still being constructed, and
		// ContextWrapper.getApplicationContext() delegates to that base, so the Activity itself is
		// kept instead.
		if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null) {
			return context;
		}
		// Otherwise the application context is preferred, so the shared instance does not hold on
		// to a screen; if that is null, the given context is used.
		Context aplicacao = context.getApplicationContext();
		return aplicacao != null ? aplicacao : context;
	}

	private static String numerados(String formato) {
		// Builds a comma list of 15 numbered names from a %d pattern, e.g. "artprc%dciva" gives
		// "artprc1civa,artprc2civa,...,artprc15civa"; getPrcProduto reads the same 1..15 range.
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 15; i++) {
			s.append(i > 1 ? "," : "").append(String.format(formato, i));
		}
		return s.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each definition becomes CREATE TABLE IF NOT EXISTS, so on a database that already has
		// some tables only the missing ones are added and existing columns are never changed.
		for (String tabela : TABELAS) {
			criaTabela(db, tabela);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only missing tables are created; columns added to an existing definition are not added
		// to tables that already exist.
		onCreate(db);
	}

	private static void criaTabela(SQLiteDatabase db, String definicao) {
		// The table name is everything before the first '(', e.g.
		// "tabpag(pidpag,namepag,pagtip,dbprofile)" gives tabpag.
		String nome = definicao.substring(0, definicao.indexOf('('));
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(nome).append(" (");
		// Strips the outer parentheses and splits on SEPARADOR. The commas inside DEFAULT
		// (datetime('now','localtime')) stay in the dtalt column because after such a comma a ')'
		// comes before any '(', which the lookahead rejects.
		String[] colunas = definicao.substring(nome.length() + 1, definicao.length() - 1).split(SEPARADOR);
		for (int i = 0; i < colunas.length; i++) {
			// A bare name has no space and gets TEXTO appended. An entry with a space already
			// carries its type (id, dtalt, artqnt NUMERIC ...) and is used as written.
			sql.append(i > 0 ? "," : "").append(colunas[i]).append(colunas[i].contains(" ") ? "" : TEXTO);
		}
		db.execSQL(sql.append(")").toString());
	}

	private static Set<String> colunas(String tabela) {
		// Column names of one table, taken from its TABELAS definition with the same split as
		// criaTabela, keeping the word before the first space. An unknown table gives an empty
		// set, so valores would then drop every key.
		Set<String> nomes = new HashSet<>();
		for (String definicao : TABELAS) {
			// Matching on the name plus '(' accepts only the exact table name, not a longer name
			// that starts with it.
			if (definicao.startsWith(tabela + "(")) {
				for (String coluna : definicao.substring(tabela.length() + 1, definicao.length() - 1).split(SEPARADOR)) {
					nomes.add(coluna.split(" ")[0]);
				}
			}
		}
		return nomes;
	}

	// ------------------------------------------------------------------ auxiliares

	private SQLiteDatabase bd() {
		// SQLiteOpenHelper keeps the database open after the first call and returns the same
		// connection later, so calling this for every statement does not reopen the file.
		return getWritableDatabase();
	}

	private static String texto(Cursor c, int i) {
		// Reads any column type as text; SQL NULL becomes "", so callers can trim without null
		// checks.
		String v = c.getString(i);
		return v == null ? "" : v;
	}

	private ArrayList<HashMap<String, String>> linhas(String sql, String... args) {
		// Runs the query with bound arguments and returns each row as a map keyed by column name
		// or alias. When two columns share a name, the later one overwrites the earlier. No rows
		// gives an empty list.
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		Cursor c = bd().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				HashMap<String, String> linha = new HashMap<>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					linha.put(c.getColumnName(i), texto(c, i));
				}
				lista.add(linha);
			}
		} finally {
			// Closed in finally, so an exception while reading does not leave the cursor open.
			c.close();
		}
		return lista;
	}

	private HashMap<String, String> linha(String sql, String... args) {
		// All rows are read and only the first is kept. No row gives an empty map, never null.
		ArrayList<HashMap<String, String>> lista = linhas(sql, args);
		return lista.isEmpty() ? new HashMap<String, String>() : lista.get(0);
	}

	private List<String> coluna(String sql, String... args) {
		List<String> lista = new ArrayList<>();
		// Only column 0 of each row is kept; any other selected columns are ignored.
		Cursor c = bd().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				lista.add(texto(c, 0));
			}
		} finally {
			c.close();
		}
		return lista;
	}

	// Primeira coluna da primeira linha; sem linhas devolve o literal ""
	private String valor(String sql, String... args) {
		List<String> lista = coluna(sql, args);
		return lista.isEmpty() ? "" : lista.get(0);
	}

	// Primeira coluna da primeira linha com uma chave fixa
	private HashMap<String, String> campo(String chave) {
		// Runs myquery and stores its first value under the given key. With no row the map stays
		// empty, so max() then has no "conta" key.
		HashMap<String, String> mapa = new HashMap<>();
		List<String> lista = coluna(myquery);
		if (!lista.isEmpty()) {
			mapa.put(chave, lista.get(0));
		}
		return mapa;
	}

	private ArrayList<HashMap<String, String>> renomeia(ArrayList<HashMap<String, String>> lista, String[][] nomes) {
		// Adds an alias key for each source column present and keeps the original. Pairs are
		// applied in order, so when a row has both quantidade and conta, movqnt ends with the
		// conta value because that pair comes later. Rows are changed in place and the same list
		// is returned.
		for (HashMap<String, String> linha : lista) {
			for (String[] nome : nomes) {
				if (linha.containsKey(nome[1])) {
					linha.put(nome[0], linha.get(nome[1]));
				}
			}
		}
		return lista;
	}

	private static ArrayList<HashMap<String, Object>> objetos(ArrayList<HashMap<String, String>> lista) {
		// Copies each row into a map with Object values for adapters that take HashMap<String,
		// Object>; the string maps are left unchanged.
		ArrayList<HashMap<String, Object>> r = new ArrayList<>();
		for (HashMap<String, String> linha : lista) {
			r.add(new HashMap<String, Object>(linha));
		}
		return r;
	}

	private Cursor cursor() {
		// Returns an open cursor over myquery without closing it; every public method that returns
		// this cursor hands ownership to the caller, who must close it.
		return bd().rawQuery(myquery, null);
	}

	// Só as chaves que são colunas da tabela
	private static ContentValues valores(String tabela, Map<String, String> mapa) {
		// Keys that are not columns of the table are dropped without error, so callers can pass
		// whole server rows or screen maps. A null value is put as SQL NULL, which the NOT NULL ON
		// CONFLICT REPLACE columns turn into their default.
		Set<String> nomes = colunas(tabela);
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, String> e : mapa.entrySet()) {
			if (nomes.contains(e.getKey())) {
				cv.put(e.getKey(), e.getValue());
			}
		}
		return cv;
	}

	private void inserir(String tabela, Map<String, String> mapa) {
		// The map is filtered to the table's columns first; the new row takes defaults for every
		// column not given.
		bd().insert(tabela, null, valores(tabela, mapa));
	}

	private int alterar(String tabela, Map<String, String> mapa, String where, String... args) {
		ContentValues cv = valores(tabela, mapa);
		// When none of the keys is a column, nothing runs and 0 is returned, the same as an update
		// that matched no row; inserevisita relies on that 0 to fall back to an insert.
		return cv.size() == 0 ? 0 : bd().update(tabela, cv, where, args);
	}

	private void executar(String sql, Object... args) {
		// Arguments are bound, not concatenated. execSQL returns no count, so callers cannot tell
		// whether any row matched.
		bd().execSQL(sql, args);
	}

	private static double numero(String v) {
		try {
			// Accepts a comma decimal, e.g. " 12,50 " gives 12.5. Null, empty or non-numeric text
			// throws inside and gives 0, so a missing field counts as zero.
			return Double.parseDouble(v.trim().replace(",", "."));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean preenchido(String v) {
		// Null, empty and whitespace-only values count as not filled.
		return v != null && v.trim().length() != 0;
	}

	// ------------------------------------------------------------------ consultas genéricas (myquery = SELECT)

	public int getrowCount() {
		// Counts the rows myquery returns by running it in full; the cursor is closed even if
		// counting fails.
		Cursor c = cursor();
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	public HashMap<String, String> getChave() {
		// getChave and getChaveDcr perform the same read: the first row of myquery.
		return linha(myquery);
	}

	public HashMap<String, String> getChaveDcr() {
		return linha(myquery);
	}

	public HashMap<String, String> getField() {
		// with no row the warehouse screens read "campo" as "" (nothing to recover)
		HashMap<String, String> mapa = campo("campo");
		// Unlike max(), which leaves the key out, getField always has "campo".
		if (!mapa.containsKey("campo")) mapa.put("campo", "");
		return mapa;
	}

	public String getFieldData() {
		// Only the first column of the first row is returned; no row gives "".
		return valor(myquery);
	}

	public HashMap<String, String> max() {
		// The value is stored under "conta", so myquery's first column should be the wanted
		// aggregate; no row leaves the map without that key.
		return campo("conta");
	}

	public Cursor getCursor() {
		// This and the cursor getters below all just run myquery; each returned cursor is open and
		// must be closed by the caller.
		return cursor();
	}

	public Cursor getRegistos() {
		return cursor();
	}

	public Cursor getCurMovforSync() {
		// The caller reads tabmov columns by index, so the SELECT for this must keep the column
		// order of the tabmov definition.
		return cursor();
	}

	public Cursor getCurPiking() {
		return cursor();
	}

	public Cursor getMoradasCli() {
		return cursor();
	}

	public Cursor getArtigosCorTam() {
		return cursor();
	}

	public Cursor getCurEntregasforSync() {
		return cursor();
	}

	// Uma instrução de correção do esquema vinda do servidor; um erro não pára as seguintes
	public void corrigetabelas(String sql) {
		try {
			// Each statement runs on its own. An SQLException is logged with the SQL and not
			// rethrown, so a caller looping over several statements goes on after one that fails,
			// e.g. an ALTER for a column that already exists.
			bd().execSQL(sql);
		} catch (SQLException e) {
			Log.e("corrigetabelas", sql + " : " + e.getMessage());
		}
	}

	// Número de registos no dispositivo (artigos, clientes, fornecedores e pendentes), como a contagem do ERP: a soma da UNION das quatro contagens (contagens iguais contam uma vez)
	public HashMap<String, String> databasestatus() {
		String p = LoginActivity.dbprofile;
		return linha("SELECT sum(conta) as conta FROM (SELECT count(*) as conta FROM tabart WHERE dbprofile=? UNION SELECT count(*) FROM tabcli WHERE dbprofile=?"
				+ " UNION SELECT count(*) FROM tabfor WHERE dbprofile=? UNION SELECT count(*) FROM tabpen WHERE dbprofile=?)", p, p, p, p);
	}

	// ------------------------------------------------------------------ login (perfis de ligação)

	public HashMap<String, String> getUserDetails() {
		// myquery selects from login; no match gives an empty map.
		return linha(myquery);
	}

	private ContentValues valoresLogin(String[] valores) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < CAMPOS_LOGIN.length; i++) {
			// Relies on valores having the same length and order as CAMPOS_LOGIN: the value at
			// index i goes to column i, and a shorter array throws ArrayIndexOutOfBoundsException.
			cv.put(CAMPOS_LOGIN[i], valores[i]);
		}
		// Remembers the profile just written (index 10, dbprofile), so that updateUserLog, called
		// next, targets the same row.
		perfilGravado = cv.getAsString("dbprofile");
		return cv;
	}

	public void addUser(String dbserver, String dbuser, String dbpass, String dbdatabase, String dbutilizador, String dbvendedor,
			String dbempresa, String dbconnector, String dbstrPrinter, String dboffline, String dbprofile, String dbserie,
			String dbempiva, String dbempenciva, String dbempdashiva, String dbempanaiva, String dbprice, String dbkey,
			String ftphost, String ftpuser, String ftppass, String ftpdir, String dbport, String dbcortam, String dblogistica,
			String dbserver2, String loja, String dbcodenc, String dbcodorc, String emailnot, String dbautosync, String ftphost2,
			String backup, String emailuser, String emailpass, String dbapi, String dblojatrab, String dbopcoes) {
		// The other login columns (dataact, dbnotify, dblogging, dblastused) take their defaults:
		// dataact its fixed DEFAULT value, the others "".
		bd().insert("login", null, valoresLogin(new String[]{dbserver, dbuser, dbpass, dbdatabase, dbutilizador, dbvendedor,
				dbempresa, dbconnector, dbstrPrinter, dboffline, dbprofile, dbserie, dbempiva, dbempenciva, dbempdashiva,
				dbempanaiva, dbprice, dbkey, ftphost, ftpuser, ftppass, ftpdir, dbport, dbcortam, dblogistica, dbserver2, loja,
				dbcodenc, dbcodorc, emailnot, dbautosync, ftphost2, backup, emailuser, emailpass, dbapi, dblojatrab, dbopcoes}));
	}

	// Altera o perfil indicado em myquery
	public void updateUser(String dbserver, String dbuser, String dbpass, String dbdatabase, String dbutilizador, String dbvendedor,
			String dbempresa, String dbconnector, String dbstrPrinter, String dboffline, String dbprofile, String dbserie,
			String dbempiva, String dbempenciva, String dbempdashiva, String dbempanaiva, String dbprice, String dbkey,
			String ftphost, String ftpuser, String ftppass, String ftpdir, String dbport, String dbcortam, String dblogistica,
			String dbserver2, String loja, String dbcodenc, String dbcodorc, String emailnot, String dbautosync, String ftphost2,
			String backup, String emailuser, String emailpass, String dbapi, String dblojatrab, String dbopcoes) {
		// myquery is captured first. It names the row to change, while the dbprofile argument is
		// the profile the row is saved as, so the two differ when a profile is renamed.
		String perfil = myquery;
		bd().update("login", valoresLogin(new String[]{dbserver, dbuser, dbpass, dbdatabase, dbutilizador, dbvendedor,
				dbempresa, dbconnector, dbstrPrinter, dboffline, dbprofile, dbserie, dbempiva, dbempenciva, dbempdashiva,
				dbempanaiva, dbprice, dbkey, ftphost, ftpuser, ftppass, ftpdir, dbport, dbcortam, dblogistica, dbserver2, loja,
				dbcodenc, dbcodorc, emailnot, dbautosync, ftphost2, backup, emailuser, emailpass, dbapi, dblojatrab, dbopcoes}),
				"dbprofile=?", new String[]{perfil});
	}

	// Perfil acabado de gravar por addUser/updateUser
	public void updateUserLog(String notify, String logging) {
		// Must follow addUser or updateUser on the same instance; before either runs,
		// perfilGravado is "" and the update matches only a row with an empty profile.
		executar("UPDATE login SET dbnotify=?, dblogging=? WHERE dbprofile=?", notify, logging, perfilGravado);
	}

	public void updateUserVen(String vendedor) {
		// Uses the active profile from LoginActivity, not perfilGravado.
		executar("UPDATE login SET dbvendedor=? WHERE dbprofile=?", vendedor, LoginActivity.dbprofile);
	}

	// O último perfil usado fica com '0' e é o primeiro em "order by dblastused"
	public void lastused(String dbprofile) {
		// Touches every row. For example, with profiles A, B and C, lastused("B") gives B '0' and
		// A and C '1', so getTagPerfis lists B first and then A and C by name.
		executar("UPDATE login SET dblastused=CASE WHEN dbprofile=? THEN '0' ELSE '1' END", dbprofile);
	}

	public void dropLoginTable() {
		// Dropping removes all saved profiles. The table is then recreated empty from its TABELAS
		// definition, so its layout follows the current CAMPOS_LOGIN.
		bd().execSQL("DROP TABLE IF EXISTS login");
		for (String tabela : TABELAS) {
			if (tabela.startsWith("login(")) {
				criaTabela(bd(), tabela);
			}
		}
	}

	public void deleteUser(String dbprofile) {
		// Removes only this profile's login row; rows in other tables that carry the same
		// dbprofile stay.
		bd().delete("login", "dbprofile=?", new String[]{dbprofile});
	}

	public List<String> getTagPerfis() {
		// Sorted by dblastused, then by name; rows never passed to lastused have '' there, which
		// sorts before '0'.
		return coluna("SELECT dbprofile FROM login ORDER BY dblastused, dbprofile");
	}

	// ------------------------------------------------------------------ tabace, tabemp, tablic, preferences

	public HashMap<String, String> getAcessosDetails() {
		return linha(myquery);
	}

	public void insertAcessos(HashMap<String, String> acessos) {
		// Only keys that are tabace columns are stored. Existing rows are not removed first;
		// resetAceUsr does that for one user.
		inserir("tabace", acessos);
	}

	public void resetAceUsr(String utilizador) {
		// Deletes this user's rows for the active profile only.
		bd().delete("tabace", "utilizador=? and pprofile=?", new String[]{utilizador, LoginActivity.dbprofile});
	}

	public void updateModulos(String modulos) {
		// Changes acessos on every tabace row of the active profile, for all users.
		executar("UPDATE tabace SET acessos=? WHERE pprofile=?", modulos, LoginActivity.dbprofile);
	}

	public HashMap<String, String> getEmpDetails() {
		return linha(myquery);
	}

	public void insertEmp(HashMap<String, String> empresa) {
		// Replaces rather than adds: the old row with the same empprofile is removed first, so
		// each profile keeps one company row.
		bd().delete("tabemp", "empprofile=?", new String[]{empresa.get("empprofile")});
		inserir("tabemp", empresa);
	}

	public void updateCamposEmp(String ivaempresa, String ivaencomenda, String opcoes) {
		// Writes the company VAT settings and options into the active login row, not into tabemp.
		executar("UPDATE login SET dbempiva=?, dbempenciva=?, dbopcoes=? WHERE dbprofile=?", ivaempresa, ivaencomenda, opcoes,
				LoginActivity.dbprofile);
	}

	public HashMap<String, String> getLicDetails() {
		return linha(myquery);
	}

	public void insertLic(HashMap<String, String> licenca) {
		// Adds a row without clearing the table; resetLic clears all rows, and tablic has no
		// profile column.
		inserir("tablic", licenca);
	}

	public void resetLic() {
		bd().delete("tablic", null, null);
	}

	public HashMap<String, String> getPrefDetails() {
		return linha(myquery);
	}

	public void insertPref(HashMap<String, String> prefs) {
		// The caller's map is copied, not changed. dbprofile is forced to the active profile
		// whatever the map holds, and the profile's old row is removed before the insert, leaving
		// one row per profile.
		HashMap<String, String> linha = new HashMap<>(prefs);
		linha.put("dbprofile", LoginActivity.dbprofile);
		bd().delete("preferences", "dbprofile=?", new String[]{LoginActivity.dbprofile});
		inserir("preferences", linha);
	}

	// ------------------------------------------------------------------ artigos, códigos de barras, preços, famílias

	// O código de IVA é lido como artiva e como artivacod
	public HashMap<String, String> getProductDetails() {
		HashMap<String, String> artigo = linha(myquery);
		// When artivacod is empty or absent but the SELECT has artiva, that code is copied over,
		// so callers can read either key.
		if (!preenchido(artigo.get("artivacod")) && artigo.containsKey("artiva")) {
			artigo.put("artivacod", artigo.get("artiva"));
		}
		return artigo;
	}

	public ArrayList<HashMap<String, Object>> getAllArtigosCatalog() {
		return objetos(linhas(myquery));
	}

	// Colunas do SELECT do POS, por posição, com as chaves do PosProductAdapter
	public List<HashMap<String, String>> getTabProducts(String filtro) {
		List<HashMap<String, String>> lista = new ArrayList<>();
		// Runs myquery; column i maps to CHAVES_POS[i] whatever it is called in the SQL. Columns
		// past the 18 keys are ignored, and with fewer columns the remaining keys are absent.
		Cursor c = cursor();
		try {
			while (c.moveToNext()) {
				HashMap<String, String> produto = new HashMap<>();
				for (int i = 0; i < c.getColumnCount() && i < CHAVES_POS.length; i++) {
					produto.put(CHAVES_POS[i], texto(c, i));
				}
				lista.add(produto);
			}
		} finally {
			c.close();
		}
		return lista;
	}

	// Uma linha por preço do artigo: PVP, as 15 linhas de preço e o preço especial em vigor
	public ArrayList<HashMap<String, String>> getPrcProduto() {
		ArrayList<HashMap<String, String>> lista = new ArrayList<>();
		// No row gives an empty list; keys missing from the SELECT read as null and count as not
		// filled.
		HashMap<String, String> artigo = linha(myquery);
		if (artigo.size() != 0) {
			// PVP comes first, from artsiva and artven; preco skips it when both are empty.
			preco(lista, "PVP", artigo.get("artsiva"), artigo.get("artven"));
			for (int i = 1; i <= 15; i++) {
				// a linha sem preço no ERP vem da sincronização a 0
				if (numero(artigo.get("artprc" + i + "siva")) != 0 || numero(artigo.get("artprc" + i + "civa")) != 0) {
					preco(lista, "Linha " + i, artigo.get("artprc" + i + "siva"), artigo.get("artprc" + i + "civa"));
				}
			}
			// The special price only appears when myquery also selects ppcsiva or ppcven and one
			// of them is filled.
			preco(lista, "Especial", artigo.get("ppcsiva"), artigo.get("ppcven"));
		}
		return lista;
	}

	private static void preco(ArrayList<HashMap<String, String>> lista, String linha, String siva, String civa) {
		// An entry needs at least one filled price; a missing side is stored as "".
		if (preenchido(siva) || preenchido(civa)) {
			HashMap<String, String> p = new HashMap<>();
			p.put("linha", linha);
			p.put("prcsiva", siva == null ? "" : siva);
			p.put("prcciva", civa == null ? "" : civa);
			lista.add(p);
		}
	}

	// myquery = condição sobre tabart; as três listas saem na mesma ordem
	private List<String> tagArtigos(String campo, String ordem) {
		// myquery is pasted in as the WHERE condition, not bound, so it must be valid SQL with its
		// values quoted. pidart breaks ties in the ordering, so index i names the same article in
		// all three lists.
		return coluna("SELECT " + campo + " FROM tabart WHERE " + myquery + " ORDER BY " + ordem + ",pidart");
	}

	public List<String> getTagArtigos(String ordem, int pesquisa) {
		return tagArtigos("artdcr", ordem);
	}

	public List<String> getTagCodArtigos(String ordem, int pesquisa) {
		return tagArtigos("pidart", ordem);
	}

	public List<String> getTagQntArtigos(String ordem, int pesquisa) {
		return tagArtigos("artqnt", ordem);
	}

	public void updateArtigoPVP(String pidart, String pvp) {
		// Only the active profile's copy of the article changes.
		executar("UPDATE tabart SET artven=? WHERE pidart=? and dbprofile=?", pvp, pidart, LoginActivity.dbprofile);
	}

	public HashMap<String, String> getCbaDetails() {
		return linha(myquery);
	}

	public HashMap<String, String> getPpcDetails() {
		return linha(myquery);
	}

	public ArrayList<HashMap<String, String>> getAllFamilias() {
		// Reads the family list for the active profile directly, without using myquery.
		return linhas("SELECT * FROM tabfam WHERE dbprofile=? ORDER BY namefam", LoginActivity.dbprofile);
	}

	public List<String> getTagFamilias(int modo) {
		// Same WHERE-from-myquery pattern as the article tags; sorting by name and then pidfam
		// keeps this list aligned by index with getTagCodFamilias.
		return coluna("SELECT namefam FROM tabfam WHERE " + myquery + " ORDER BY namefam,pidfam");
	}

	public List<String> getTagCodFamilias(int modo) {
		return coluna("SELECT pidfam FROM tabfam WHERE " + myquery + " ORDER BY namefam,pidfam");
	}

	public List<HashMap<String, String>> getProductCategory() {
		return linhas(myquery);
	}

	// ------------------------------------------------------------------ clientes, moradas, fornecedores, pagamentos

	public HashMap<String, String> getClientDetails() {
		return linha(myquery);
	}

	public List<String> getTagClientes(int modo) {
		// myquery is wrapped in parentheses so an OR inside it cannot escape the inativo test.
		// CAST(inativo as REAL)=0 keeps '0' and also '', which casts to 0, so only a non-zero
		// inativo hides a client.
		return coluna("SELECT name FROM tabcli WHERE (" + myquery + ") and CAST(inativo as REAL)=0 ORDER BY name,pidcli");
	}

	public List<String> getTagCodClientes(int modo) {
		// Same filter and order as getTagClientes, so the two lists match by index.
		return coluna("SELECT pidcli FROM tabcli WHERE (" + myquery + ") and CAST(inativo as REAL)=0 ORDER BY name,pidcli");
	}

	public void insertCli(HashMap<String, String> cliente, String inativo) {
		// The inativo argument overrides any inativo in the map; keys that are not tabcli columns
		// are dropped.
		HashMap<String, String> linha = new HashMap<>(cliente);
		linha.put("inativo", inativo);
		inserir("tabcli", linha);
	}

	public void updateCliente(String name, String ncom, String codpostal, String postaldcr, String pidcli, String telefone,
			String fax, String telemovel, String email, String morada, String contacto, String clipla, String cliblk,
			String cliprice, String clidia, String clipag, String cliobs) {
		// pidcli is bound after cliobs to match the WHERE placeholders, although it is the fifth
		// parameter of the method.
		executar("UPDATE tabcli SET name=?, ncom=?, codpostal=?, postaldcr=?, telefone=?, fax=?, telemovel=?, email=?, morada=?, "
						+ "contacto=?, clipla=?, cliblk=?, cliprice=?, clidia=?, clipag=?, cliobs=? WHERE pidcli=? and dbprofile=?",
				name, ncom, codpostal, postaldcr, telefone, fax, telemovel, email, morada, contacto, clipla, cliblk, cliprice, clidia,
				clipag, cliobs, pidcli, LoginActivity.dbprofile);
	}

	public void updateMorada(String mornum, String latitude, String longitude) {
		// Stores the coordinates of one address of the active profile.
		executar("UPDATE tabmor SET latitude=?, longitude=? WHERE mornum=? and dbprofile=?", latitude, longitude, mornum,
				LoginActivity.dbprofile);
	}

	public HashMap<String, String> getFornecedorDetails() {
		return linha(myquery);
	}

	public void updateFornecedor(String pidfor, String telefone, String fax, String telemovel, String email, String morada,
			String contacto) {
		executar("UPDATE tabfor SET telefone=?, fax=?, telemovel=?, email=?, morada=?, contacto=? WHERE pidfor=? and dbprofile=?",
				telefone, fax, telemovel, email, morada, contacto, pidfor, LoginActivity.dbprofile);
	}

	public List<String> getTagPag() {
		// Both payment tag lists sort by name and then pidpag, so they match by index.
		return coluna("SELECT namepag FROM tabpag WHERE " + myquery + " ORDER BY namepag,pidpag");
	}

	public List<String> getTagCodPag() {
		return coluna("SELECT pidpag FROM tabpag WHERE " + myquery + " ORDER BY namepag,pidpag");
	}

	// ------------------------------------------------------------------ pendentes, cardex, visitas

	// Também prepara o texto dos pendentes para email (detalhes, detalheshtml), impressão e o total (rodape)
	public ArrayList<HashMap<String, String>> getAllPendentes() {
		ArrayList<HashMap<String, String>> lista = linhas(myquery);
		// All four static buffers are cleared before writing, so each call replaces the text of
		// the previous pending list.
		detalhes.setLength(0);
		detalhesprinter.setLength(0);
		detalheshtml.setLength(0);
		rodape.setLength(0);
		double total = 0;
		for (HashMap<String, String> p : lista) {
			// trim drops the joining space when pentdoc or pendoc is empty, e.g. "" and "123" give
			// "123".
			String documento = (p.get("pentdoc") + " " + p.get("pendoc")).trim();
			// Fixed-width columns for email: date and document left-aligned in 20 characters, then
			// total, paid and pending right-aligned in 15, 18 and 22 characters with two decimals,
			// formatted in the device's default locale.
			detalhes.append(String.format("%-20s%-20s%15.2f%18.2f%22.2f", p.get("pendata"), documento, numero(p.get("pentot")),
					numero(p.get("penpago")), numero(p.get("penpend")))).append("\n");
			detalhesprinter.append(p.get("pendata")).append(" ").append(documento).append(" ").append(p.get("pentot"))
					.append("   ").append(p.get("penpend")).append("\n\n");
			detalheshtml.append("<tr><td>").append(p.get("pendata")).append("</td><td>").append(documento).append("</td><td>")
					.append(p.get("pentot")).append("</td><td>").append(p.get("penpago")).append("</td><td>")
					.append(p.get("penpend")).append("</td></tr>");
			// Only the pending amount goes into the footer total; values that do not parse add 0.
			total += numero(p.get("penpend"));
		}
		rodape.append("Total em Debito:   ").append(String.format("%.2f", total)).append("\n");
		return lista;
	}

	public HashMap<String, String> getPendentesDetails() {
		return linha(myquery);
	}

	// myquery = condição sobre tabpen; totais do que está em aberto
	public List<String> getTagPendentes() {
		List<String> lista = new ArrayList<>();
		// myquery is the WHERE condition; the sums over no rows are NULL, which numero turns into
		// 0.
		HashMap<String, String> t = linha("SELECT count(*) as docs, sum(pentot) as total, sum(penpago) as pago, "
				+ "sum(penpend) as pendente FROM tabpen WHERE " + myquery);
		// With no matching document the list is empty; otherwise it has four lines in this order:
		// pending, total, paid and document count.
		if (numero(t.get("docs")) > 0) {
			lista.add(String.format("Pendente: %.2f", numero(t.get("pendente"))));
			lista.add(String.format("Total: %.2f", numero(t.get("total"))));
			lista.add(String.format("Pago: %.2f", numero(t.get("pago"))));
			lista.add("Documentos: " + t.get("docs"));
		}
		return lista;
	}

	public ArrayList<HashMap<String, String>> getTotaisPendentes() {
		return linhas(myquery);
	}

	public HashMap<String, String> getTotalPendentes() {
		return linha(myquery);
	}

	public ArrayList<HashMap<String, String>> getCdxProduto() {
		return linhas(myquery);
	}

	public HashMap<String, String> getDetalhesVisita() {
		return linha(myquery);
	}

	public ArrayList<HashMap<String, String>> getAllVisitas() {
		return linhas(myquery);
	}

	// Altera a visita com este id; sem id (ou id desconhecido) cria uma nova
	public void inserevisita(String nomeent, String assunto, String data, String novadata, String mensagem, String codent, String id) {
		HashMap<String, String> visita = new HashMap<>();
		visita.put("nomeent", nomeent);
		visita.put("assunto", assunto);
		visita.put("data", data);
		visita.put("novadata", novadata);
		visita.put("mensagem", mensagem);
		visita.put("codent", codent);
		visita.put("dbprofile", LoginActivity.dbprofile);
		// With an id, the visit is updated. alterar returns 0 when the id matches no row, and a
		// new row is then inserted; e.g. id "7" after that visit was deleted adds a new visit with
		// a fresh id.
		if (!preenchido(id) || alterar("tabvis", visita, "id=?", id) == 0) {
			inserir("tabvis", visita);
		}
	}

	// ------------------------------------------------------------------ encomendas (tabenc) e orçamentos (taborc)

	// Com texto=1 prepara as linhas do documento para email (detalhes) e impressão (detalhesprinter)
	private ArrayList<HashMap<String, String>> linhasDocumento(int texto) {
		// Returns the rows of myquery in either case; only texto 1 touches the buffers, and even
		// then detalheshtml and rodape are left as they were.
		ArrayList<HashMap<String, String>> lista = linhas(myquery);
		if (texto == 1) {
			detalhes.setLength(0);
			detalhesprinter.setLength(0);
			// The prices shown depend on the logged profile: an ivaencomenda starting with "S"
			// picks the with-VAT price and total (encpciva, enctotal), anything else the net ones
			// (encpsiva, encbase).
			boolean civa = LoginActivity.ivaencomenda.startsWith("S");
			for (HashMap<String, String> l : lista) {
				String preco = civa ? l.get("encpciva") : l.get("encpsiva");
				String total = civa ? l.get("enctotal") : l.get("encbase");
				detalhes.append("<p>").append(l.get("encref")).append(" - ").append(l.get("encnome")).append("<br>")
						.append(l.get("encqnt")).append(" x ").append(preco).append("   ").append(l.get("encdesc")).append("%   ")
						.append(total).append("</p>");
				// The printer line puts the name on its own line, then reference, quantity, price
				// and discount left-aligned in 21, 6, 7 and 5 characters before the total; longer
				// values push the later columns right instead of being cut.
				detalhesprinter.append(l.get("encnome")).append("\n").append(String.format("%-21s%-6s%-7s%-5s%s",
						l.get("encref"), l.get("encqnt"), preco, l.get("encdesc"), total)).append("\n");
			}
		}
		return lista;
	}

	public ArrayList<HashMap<String, String>> getEncomendasDetails(int texto) {
		return linhasDocumento(texto);
	}

	public HashMap<String, String> getTotalEncomendas() {
		return linha(myquery);
	}

	public void insertlinhaEnc(HashMap<String, String> linha) {
		inserir("tabenc", linha);
	}

	// myquery = perfil
	public void updatelinhaEnc(HashMap<String, String> linha, String serie) {
		// The row is found by the line's own encnum, enclin and encser, plus the serie argument
		// and the profile in myquery. Those key columns are also written back with the same
		// values, since they are table columns.
		alterar("tabenc", linha, "dbprofile=? and encnum=? and enclin=? and encser=? and serie=?", myquery, linha.get("encnum"),
				linha.get("enclin"), linha.get("encser"), serie);
	}

	public void deletelinhaEnc(String dbprofile, String encnum, String enclin, String encser, String serie) {
		bd().delete("tabenc", "dbprofile=? and encnum=? and enclin=? and encser=? and serie=?",
				new String[]{dbprofile, encnum, enclin, encser, serie});
	}

	// myquery = perfil
	public void updateestadoEnc(String estado, String encnum) {
		// Changes every line of that order number in the profile, whatever its series.
		executar("UPDATE tabenc SET encestado=? WHERE encnum=? and dbprofile=?", estado, encnum, myquery);
	}

	public HashMap<String, String> getAllEnc9() {
		return linha(myquery);
	}

	// Linhas do carrinho do POS (encomenda número 0)
	public int getCartItemCount() {
		// count(*) is read back as text and parsed; the cart is the active profile's order number
		// '0'.
		return (int) numero(valor("SELECT count(*) FROM tabenc WHERE encnum='0' and dbprofile=?", LoginActivity.dbprofile));
	}

	public ArrayList<HashMap<String, String>> getOrcamentosDetails(int texto) {
		return linhasDocumento(texto);
	}

	public HashMap<String, String> getTotalOrcamentos() {
		return linha(myquery);
	}

	public ArrayList<HashMap<String, String>> getAllOrcamentos() {
		return linhas(myquery);
	}

	public void insertlinhaOrc(HashMap<String, String> linha) {
		inserir("taborc", linha);
	}

	// myquery = perfil
	public void updatelinhaOrc(HashMap<String, String> linha, String serie) {
		alterar("taborc", linha, "dbprofile=? and encnum=? and enclin=? and encser=? and serie=?", myquery, linha.get("encnum"),
				linha.get("enclin"), linha.get("encser"), serie);
	}

	public void deletelinhaOrc(String dbprofile, String encnum, String enclin, String encser, String serie) {
		bd().delete("taborc", "dbprofile=? and encnum=? and enclin=? and encser=? and serie=?",
				new String[]{dbprofile, encnum, enclin, encser, serie});
	}

	// myquery = perfil
	public void updateOrcNum(String estado, String encnum, String encser, String serie) {
		// Unlike updateestadoEnc, this also filters by encser and serie.
		executar("UPDATE taborc SET encestado=? WHERE encnum=? and encser=? and serie=? and dbprofile=?", estado, encnum, encser,
				serie, myquery);
	}

	// ------------------------------------------------------------------ movimentos de armazém (tabmov)

	public ArrayList<HashMap<String, String>> getLinhasMov(int envio) {
		// The int argument does not change the query; rows get the mov* aliases from CHAVES_MOV.
		return renomeia(linhas(myquery), CHAVES_MOV);
	}

	public ArrayList<HashMap<String, String>> getLinhasMovArm(int envio) {
		return renomeia(linhas(myquery), CHAVES_MOV);
	}

	public ArrayList<HashMap<String, Object>> getLinhasMovFoto(int envio) {
		return objetos(renomeia(linhas(myquery), CHAVES_MOV));
	}

	public ArrayList<HashMap<String, String>> getLinhasMovGroup() {
		return renomeia(linhas(myquery), CHAVES_MOV);
	}

	public ArrayList<HashMap<String, Object>> getLinhasMovGroupFoto() {
		return objetos(renomeia(linhas(myquery), CHAVES_MOV));
	}

	public HashMap<String, String> getSumQntPik() {
		return linha(myquery);
	}

	public HashMap<String, String> getTotalPicking() {
		return linha(myquery);
	}

	// myquery = condição sobre tabmov; os pickings são identificados pelo destino
	public List<String> getTagPiking() {
		// GROUP BY destino returns each picking once, in sorted order.
		return coluna("SELECT destino FROM tabmov WHERE " + myquery + " GROUP BY destino ORDER BY destino");
	}

	private void inserirMov(HashMap<String, String> linha, String tipo) {
		HashMap<String, String> mov = new HashMap<>(linha);
		// A tipo already in the line wins over the argument; the caller's map is copied, not
		// changed.
		if (!mov.containsKey("tipo")) {
			mov.put("tipo", tipo);
		}
		inserir("tabmov", mov);
	}

	public void insertlinhaMov(HashMap<String, String> linha, String tipo, String extra) {
		inserirMov(linha, tipo);
	}

	public void insertlinhaMovEnt(HashMap<String, String> linha, String tipo, String extra) {
		inserirMov(linha, tipo);
	}

	public void insertlinhaMovTmp(HashMap<String, String> linha, String tipo, String extra) {
		inserirMov(linha, tipo);
	}

	public void insertlinhaPik(HashMap<String, String> linha, String modo) {
		// Passes the line's own tipo as the screen argument and 0 as extra.
		insertlinhaPik(linha, modo, linha.get("tipo"), 0);
	}

	// Modo "1" (Reset) substitui a quantidade da linha do mesmo artigo/lote no picking, os outros somam;
	// sem essa linha, ou com número de série, é inserida uma nova. O tipo é o da linha ("P", "INV"); o
	// terceiro argumento só diz o ecrã que a grava ("PE", "INV").
	public void insertlinhaPik(HashMap<String, String> linha, String modo, String ecra, int extra) {
		HashMap<String, String> mov = new HashMap<>(linha);
		String tipo = mov.get("tipo");
		// A serial-numbered line is never merged. Otherwise the first line (lowest id) with the
		// same profile, tipo, destino, artigo and lote is looked up, and absent keys are compared
		// as "".
		String existente = preenchido(mov.get("nserie")) ? "" : valor("SELECT id FROM tabmov WHERE dbprofile=? and tipo=? "
						+ "and destino=? and artigo=? and lote=? ORDER BY id LIMIT 1", valorOuVazio(mov.get("dbprofile")), valorOuVazio(tipo),
				valorOuVazio(mov.get("destino")), valorOuVazio(mov.get("artigo")), valorOuVazio(mov.get("lote")));
		if (existente.length() == 0) {
			inserir("tabmov", mov);
			return;
		}
		// This placeholder text is spliced into the SQL twice when valtotal is updated, so the
		// quantity is bound twice there.
		String quantidade = "1".equals(modo) ? "?" : "quantidade+?";
		if (mov.containsKey("valtotal")) {
			// SQLite evaluates every SET expression against the old row, so valtotal repeats the
			// quantity expression. For example, quantidade 3, custo 2.5, modo "0" and a read of 2
			// give quantidade 5 and valtotal round(5*2.5,2)=12.5. The valtotal value in the map
			// only decides which statement runs.
			executar("UPDATE tabmov SET quantidade=" + quantidade + ", valtotal=round((" + quantidade + ")*custo,2) WHERE id=?",
					mov.get("quantidade"), mov.get("quantidade"), existente);
		} else {
			executar("UPDATE tabmov SET quantidade=" + quantidade + " WHERE id=?", mov.get("quantidade"), existente);
		}
	}

	/** A value as a quoted LIKE pattern that matches only itself: its _, % and \ escaped, with its ESCAPE clause. */
	public static String likeExato(String valor) {
		// Backslashes are escaped first, so the ones added for % and _ are not doubled again; e.g.
		// 10%_x gives the SQL text '10\%\_x' ESCAPE '\', and sqlEscapeString adds the quotes and
		// doubles any single quote.
		return DatabaseUtils.sqlEscapeString(valor.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")) + " ESCAPE '\\'";
	}

	private static String valorOuVazio(String v) {
		return v == null ? "" : v;
	}

	public void alteralinhaPik(HashMap<String, String> linha, String id) {
		// Only keys that are tabmov columns are written, to the row with this id, without a
		// profile check.
		alterar("tabmov", linha, "id=?", id);
	}

	public void alteralinhaEntrada(HashMap<String, String> linha, String id) {
		alterar("tabmov", linha, "id=?", id);
	}

	public void deletelinhaMov(String dbprofile, String picking, String id) {
		// The id must also belong to this profile and picking (destino), or nothing is deleted.
		bd().delete("tabmov", "dbprofile=? and destino=? and id=?", new String[]{dbprofile, picking, id});
	}

	public void deletedocMovPik(String dbprofile, String picking) {
		// Only picking lines (tipo 'P') of that destino are removed.
		bd().delete("tabmov", "dbprofile=? and tipo='P' and destino=?", new String[]{dbprofile, picking});
	}

	public void deletedocMovTipo(String dbprofile, String tipo) {
		// Removes every line of this tipo in the profile, whatever its destino or state.
		bd().delete("tabmov", "dbprofile=? and tipo=?", new String[]{dbprofile, tipo});
	}

	// Linhas do documento da entidade; com id só essa linha. Entidade ou id vazios não filtram.
	public void deletedocMov(String dbprofile, String entidade, String id, String tipo) {
		// Each optional value is bound twice: (?='' or entidade=?) is true for every row when
		// entidade is "". For example, deletedocMov(p, "", "", "INV") removes all INV lines of
		// profile p.
		bd().delete("tabmov", "dbprofile=? and tipo=? and (?='' or entidade=?) and (?='' or id=?)",
				new String[]{dbprofile, tipo, entidade, entidade, id, id});
	}

	// Linhas já descartadas (estado 8) deste tipo e módulo (origem); módulo vazio não filtra
	public void deleteMovApagado(String dbprofile, String tipo, String modulo) {
		bd().delete("tabmov", "dbprofile=? and tipo=? and (?='' or origem=?) and estado='8'",
				new String[]{dbprofile, tipo, modulo, modulo});
	}

	public void deleteMovTmp(String dbprofile, String tipo, String modulo) {
		// Same filter as deleteMovApagado, but lines in any state are removed.
		bd().delete("tabmov", "dbprofile=? and tipo=? and (?='' or origem=?)", new String[]{dbprofile, tipo, modulo, modulo});
	}

	// myquery = perfil; muda o estado das linhas pendentes (9) deste tipo e módulo
	public void updateestadoMov(String estado, String tipo, String modulo) {
		executar("UPDATE tabmov SET estado=? WHERE dbprofile=? and tipo=? and (?='' or origem=?) and estado='9'", estado, myquery,
				tipo, modulo, modulo);
	}

	// myquery = perfil
	public void updateestadoMovTmp(String estado, String tipo) {
		// Like updateestadoMov, without the origem filter.
		executar("UPDATE tabmov SET estado=? WHERE dbprofile=? and tipo=? and estado='9'", estado, myquery, tipo);
	}

	// myquery = perfil
	public void updateestadoDocEnt(String estado, String entidade, String tipo, String origem, String destino, String documento) {
		// All five keys must match; there is no empty-means-all rule here.
		executar("UPDATE tabmov SET estado=? WHERE dbprofile=? and entidade=? and tipo=? and origem=? and destino=? and documento=?",
				estado, myquery, entidade, tipo, origem, destino, documento);
	}

	// myquery = perfil
	public void updateestadoDocSep(String estado, String tipo) {
		// Changes every line of the tipo, whatever its current state.
		executar("UPDATE tabmov SET estado=? WHERE dbprofile=? and tipo=?", estado, myquery, tipo);
	}

	public void updatelinhaSeparacao(String movcor, int composto) {
		// Short form: any tipo, no serial, lot or expiry, and one unit added.
		updatelinhaSeparacao("", movcor, composto, "", "", "", "1", "");
	}

	// Soma a quantidade lida à linha com esta chave (movcor); num componente de um composto soma a custo
	public void updatelinhaSeparacao(String tipo, String movcor, int composto, String nserie, String lote, String marca,
			String quantidade, String validade) {
		somaLinha("movcor", movcor, tipo, composto, nserie, lote, validade, quantidade);
	}

	public void updatelinhaInventario(String referencia, int composto, String nserie, String lote, String validade,
			String quantidade, String tipo) {
		// Inventory lines are matched by referencia instead of movcor.
		somaLinha("referencia", referencia, tipo, composto, nserie, lote, validade, quantidade);
	}

	// Atualiza uma linha (a primeira) do tipo com esta chave; série, lote e validade só quando indicados
	private void somaLinha(String campoChave, String chave, String tipo, int composto, String nserie, String lote,
			String validade, String quantidade) {
		// For a component of a composite (composto 1), the count goes into custo and only lines
		// marked desconto '1' are considered; otherwise quantidade is increased.
		String campo = composto == 1 ? "custo" : "quantidade";
		StringBuilder sql = new StringBuilder("UPDATE tabmov SET " + campo + "=" + campo + "+?");
		List<String> args = new ArrayList<>();
		args.add(quantidade);
		// Each extra is written only when filled, so an empty lote keeps the stored lot instead of
		// blanking it.
		String[][] extras = {{"nserie", nserie}, {"lote", lote}, {"validade", validade}};
		for (String[] extra : extras) {
			if (preenchido(extra[1])) {
				sql.append(", ").append(extra[0]).append("=?");
				args.add(extra[1]);
			}
		}
		// The subquery picks the lowest id matching profile, key and tipo, so only one line
		// changes even when several share the key; an empty tipo matches any tipo. Arguments are
		// added in placeholder order: the SET values first, then profile, key and tipo twice.
		sql.append(" WHERE id=(SELECT id FROM tabmov WHERE dbprofile=? and " + campoChave + "=? and (?='' or tipo=?)"
				+ (composto == 1 ? " and desconto='1'" : "") + " ORDER BY id LIMIT 1)");
		args.add(LoginActivity.dbprofile);
		args.add(chave);
		args.add(valorOuVazio(tipo));
		args.add(valorOuVazio(tipo));
		executar(sql.toString(), args.toArray());
	}

	// A linha passa a completa e sai da lista de pendentes
	public void ignoralinhaSeparacao(String tipo, String id, String extra) {
		// Setting quantidade to qntenc marks the line as fully read; e.g. 3 read of 5 ordered
		// becomes 5.
		executar("UPDATE tabmov SET quantidade=qntenc WHERE dbprofile=? and tipo=? and id=?", LoginActivity.dbprofile, tipo, id);
	}

	public void resetlinhaSeparacao(String tipo, String referencia) {
		// Matches on artigo or referencia, so the same code clears a line stored under either
		// field.
		executar("UPDATE tabmov SET quantidade='0' WHERE dbprofile=? and tipo=? and (artigo=? or referencia=?)",
				LoginActivity.dbprofile, tipo, referencia, referencia);
	}

	// Início de um composto: limpa o que foi lido nos componentes
	public void armazemlimpacmp(String chavecmp) {
		// Components are the desconto '1' lines whose destino holds the composite key; their read
		// counts live in custo (see somaLinha) and go back to '0' here.
		executar("UPDATE tabmov SET custo='0' WHERE dbprofile=? and desconto='1' and destino=?", LoginActivity.dbprofile, chavecmp);
	}

	// Composto completo: conta uma unidade na linha do composto
	public void armazemfinalizacmp(String chavecmp) {
		// The composite's own line is the desconto '0' one with the same destino; each call adds
		// one finished unit.
		executar("UPDATE tabmov SET quantidade=quantidade+1 WHERE dbprofile=? and desconto='0' and destino=?",
				LoginActivity.dbprofile, chavecmp);
	}

	public void resetMov() {
		// Deletes every movement line of every profile.
		bd().delete("tabmov", null, null);
	}

	// ------------------------------------------------------------------ stock (tabstk) e inventário (tabinv)

	public ArrayList<HashMap<String, String>> getLinhasStk(int envio) {
		// Rows get stk* aliases from CHAVES_STK next to the column names.
		return renomeia(linhas(myquery), CHAVES_STK);
	}

	public String getstk() {
		// Returns the first column of the first row of myquery, or "" when there is none.
		return valor(myquery);
	}

	public void resetStk() {
		// Deletes stock rows for every profile.
		bd().delete("tabstk", null, null);
	}

	// Armazém(ns) carregado(s) no inventário
	public String getAllInv() {
		// group_concat joins the distinct warehouses with commas, e.g. "A1,A2"; with no rows it
		// yields NULL, which becomes "".
		return valor("SELECT group_concat(DISTINCT armazem) FROM tabinv WHERE dbprofile=?", LoginActivity.dbprofile);
	}

	// Referência do artigo com este código de barras ou referência; "" se não existir
	public String getRefArtigo(String codigo) {
		// Tries the value as barcode and as reference at once; LIMIT 1 takes a single match when
		// several lines share the code.
		return valor("SELECT referencia FROM tabinv WHERE dbprofile=? and (codbarras=? or referencia=?) LIMIT 1",
				LoginActivity.dbprofile, codigo, codigo);
	}

	// Devolve 1 quando a contagem foi gravada
	public int update_inventario(Context context, String referencia, String armazem, String contagem) {
		ContentValues cv = new ContentValues();
		cv.put("contagem", contagem);
		// Sets contagem, replacing rather than adding, on every line of that reference in that
		// warehouse for the active profile.
		int linhas = bd().update("tabinv", cv, "dbprofile=? and referencia=? and armazem=?",
				new String[]{LoginActivity.dbprofile, referencia, armazem});
		if (linhas == 0) {
			// Toast.makeText needs a thread with a Looper, such as the main thread, so callers on
			// other threads reach this branch only if they have one.
			Toast.makeText(context, "Referencia nao existe no armazem " + armazem, Toast.LENGTH_SHORT).show();
			return 0;
		}
		return 1;
	}

	public void updatelinhaInv(String id, String contagem) {
		// Addresses the line by id only, without a profile check.
		executar("UPDATE tabinv SET contagem=? WHERE id=?", contagem, id);
	}

	// Contagem do armazém a zero antes de um novo inventário
	public void resetInv(String armazem) {
		// Only contagem changes; the lines and their quantities stay, so the same list can be
		// counted again.
		executar("UPDATE tabinv SET contagem='0' WHERE dbprofile=? and armazem=?", LoginActivity.dbprofile, armazem);
	}

	public void deleteInv(String armazem) {
		// Removes the warehouse's lines for the active profile entirely, unlike resetInv.
		bd().delete("tabinv", "dbprofile=? and armazem=?", new String[]{LoginActivity.dbprofile, armazem});
	}

	// ------------------------------------------------------------------ entregas (tabent)

	public ArrayList<HashMap<String, String>> getAllDocEntrega() {
		return linhas(myquery);
	}

	public HashMap<String, String> getCabEntregaCli() {
		return linha(myquery);
	}

	public ArrayList<HashMap<String, String>> getDetEntregaCli() {
		return linhas(myquery);
	}

	public HashMap<String, String> getLinChvEntrega() {
		return linha(myquery);
	}

	public HashMap<String, String> getLinhasEntEnviar() {
		return linha(myquery);
	}

	public HashMap<String, String> getLinhasEntQt2() {
		return linha(myquery);
	}

	public void updatelinhaEntrega(String chavelin) {
		// artqt2 counts the units checked on this delivery line; each call adds one and stamps
		// dtalt with the local time.
		executar("UPDATE tabent SET artqt2=artqt2+1, dtalt=datetime('now','localtime') WHERE dbprofile=? and chavelin=?",
				LoginActivity.dbprofile, chavelin);
	}

	public void updatelinhaEntregaMenos(String chavelin) {
		// artqt2>0 keeps the count from going below zero: at 0 the call changes nothing.
		executar("UPDATE tabent SET artqt2=artqt2-1, dtalt=datetime('now','localtime') WHERE dbprofile=? and chavelin=? and artqt2>0",
				LoginActivity.dbprofile, chavelin);
	}

	// Depois do envio: o verificado sai da quantidade a entregar e a verificação recomeça
	public void updatelinhaEntregaEnviado() {
		// Both SET expressions see the old row, so e.g. artqnt 5 with artqt2 3 becomes artqnt 2
		// and artqt2 0; lines with nothing checked are untouched.
		executar("UPDATE tabent SET artqnt=artqnt-artqt2, artqt2=0 WHERE dbprofile=? and artqt2>0", LoginActivity.dbprofile);
	}
}
