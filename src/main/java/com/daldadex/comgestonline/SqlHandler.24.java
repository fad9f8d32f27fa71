package com.daldadex.comgestonline;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each public method opens its own connection and chooses SQL by the prefix of
 * LoginActivity.dbconnector. The SQL is kept in SqlConnectionClass.sqlquery. The status string is
 * returned and also left in z.
 */
public class SqlHandler {

    ResultSet rs;
    PreparedStatement ps;

    SqlConnectionClass connectionClass;
    public String z;

    public String DeleteCbaSQL(String codigo, String cba) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            // Without a connection, no query runs and only the message is returned.
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date();
                String mydtmov = sdf.format(curDate);

                // Connectors that match no branch keep this empty array, so no parameters are
                // bound.
                String[] queryParams = new String[0];
                // Branches are tested in order by prefix, so the first matching prefix decides the
                // SQL.
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "DELETE from cba WHERE ART_CBA=? and ART_REF=?; ";
                    queryParams = new String[]{cba, codigo};
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // Trailing padding in stored references is ignored. The argument is trimmed so
                    // it compares equal.
                    SqlConnectionClass.sqlquery = "DELETE from cba WHERE ART_CBA=? and rtrim(ART_REF)=?; ";
                    queryParams = new String[]{cba, codigo.trim()};
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                setParams(ps, queryParams);
                // The result is "OK" even when no row matched. The deleted count is ignored.
                ps.executeUpdate();
                ps.close();

                con.close();

                z = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            z = "Não foram devolvidos resultados";
        }
        return z;
    }

    public String InsereEtiquetaSQL(String codigo, String Qtd, String etqmod) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                String linhamov = "";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date();
                String mydtmov = sdf.format(curDate);

                String etqmodtst = etqmod;

                // A blank format name is replaced by the name read from fet. The code comes from
                // character 35 of EMP_MAG for the company whose code is characters 4 and 5 of the
                // trimmed database name, so "GES12" gives "12". If no row matches or the lookup
                // fails, the name stays blank.
                if (etqmodtst.trim().length() == 0) {
                    try {
                        PreparedStatement preparedStatement1 = con.prepareStatement("SELECT FET_NOM FROM fet where FET_COD=(SELECT SUBSTRING(EMP_MAG,35,1) from conf.dbo.emp with (nolock) where codigo=substring(?,4,2))");
                        preparedStatement1.setString(1, LoginActivity.dbdatabase.trim());
                        rs = null;
                        rs = preparedStatement1.executeQuery();
                        while (rs.next()) {
                            etqmodtst = rs.getString("FET_NOM");
                        }
                    } catch (SQLException e1) {
                        Log.e("Log", "Erro ao verificar ETQ");
                        e1.printStackTrace();
                    }
                }

                // Number of existing labels for this article and format. Zero means a label is
                // inserted; otherwise the existing one is updated.
                int loopExec2 = 0;
                String[] queryParams = new String[0];

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    loopExec2 = 0;

                    try {
                        // This counts the labels with this format, matching the reference directly
                        // or through the art_cbp and art_cba barcodes. The loop keeps the last
                        // group's values. The count arrives as text and is parsed.
                        PreparedStatement preparedStatement2 = con.prepareStatement("SELECT COUNT(ETQ_REF) as conta,etq_ref FROM etq where (etq_ref=? or etq_ref=(select art.art_ref from art left join cba on art.art_ref=cba.art_ref where art.art_ref=?  or art_cbp=? or art_cba=?) )  and etq_mod=(select fet_cod from fet where fet_nom=?) group by etq_ref");
                        setParams(preparedStatement2, codigo, codigo, codigo, codigo, etqmodtst);
                        rs = null;
                        rs = preparedStatement2.executeQuery();
                        while (rs.next()) {
                            loopExec2 = Integer.parseInt(rs.getString("conta"));
                            linhamov = rs.getString("etq_ref");
                        }
                    } catch (SQLException e1) {
                        Log.e("Log", "Erro ao verificar ETQ");
                        e1.printStackTrace();
                    }

                    String vf = "";
                    // When a label already exists, its stored reference is used. A scanned barcode
                    // then updates the label under the article reference. Otherwise the scanned
                    // value is used, and the insert below matches it against the reference or
                    // either barcode column.
                    if ((loopExec2 > 0) && (linhamov.toString().trim().length() > 0)) {
                        vf = linhamov;
                    } else {
                        vf = codigo;
                    }

                    if (loopExec2 == 0) {
                        // The price is art_ppp when it is positive and today falls between ART_DFP
                        // and art_dip, both inclusive. Otherwise it is art_ven. The quantity goes
                        // to etq_num and art_pep to etq_lar.
                        SqlConnectionClass.sqlquery = "insert into etq (etq_ref,etq_dcr,etq_ven,etq_mod,etq_num,etq_lar) select art.art_ref,art_dcr,CASE WHEN art_ppp>0 and art_dip>=curdate() and curdate()>=ART_DFP THEN art_ppp ELSE art_ven END as precoveenda,(select fet_cod from fet where fet_nom=?),? as qnt,art_pep from art left join cba on art.art_ref=cba.art_ref where art.art_ref=?  or art_cbp=? or art_cba=?";
                        queryParams = new String[]{etqmodtst, Qtd, vf, vf, vf};
                    } else {
                        SqlConnectionClass.sqlquery = "update etq set etq_num=?,etq_mod=(select fet_cod from fet where fet_nom=?),etq_ven=(select CASE WHEN art_ppp>0 and art_dip>=curdate() and curdate()>=ART_DFP THEN art_ppp ELSE art_ven END as precovenda from art where art_ref=?) where etq_ref=?";
                        queryParams = new String[]{Qtd, etqmodtst, vf, vf};
                    }

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                    loopExec2 = 0;

                    try {
                        // Only an exact etq_ref match is checked here, with no barcode resolution.
                        // A count of 0 selects the insert and anything else selects the update.
                        String sqinv = "SELECT COUNT(ETQ_REF) as conta FROM etq where etq_ref=? and etq_mod=(select top 1 fet_cod from fet where fet_nom=?) group by etq_ref";
                        Log.e("Log Query : ", sqinv);
                        PreparedStatement preparedStatement2 = con.prepareStatement(sqinv);
                        setParams(preparedStatement2, codigo, etqmodtst);
                        rs = null;
                        rs = preparedStatement2.executeQuery();
                        while (rs.next()) {
                            loopExec2 = Integer.parseInt(rs.getString("conta"));
                        }
                    } catch (SQLException e1) {
                        Log.e("Log", "Erro ao verificar ETQ.");
                        e1.printStackTrace();
                    }

                    if (loopExec2 == 0) {
                        // etq_tdc is set to 'PDA' and dtalt to the server time on both insert and
                        // update. The insert only finds the article by art_ref.
                        SqlConnectionClass.sqlquery = "insert into etq (dtalt,etq_ref,etq_dcr,etq_ven,etq_mod,etq_num,etq_lar,etq_tdc) select getdate(),art.art_ref,art_dcr,CASE WHEN art_ppp>0 and art_dip>=getdate() and getdate()>=ART_DFP THEN art_ppp ELSE art_ven END as precoveenda,(select top 1 fet_cod from fet where fet_nom=?),? as qnt,art_pep,'PDA' as tdc from art where art.art_ref=? ";
                        queryParams = new String[]{etqmodtst, Qtd, codigo};
                    } else {
                        SqlConnectionClass.sqlquery = "update etq set dtalt=getdate(),etq_num=?,etq_tdc='PDA',etq_mod=(select top 1 fet_cod from fet where fet_nom=?),etq_ven=(select CASE WHEN art_ppp>0 and art_dip>=getdate() and getdate()>=ART_DFP THEN art_ppp ELSE art_ven END as precovenda from art where art_ref=?) where etq_ref=?";
                        queryParams = new String[]{Qtd, etqmodtst, codigo, codigo};
                    }

                } else if (LoginActivity.dbconnector.startsWith("3bcsql_ant")) {
                    loopExec2 = 0;
                    String vf = "";

                    try {
                        String sqinv = "SELECT COUNT(ETQ_REF) as conta , CASE WHEN etq_ref is null THEN 0 ELSE etq_ref END as refer FROM etq where (etq_ref=?  or etq_ref=(select MAX(art.art_ref) from art left join cba on art.art_ref=cba.art_ref where art.art_ref=?  or ltrim(rtrim(art_cbp))=? or ltrim(rtrim(art_cba))=?) ) and etq_mod=(select top 1 fet_cod from fet where fet_nom=?) group by etq_ref";
                        Log.e("Log Query : ", sqinv);
                        PreparedStatement preparedStatement2 = con.prepareStatement(sqinv);
                        setParams(preparedStatement2, codigo, codigo, codigo, codigo, etqmodtst);
                        rs = null;
                        rs = preparedStatement2.executeQuery();
                        while (rs.next()) {
                            loopExec2 = Integer.parseInt(rs.getString("conta"));
                            vf = rs.getString("refer");
                        }

                        sqinv = "select MAX(art.art_ref) as etq_ref from art left join cba on art.art_ref=cba.art_ref where art.art_ref=?  or ltrim(rtrim(art_cbp))=? or ltrim(rtrim(art_cba))=? ";
                        Log.e("Log QueryMAX : ", sqinv);

                        if (vf.toString().trim().length() == 0) {
                            PreparedStatement preparedStatementMAX = con.prepareStatement(sqinv);
                            setParams(preparedStatementMAX, codigo, codigo, codigo);
                            rs = null;
                            rs = preparedStatementMAX.executeQuery();
                            while (rs.next()) {
                                vf = rs.getString("etq_ref");
                            }
                        }
                    } catch (SQLException e1) {
                        Log.e("Log", "Erro ao verificar ETQ.");
                        e1.printStackTrace();
                    }

                    if (vf.toString().trim().length() > 0) {
                        vf = vf;
                    } else {
                        vf = codigo;
                    }

                    if (loopExec2 == 0) {
                        SqlConnectionClass.sqlquery = "insert into etq (dtalt,etq_ref,etq_dcr,etq_ven,etq_mod,etq_num,etq_lar,etq_tdc) select getdate(),art.art_ref,art_dcr,CASE WHEN art_ppp>0 and art_dip>=getdate() and getdate()>=ART_DFP THEN art_ppp ELSE art_ven END as precoveenda,(select top 1 fet_cod from fet where fet_nom=?),? as qnt,art_pep,'PDA' as tdc from art where art.art_ref=? ";
                        queryParams = new String[]{etqmodtst, Qtd, vf};
                    } else {
                        SqlConnectionClass.sqlquery = "update etq set dtalt=getdate(),etq_num=?,etq_tdc='PDA',etq_mod=(select top 1 fet_cod from fet where fet_nom=?),etq_ven=(select CASE WHEN art_ppp>0 and art_dip>=getdate() and getdate()>=ART_DFP THEN art_ppp ELSE art_ven END as precovenda from art where art_ref=?) where etq_ref=?";
                        queryParams = new String[]{Qtd, etqmodtst, vf, vf};
                    }


                } else {
                    if (LoginActivity.dbconnector.startsWith("sage")) {
                        // Two statements are sent as one text. The old temporary price row for the
                        // item is removed before the new one is inserted. Parameters bind in this
                        // order: item, price line, price line again, item.
                        SqlConnectionClass.sqlquery = "delete from TempItemSellingPricesLabels where ItemID=? ; \n" +
                                "insert into TempItemSellingPricesLabels (ItemID,SizeID,LotID,PriceLineID,CreateDate,UnitPrice,TaxIncludedPrice,DtAlt,HrAlt) select top 1 Item.ItemID,'0','',?" +
                                ",cast(getdate() as date),Unitprice,TaxIncludedPrice,cast(getdate() as date),CAST(CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)) from  Item " +
                                "inner Join ItemSellingPrices on Item.ItemID=ItemSellingPrices.ItemID and SizeID=0 and ItemSellingPrices.PriceLineID=? where Item.ItemID=?;";
                        queryParams = new String[]{codigo, LoginActivity.dbprice, LoginActivity.dbprice, codigo};
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }
                }

                // The recount uses the value as passed, not the reference resolved earlier.
                linhamov = codigo;

                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                setParams(ps, queryParams);
                ps.executeUpdate();
                // Stays 1 for every connector except "3bcsql". For those connectors, "OK" only
                // means executeUpdate did not throw. The affected-row count is never read.
                int loopExec3 = 1;

                if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                    // keeps the earlier count when the check returns no rows
                    loopExec3 = loopExec2;

                    // The recount below also resolves barcodes to the article reference. Because
                    // of the GROUP BY, a missing label returns no row rather than a count of zero.
                    // So after an insert, a zero result here means the label was not created.
                    try {
                        String sqinv = "SELECT COUNT(ETQ_REF) as conta FROM etq where (etq_ref=?  or etq_ref=(select art.art_ref from art left join cba on art.art_ref=cba.art_ref where art.art_ref=?  or ltrim(rtrim(art_cbp))=? or ltrim(rtrim(art_cba))=?) ) and etq_mod=(select top 1 fet_cod from fet where fet_nom=?) group by etq_ref";
                        PreparedStatement preparedStatement2 = con.prepareStatement(sqinv);
                        setParams(preparedStatement2, linhamov, linhamov, linhamov, linhamov, etqmodtst);
                        rs = null;
                        rs = preparedStatement2.executeQuery();
                        while (rs.next()) {
                            loopExec3 = Integer.parseInt(rs.getString("conta"));
                        }
                    } catch (SQLException e1) {
                        Log.e("Log", "Erro ao verificar ETQ..");
                        e1.printStackTrace();
                    }
                }

                ps.close();

                con.close();

                // Any label count above zero counts as success.
                if (loopExec3 > 0) {
                    z = "OK";
                } else {
                    z = "Erro ao inserir a etiqueta";
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
            z = "Erro: Não foram devolvidos resultados";
        }
        return z;
    }

    public String ApagaLinhaPikSQL(String numdoc, String tipodoc) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                String[] queryParams = new String[0];
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // Removes every picking line with this document number and type. Both
                    // connectors use the same statement.
                    SqlConnectionClass.sqlquery = "DELETE FROM ficpdt WHERE LIN_NUM = ? AND LIN_REQ = ?";
                    queryParams = new String[]{numdoc, tipodoc};
                }  else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "DELETE FROM ficpdt WHERE LIN_NUM = ? AND LIN_REQ = ?";
                    queryParams = new String[]{numdoc, tipodoc};
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                setParams(ps, queryParams);
                ps.executeUpdate();

                ps.close();

                con.close();

                // Reported even when nothing was deleted.
                z = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            z = "Não foram devolvidos resultados";
        }
        return z;
    }

    /**
     * Binds the values in order to the 1-based placeholders, so their count and order must match
     * the SQL text. An empty array binds nothing.
     */
    private static void setParams(PreparedStatement st, String... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            st.setString(i + 1, values[i]);
        }
    }

}
