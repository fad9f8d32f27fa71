package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs pending-order line queries and adapts the SQL to the backend named by
 * LoginActivity.dbconnector.
 */
public class SqlHandler {
    private static final Logger log = LoggerFactory.getLogger(SqlHandler.class);
    SqlConnectionClass connectionClass;
    /**
     * Holds the status message of the most recent call. Callers read it after the returned list,
     * and each call overwrites it.
     */
    public String z;
    String TAG = "Testa Con";
    PreparedStatement ps;
    ResultSet rs;
    int size = 0;
    public static StringBuilder sb;//stringbuilder in sqlhandler
    public static StringBuilder sbprinter;
    public static String prop1="";
    DecimalFormat df = new DecimalFormat("###,##0.00");

    public ArrayList<HashMap<String, String>> getEncomendasProdutoCli(String usernm)
    {
        // A new SqlConnectionClass and connection are created on every call.
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> my_array = new ArrayList<HashMap<String, String>>();

        try
        {
            // When no connection is available, the method reports it through z and returns an
            // empty list.
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                // set when the query built below takes the entity code as its parameter
                boolean bindEntity = false;
                // sqlquery is a shared static field. If no prefix matches, whatever query an
                // earlier call left there is run.
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_DCR,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS MEULINTOT,LIN_DAT,LIN_DAD FROM lin,tdc WHERE LIN_MOV='V' AND LIN_ENT= ? AND SUBSTR(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='ENC' order by LIN_DAT DESC";
                    bindEntity = true;
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // Unlike the other 3bc query, this one also drops lines where LIN_SAT plus
                    // LIN_NSAT equals LIN_QNT. For example, a quantity of 10 with 6 and 4 sums to
                    // 10 and is excluded.
                    SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_DCR,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS MEULINTOT,LIN_DAT,LIN_DAD FROM lie"+",tdc WHERE LIN_MOV='V' AND LIN_ENT= ? AND SUBSTRING(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='ENC' AND LIN_SAT+LIN_NSAT<>LIN_QNT order by LIN_DAT DESC";
                    bindEntity = true;
                    }
                else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    // The CAST to DECIMAL(10,2) fixes two decimals, so a quantity of 3.5 reads
                    // back as "3.50". LIN_ENT is an empty literal here.
                    SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(CONVERT(VARCHAR(10),dtmDataEntrega,112) AS VARCHAR(10)) ,1,10) as dataentrega,strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,'' as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT, SUBSTRING(CAST(Mov_Encomenda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Encomenda_Lin.intNumero AS CHAR(7)),1,7) AS  LIN_DAD, SUBSTRING(CAST(CONVERT(VARCHAR(10),dtmData,112) AS VARCHAR(10)) ,1,10) as LIN_DAT FROM Mov_Encomenda_Lin inner join Mov_Encomenda_Cab on Mov_Encomenda_Lin.strCodSeccao=Mov_Encomenda_Cab.strCodSeccao and Mov_Encomenda_Lin.strAbrevTpDoc=Mov_Encomenda_cab.strAbrevTpDoc and Mov_Encomenda_Lin.strCodExercicio=Mov_Encomenda_Cab.strCodExercicio and Mov_Encomenda_Lin.intNumero=Mov_Encomenda_Cab.intNumero where fltQuantidadePend>0 and bitanulado=0 AND Mov_Encomenda_Cab.bitQuotation = 0 and intTpEntidade=0 and intCodEntidade=? order by strDescArtigo,SUBSTRING(CAST(CONVERT(VARCHAR(10),dtmData,112) AS VARCHAR(10)) ,1,10) ";
                    bindEntity = true;
                }
                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Bind only when the chosen query holds a "?" placeholder. Setting parameter 1 on
                // a statement without one throws an SQLException, which lands in the catch below
                // and is reported as no results.
                if (bindEntity) {
                    ps.setString(1, usernm);
                }
                rs = ps.executeQuery();

                while (rs.next()) {
                    // getString returns null for SQL NULL columns, so any value in this map may be
                    // null.
                    HashMap<String, String> e = new HashMap<String, String>();
                    e.put("ref", rs.getString("ART_REF"));
                    e.put("dcr", rs.getString("LIN_DCR"));
                    e.put("qnt", rs.getString("LIN_QNT"));
                    e.put("prc", rs.getString("LIN_PRC"));
                    e.put("dsc", rs.getString("LIN_DSC"));
                    e.put("tot", rs.getString("MEULINTOT"));
                    e.put("doc", rs.getString("LIN_DAD"));
                    e.put("data", rs.getString("LIN_DAT"));
                    my_array.add(e);
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        }
        catch (Exception e)
        {
            // Any failure lands here, including prepare, bind and reading rows. Rows already added
            // stay in my_array, so a partial list can come back.
            z = "Não foram devolvidos resultados";
        }
        return my_array;
    }

    public ArrayList<HashMap<String, String>> getEncomendasProdutoFor(String usernm)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> my_array = new ArrayList<HashMap<String, String>>();

        try
        {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                // set when the query built below takes the entity code as its parameter
                boolean bindEntity = false;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // The only differences from getEncomendasProdutoCli are this query, which uses
                    // movement code 'C' instead of 'V', the eticadata query, which uses
                    // intTpEntidade=2 instead of 0, and the extra dataentrega key.
                    SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_DCR,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS MEULINTOT,LIN_DAT,LIN_DAD FROM lin,tdc WHERE LIN_MOV='C' AND LIN_ENT= ? AND SUBSTR(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='ENC' order by LIN_DAT DESC";
                    bindEntity = true;
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_DCR,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS MEULINTOT,LIN_DAT,LIN_DAD FROM lie"+",tdc WHERE LIN_MOV='C' AND LIN_ENT= ? AND SUBSTRING(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='ENC' AND LIN_SAT+LIN_NSAT<>LIN_QNT order by LIN_DAT DESC";
                    bindEntity = true;
                    }
                else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    // LIN_DAD is built as exercise " / " document type " - " number. Each part is
                    // cut to 7 characters.
                    SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(CONVERT(VARCHAR(10),dtmDataEntrega,112) AS VARCHAR(10)) ,1,10) as dataentrega,strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,'' as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT, SUBSTRING(CAST(Mov_Encomenda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Encomenda_Lin.intNumero AS CHAR(7)),1,7) AS  LIN_DAD, SUBSTRING(CAST(CONVERT(VARCHAR(10),dtmData,112) AS VARCHAR(10)) ,1,10) as LIN_DAT FROM Mov_Encomenda_Lin inner join Mov_Encomenda_Cab on Mov_Encomenda_Lin.strCodSeccao=Mov_Encomenda_Cab.strCodSeccao and Mov_Encomenda_Lin.strAbrevTpDoc=Mov_Encomenda_cab.strAbrevTpDoc and Mov_Encomenda_Lin.strCodExercicio=Mov_Encomenda_Cab.strCodExercicio and Mov_Encomenda_Lin.intNumero=Mov_Encomenda_Cab.intNumero where fltQuantidadePend>0 and bitanulado=0 AND Mov_Encomenda_Cab.bitQuotation = 0 and intTpEntidade=2 and intCodEntidade=? order by strDescArtigo,SUBSTRING(CAST(CONVERT(VARCHAR(10),dtmData,112) AS VARCHAR(10)) ,1,10)";
                    bindEntity = true;
                }
                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                if (bindEntity) {
                    ps.setString(1, usernm);
                }
                rs = ps.executeQuery();

                while (rs.next()) {
                    HashMap<String, String> e = new HashMap<String, String>();
                    e.put("ref", rs.getString("ART_REF"));
                    e.put("dcr", rs.getString("LIN_DCR"));
                    e.put("qnt", rs.getString("LIN_QNT"));
                    e.put("prc", rs.getString("LIN_PRC"));
                    e.put("dsc", rs.getString("LIN_DSC"));
                    e.put("tot", rs.getString("MEULINTOT"));
                    e.put("doc", rs.getString("LIN_DAD"));
                    e.put("data", rs.getString("LIN_DAT"));
                    // Only this supplier variant copies dataentrega. The 3bc queries return it as
                    // an empty string, and eticadata returns it as eight digits, year then month
                    // then day (CONVERT style 112).
                    e.put("dataentrega", rs.getString("dataentrega"));
                    my_array.add(e);
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        }
        catch (Exception e)
        {
            z = "Não foram devolvidos resultados";
        }
        return my_array;
    }

}
