package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class SqlHandler {

    /**
     * Status text of the last call. It is shared by every method, and ps, rs and connectionClass
     * are overwritten on each call, so one instance serves one call at a time.
     */
    public String z;
    PreparedStatement ps;
    ResultSet rs;
    SqlConnectionClass connectionClass;

    public String AlteraClienteSQL(String Nome, String NCO, String Pai, String Nif, String Codigo, String Telefone, String Fax, String Telemovel, String Email, String Morada, String Atencao, String Localidade, String Codpostal, String dscpostal, String plafond, String bloqueado, String tarifario, String condpag, String AutoFaturacao, String Observacoes, int acao) {
        Connection con = (connectionClass = new SqlConnectionClass()).CONN();
        // This is the value returned when the insert batch yields no row.
        z = "Erro - Não iniciei o processo.";
        // Dtalt is bound as text in this pattern, from the device clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = formatter.format(new Date());
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "UPDATE cli SET " +
                            " CLI_OBS = ?,CLI_PAG = ?,CLI_BLD = ?,CLI_BLQ = ?,CLI_PLF = ?,CLI_PRC = ?,CLI_MOR = ?, CLI_TEL = ?, CLI_FAX = ?, CLI_TLM = ?, CLI_EML = ?, CLI_RCO=?, ESTADO = '9',Dtalt=?" +
                            " WHERE CLI_COD =?";
                    // The values follow the placeholder order: CLI_BLD takes AutoFaturacao,
                    // CLI_PRC takes tarifario and CLI_RCO takes Atencao.
                    params = Arrays.asList(Observacoes, condpag, AutoFaturacao, bloqueado, plafond, tarifario, Morada, Telefone, Fax, Telemovel, Email, Atencao, currentDateandTime, Codigo);
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    if (acao == 0) {
                        // When pdashboard is "1", payment, block, plafond and price fields are
                        // also written. Otherwise only contact and address data change.
                        if (LoginActivity.pdashboard.equals("1")) {
                            SqlConnectionClass.sqlquery = "UPDATE cli SET " +
                                    "cli_nco=?," +
                                    "cli_loc = ?,cdp_cod = ?,cdp_dcr = ?,cli_nom = ?,CLI_OBS = ?,CLI_PAG = ?,CLI_BLD = ?,CLI_BLQ = ?,CLI_PLF = ?,CLI_PRC = ?,CLI_MOR = ?, CLI_TEL = ?, CLI_FAX = ?, CLI_TLM = ?, CLI_EML = ?, CLI_RCO=?, ESTADO = '9',Dtalt=?" +
                                    " WHERE CLI_COD =?";
                            params = Arrays.asList(NCO, Localidade, Codpostal, dscpostal, Nome, Observacoes, condpag, AutoFaturacao, bloqueado, plafond, tarifario, Morada, Telefone, Fax, Telemovel, Email, Atencao, currentDateandTime, Codigo);
                        } else {
                            SqlConnectionClass.sqlquery = "UPDATE cli SET " +
                                    "cli_nco=?," +
                                    "cli_loc = ?,cdp_cod = ?,cdp_dcr = ?,cli_nom = ?,CLI_OBS = ?,CLI_MOR = ?, CLI_TEL = ?, CLI_FAX = ?, CLI_TLM = ?, CLI_EML = ?, CLI_RCO=?, ESTADO = '9',Dtalt=?" +
                                    " WHERE CLI_COD =?";
                            params = Arrays.asList(NCO, Localidade, Codpostal, dscpostal, Nome, Observacoes, Morada, Telefone, Fax, Telemovel, Email, Atencao, currentDateandTime, Codigo);
                        }
                    } else {
                        // This T-SQL batch returns one result set in both outcomes. If the NIF
                        // already exists, ignoring spaces ("123 456" matches "123456"), CLI_COD
                        // carries an error text. Otherwise it carries the new client code.
                        SqlConnectionClass.sqlquery = "IF EXISTS(SELECT * FROM cli where REPLACE(cli_con,' ','') = REPLACE(?,' ',''))\n" +
                                "select 'Erro - O nif ja existe em outro cliente.' as CLI_COD\n" +
                                "ELSE\n" +
                                "BEGIN\n" +
                                "DECLARE @clicod as int;\n" +
                                "IF (select cliauto FROM conf.dbo.emp  with (nolock) where codigo=substring(?,4,2))=1\n" +
                                "SET @clicod = (select COALESCE(max(cli_cod),0)+1 from cli where cli_cod<99999999);\n" +
                                "ELSE\n" +
                                "SET @clicod=?;\n" +
                                "INSERT INTO CLI (cli_cod,cli_nom,cli_nco,cli_pai,cli_con, cli_tel, cli_fax, cli_tlm, cli_eml, cli_mor, cli_cnt, cli_loc, cdp_cod, cdp_dcr, cli_prc, cli_dia, cli_pag, cli_obs,cli_ven) \n" +
                                "VALUES (@clicod,?,?,?,?,?,?,?,?," +
                                "?,?,?,?,?,?,?," +
                                "?,?,?)\n" +
                                "Select @clicod as CLI_COD from cli where cli_cod=@clicod and cli_con=?;\n" +
                                "END";
                        // The order must match every "?" in the batch: existence check, database
                        // name, manual code, the 18 INSERT columns, then the final SELECT. That is
                        // 22 values, with Nif bound four times.
                        params = Arrays.asList(Nif, LoginActivity.dbdatabase.trim(), Nif,
                                Nome, NCO, Pai, Nif, Telefone, Fax, Telemovel, Email,
                                Morada, Atencao, Localidade, Codpostal, dscpostal, tarifario, AutoFaturacao,
                                condpag, Observacoes, LoginActivity.dbvendedor,
                                Nif);
                    }

                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    // params stays empty on this branch, so nothing is bound.
                    SqlConnectionClass.sqlquery =
                            "select year(CREATEDATE) as DAD_DAT from SaleTransaction group by year(CREATEDATE) order by year(CREATEDATE) DESC";

                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery =
                            "select year(fdata) as DAD_DAT from ft group by year(fdata) order by year(fdata) DESC";

                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery =
                            "update Tbl_Clientes set " +
                                    "strMorada_lin1 = ?," +
                                    "strLocalidade = ?," +
                                    "strPostal = ?," +
                                    "strTelefone = ?," +
                                    "strFax = ?," +
                                    "strTelemovel = ?," +
                                    "strEmail = ?," +
                                    "strEmpresa = ?" +
                                    " where intCodigo=? ";
                    // The order matches the SET list: strLocalidade takes dscpostal and strEmpresa
                    // takes Atencao.
                    params = Arrays.asList(Morada, dscpostal, Codpostal, Telefone, Fax, Telemovel, Email, Atencao, Codigo);

                }

                // Only 3bcsql uses acao. Every other connector takes the update path whatever acao
                // is.
                if (LoginActivity.dbconnector.startsWith("3bcsql") && acao == 1) {
                    // The insert batch answers with the new client code, or an error text, in CLI_COD
                    try {
                        Log.e("Query", SqlConnectionClass.sqlquery);
                        ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                        bind(ps, params);
                        rs = ps.executeQuery();

                        while (rs.next()) {
                            try {
                                // If several rows come back, the last CLI_COD wins. If none come
                                // back, z keeps its opening "Erro" message.
                                z = rs.getString("CLI_COD");
                            } catch (SQLException ex) {
                                LogtoFile.add(formatter.format(new Date()) + " : Erro ao inserir/atualizar o cliente - " + rs.getString("CLI_COD").trim() + " - " + ex.getMessage());
                            }
                        }
                    } catch (SQLException ex) {
                        // Failures here are only logged. z is not changed, and the statement is
                        // still closed below.
                        LogtoFile.add(formatter.format(new Date()) + " : Erro ao inserir/atualizar o cliente - " + ex.getMessage());
                    }
                } else {
                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    bind(ps, params);
                    ps.executeUpdate();
                    z = "OK";
                }


                ps.close();
                con.close();
            }
        } catch (Exception ex) {
            System.out.println(ex);
            LogtoFile.add(formatter.format(new Date()) + " : Erro ao inserir/atualizar o cliente - " + ex.getMessage());
            z = "Erro ao executar o pedido.";
        }

        return z;
    }


    /**
     * Updates contact fields of supplier Codigo and returns "OK" or an error text in z.
     */
    public String AlteraFornecedorSQL(String Codigo, String Telefone, String Fax, String Telemovel, String Email, String Morada, String ATencao) {
        Connection con = (connectionClass = new SqlConnectionClass()).CONN();
        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = formatter.format(new Date());
                List<String> params = new ArrayList<String>();
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "UPDATE tfo SET " +
                            " FOR_MOR = ?, FOR_TEL = ?, FOR_FAX = ?, FOR_TLM = ?, FOR_EML = ?,FOR_RCO=?, ESTADO = '9',Dtalt=?" +
                            " WHERE FOR_COD =?";
                    params = Arrays.asList(Morada, Telefone, Fax, Telemovel, Email, ATencao, currentDateandTime, Codigo);

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "UPDATE tfo SET " +
                            " FOR_MOR = ?, FOR_TEL = ?, FOR_FAX = ?, FOR_TLM = ?, FOR_EML = ?,FOR_RCO=?, ESTADO = '9',Dtalt=?" +
                            " WHERE FOR_COD =?";
                    params = Arrays.asList(Morada, Telefone, Fax, Telemovel, Email, ATencao, currentDateandTime, Codigo);

                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery =
                            "select year(CREATEDATE) as DAD_DAT from SaleTransaction group by year(CREATEDATE) order by year(CREATEDATE) DESC";

                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery =
                            "select year(fdata) as DAD_DAT from ft group by year(fdata) order by year(fdata) DESC";

                }
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bind(ps, params);
                ps.executeUpdate();
                ps.close();
                con.close();
                z = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            // Any failure, including a failed prepare, ends up as this message.
            z = "Não foram devolvidos resultados";
        }


        return z;
    }

    /**
     * Adds one purchase-order line for product CodProd to document NumFt.
     */
    public String LancaEncCompraSQL(String CodProd, String Descricao, String NumFt, String QTPedKG, String UserId, String VendCod) {
        Connection con = (connectionClass = new SqlConnectionClass()).CONN();
        try {
            if (con == null)
            {
                z = "Erro ao ligar ao SQL server";
            }
            else
            {
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
                String CurrentDate = formatter1.format(new Date());
                SimpleDateFormat formatter2 = new SimpleDateFormat("ddMM");
                // ddMM gives four digits, so with NumFt "12" and CodProd "A7" the key is those
                // digits followed by "12A7". Only the 3bc.pt and 3bcmysql insert binds it.
                String Chave = formatter2.format(new Date()) + NumFt + CodProd;
                List<String> params = new ArrayList<String>();

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    SqlConnectionClass.sqlquery = "INSERT INTO ficpdt(LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO, LIN_MOV, LIN_ENT) " +
                            "\tVALUES(?,?, ?,?, ?, ?, ?, ?, ?, '9','C',?)";
                    // CodProd fills both ART_REF and LIN_REQ, and QTPedKG fills both LIN_QNT and
                    // LIN_QN2.
                    params = Arrays.asList(NumFt, QTPedKG, CodProd, CodProd, QTPedKG, CurrentDate, CurrentDate, NumFt, Chave, NumFt);

                } else if (LoginActivity.dbconnector.startsWith("3bcsql"))
                {
                    // On 3bcsql, LIN_CHV is the table-wide maximum plus one, and LIN_LIN is the
                    // next line number within the same document. Both start at 1 when no rows
                    // exist.
                    SqlConnectionClass.sqlquery = "INSERT INTO ficpdt(LIN_VAL,LIN_DCR,LIN_FUN,LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO, LIN_LIN, LIN_LOJ, LIN_ALT, LIN_MOV, LIN_ENT) " +
                            "\tVALUES('',?,?,?,?, ?,?, ?, ?, ?, ?, (select COALESCE(max(lin_chv)+1,1) from ficpdt), '9',(select COALESCE(max(lin_lin)+1,1) from ficpdt where lin_num=?" +
                            "),?,0,'C',?)";
                    // There are 13 values in placeholder order. NumFt fills LIN_DAD, LIN_NUM, the
                    // line-number subquery and LIN_ENT.
                    params = Arrays.asList(Descricao, LoginActivity.dbvendedor.trim(), NumFt, QTPedKG, CodProd, CodProd, QTPedKG, CurrentDate, CurrentDate, NumFt, NumFt, LoginActivity.loja.trim(), NumFt);

                } else if (LoginActivity.dbconnector.startsWith("sage"))
                {
                    SqlConnectionClass.sqlquery =
                            "select year(CREATEDATE) as DAD_DAT from SaleTransaction group by year(CREATEDATE) order by year(CREATEDATE) DESC";

                } else if (LoginActivity.dbconnector.startsWith("phc"))
                {
                    SqlConnectionClass.sqlquery =
                            "select year(fdata) as DAD_DAT from ft group by year(fdata) order by year(fdata) DESC";

                }

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bind(ps, params);
                ps.executeUpdate();
                ps.close();
                con.close();
                z = "OK";
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            z = "Não foram devolvidos resultados";
        }
        return z;
    }

    public List<String> getDocumentosProd(String Ordem, String Procura, String VendCod) {
        Connection con = (connectionClass = new SqlConnectionClass()).CONN();
        List<String> wordList = new ArrayList<String>();
        // An empty search becomes "%" so every client matches. A null Procura throws before the
        // try block.
        if (Procura.length() == 0) {
            Procura = "%";
        }
        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                List<String> params = new ArrayList<String>();
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT DAD_TDC as tpdoc FROM dad,cli,tdc where  (CLI_NOM LIKE ? or CLI_NCO LIKE ? or CLI_COD LIKE ?) AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' GROUP BY DAD_TDC";
                    // The code column gets no surrounding wildcards, so it matches only exactly,
                    // or everything when the search was empty.
                    params = Arrays.asList("%" + Procura + "%", "%" + Procura + "%", Procura);

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT DAD_TDC as tpdoc FROM cli,tdc,enc where  (CLI_NOM LIKE ? or CLI_NCO LIKE ? or CLI_COD LIKE ?) AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' GROUP BY DAD_TDC";
                    params = Arrays.asList("%" + Procura + "%", "%" + Procura + "%", Procura);

                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery =
                            "";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery =
                            "select rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) from bo group by rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20)";

                }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery =
                            "SELECT strAbrevTpDoc as tpdoc FROM Mov_Encomenda_Cab where (strECVDNome LIKE ? or intCodEntidade LIKE ? or strECVDNumContrib LIKE ?) and bitAnulado=0 and bitquotation>=0 group by strAbrevTpDoc ";
                    // Only the name gets wildcards. The entity code and tax number must match
                    // Procura exactly.
                    params = Arrays.asList("%" + Procura + "%", Procura, Procura);

                }
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bind(ps, params);
                rs = ps.executeQuery();
                wordList.add("Todos");
                while (rs.next()) {
                    wordList.add(rs.getString("tpdoc"));
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return wordList;
    }

    /**
     * JDBC parameters are 1-based, so list element 0 binds to the first "?". Every value is bound
     * as a string and left to the driver to convert.
     */
    private void bind(PreparedStatement statement, List<String> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            statement.setString(i + 1, params.get(i));
        }
    }
}
