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
import com.daldadex.comgestonline.Armazem.ArmazemActivity;
import java.sql.SQLException;
import java.util.List;
import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.BitmapFactory;
import android.os.Environment;
import java.text.DateFormat;
import java.util.Arrays;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;


/**
 * Runs pending-order line queries and adapts the SQL to the backend named by
 * LoginActivity.dbconnector.
 */
@SuppressWarnings({"deprecation", "WeakerAccess", "SameParameterValue", "RedundantSuppression", "ConstantConditions"})
public class SqlHandler {
    private static final Logger log = LoggerFactory.getLogger(SqlHandler.class);
    /**
     * connectionClass, rs and ps are overwritten on every call, and ps and statusMessage are
     * instance fields, so one instance serves one call at a time. One instance should run only one
     * getVendasProduto call at a time.
     */
    SqlConnectionClass connectionClass;
    /**
     * Status text of the most recent call, shared by every method. Every path sets it and each
     * call overwrites it, so callers read it right after the call, once the returned list is back.
     * It is "Erro ao ligar ao SQL server" when no connection is made; "Dados Atualizados" (or
     * "Dados Recebidos", or "OK") on success, where "Dados Atualizados" comes only after the query
     * ran, every row was read and every handle was closed; and "Não foram devolvidos resultados"
     * after any exception. ps, rs and connectionClass are overwritten on each call, so one
     * instance serves one call at a time.
     */
    public String statusMessage;
    String TAG = "Testa Con";
    /**
     * ps, rs and connectionClass are shared by every method, and ps and rs are instance fields
     * overwritten by every method, so calls on one instance must not overlap: one instance must not
     * run two queries at the same time.
     */
    PreparedStatement ps;
    /**
     * The result set and statement of the latest query live in fields shared by every call on this
     * instance.
     */
    ResultSet rs;
    /**
     * Holds 0 or 1 on the MySQL connectors and a driver fetch size on the others. It is only ever
     * compared against zero.
     */
    int size = 0;
    /**
     * These are shared by all instances. sb is only ever appended to, never cleared here; it must
     * be set before getTotalPendenteFor or getTotalPendenteCli run, and each of those calls adds
     * to what is already there. They must be set before getDetalhesPendenteCli reads any row.
     * Otherwise the first append throws and the call ends in the catch, with only the first row
     * in the returned list.
     */
    public static StringBuilder sb;//stringbuilder in sqlhandler
    public static StringBuilder sbprinter;
    public static String prop1="";
    /**
     * Always two decimals, with grouping every three digits. The symbols follow the default
     * locale.
     */
    DecimalFormat df = new DecimalFormat("###,##0.00");

    public ArrayList<HashMap<String, String>> getEncomendasProdutoCli(String entidade)
    {
        // A new SqlConnectionClass and connection are created on every call.
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> my_array = new ArrayList<HashMap<String, String>>();

        try
        {
            // When no connection is available, the method reports it through statusMessage and returns an
            // empty list.
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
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
                    ps.setString(1, entidade);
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
                statusMessage = "Dados Atualizados";
            }
        }
        catch (Exception e)
        {
            // Any failure lands here, including prepare, bind and reading rows. Rows already added
            // stay in my_array, so a partial list can come back.
            statusMessage = "Não foram devolvidos resultados";
        }
        return my_array;
    }

    public ArrayList<HashMap<String, String>> getEncomendasProdutoFor(String entidade)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> my_array = new ArrayList<HashMap<String, String>>();

        try
        {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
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
                    ps.setString(1, entidade);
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
                statusMessage = "Dados Atualizados";
            }
        }
        catch (Exception e)
        {
            statusMessage = "Não foram devolvidos resultados";
        }
        return my_array;
    }

/*
 * Builds and runs the sales and order history queries for each supported back-end. The query text
 * goes into the shared static SqlConnectionClass.sqlquery, and the rows come back as a list of
 * string maps. Status text for the caller is left in statusMessage.
 */

    /**
     * pid is an article reference and cid an entity code. An empty cid selects history for pid
     * across entities; an empty pid selects all lines for cid; both set selects lines for that
     * pair. In the cid-empty mode, tipo 1 and 2 select order lines and any other value selects
     * past sales. Never returns null: on failure the list is empty or partly filled, and statusMessage says
     * why.
     */
    public ArrayList<HashMap<String, String>> getVendasProduto(String pid,String cid, String cven, int tipo){
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();

        String vendedor="%";
        // Modulos must be at least three characters long, or substring(2, 3) throws before any
        // connection is opened, and nothing in this method catches it. Unless all three conditions
        // hold, vendedor stays "%", which every LIKE filter below treats as "any salesman".
        if((LoginActivity.pdashboard.equals("0"))&&(!LoginActivity.pverccc.startsWith("1"))&&(!LoginActivity.Modulos.substring(2, 3).equals("0"))) {
            vendedor = cven;
        }
        // With no connection only statusMessage is set, and the empty list is returned.
        if (con == null) {
            statusMessage = "Erro ao ligar ao SQL server";
        }else{
            // values bound to the "?" placeholders of the query, in order
            ArrayList<String> params = new ArrayList<String>();
            try{
                if("".equals(cid)){ // por cliente
                    try{
                        if (tipo == 1) { // encomendas de vendaS
                            // The connector is picked by the prefix of LoginActivity.dbconnector.
                            // If no prefix matches, SqlConnectionClass.sqlquery keeps whatever
                            // text the last call stored there, params stays empty, and that query
                            // is prepared with nothing bound.
                            if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC," +
                                        "ROUND((LIN_TOT),2) AS MEULINTOT,CLI_NOM,CLI_COD,LIN_DAT,LIN_DAD FROM lin,cli,tdc WHERE LIN_MOV='V' AND SUBSTR(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='ENC' AND LIN_ENT=CLI_COD AND ART_REF = ? order by LIN_DAT DESC";
                                params.add(pid);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // 3bc
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_ENT,CAST(ROUND(LIN_QNT,2)  AS NUMERIC(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,3)  AS NUMERIC(10,3)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS NUMERIC(10,2)) AS LIN_DSC," +
                                        "CAST(ROUND((LIN_TOT),2) AS NUMERIC(10,2)) AS MEULINTOT,CLI_NOM,CLI_COD,LIN_DAT,LIN_DAD FROM lie,cli WHERE LIN_MOV='V' AND LIN_ENT=CLI_COD AND ART_REF = ? order by LIN_DAT DESC";
                                params.add(pid);
                            }else if (LoginActivity.dbconnector.startsWith("sage")) {
                                // CONVERT style 105 gives LIN_DAT as dd-mm-yyyy text. The
                                // eticadata, primavera and wintouch queries return it as a DATE
                                // cast instead, so its string form differs between connectors.
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ItemID AS ART_REF,saleTransactionDetails.PartyID AS LIN_ENT,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS MEULINTOT,RTRIM(Cast(Customer.CustomerID AS CHAR))+' - '+Cast(Customer.OrganizationName AS CHAR) AS CLI_NOM,Customer.CustomerID AS CLI_COD,CONVERT(VARCHAR(10),saleTransactionDetails.CreateDate,105) AS LIN_DAT," +
                                        "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS LIN_DAD " +
                                        "FROM saleTransactionDetails,Customer WHERE Customer.SalesmanID LIKE ? and saleTransactionDetails.PartyID=Customer.PartyID AND ItemID = ? order by saleTransactionDetails.CreateDate DESC";
                                params.add(vendedor);
                                params.add(pid);
                            }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                // phc
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ref AS ART_REF,no AS LIN_ENT,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC, " +
                                        "CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS MEULINTOT, nome AS CLI_NOM, no AS CLI_COD, CONVERT(VARCHAR(10),fdata,105) AS LIN_DAT, SUBSTRING(CAST(year(fdata) AS CHAR(4)),1,4)+' / '+" +
                                        "SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(ft.fno AS CHAR(10)),1,10) AS LIN_DAD FROM fi,ft where fi.ftstamp=ft.ftstamp AND ref = ? and ft.Vendedor LIKE ? order by fdata DESC";
                                params.add(pid);
                                params.add(vendedor);
                            } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                // CONVERT style 112 turns dtmDataEntrega into yyyymmdd text.
                                // eticadata is the only connector here that fills dataentrega; the
                                // others select an empty string under that name.
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(CONVERT(VARCHAR(10),dtmDataEntrega,112) AS VARCHAR(10)) ,1,10) as dataentrega,strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,intCodEntidade as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,strECVDNome as CLI_NOM,intCodEntidade as CLI_COD,CAST(dtmData as date) as LIN_DAT,SUBSTRING(CAST(Mov_Encomenda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Encomenda_Lin.intNumero AS CHAR(7)),1,7) AS LIN_DAD FROM Mov_Encomenda_Lin,Mov_Encomenda_Cab  inner join Tbl_Tipos_Documentos on Mov_Encomenda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura where Mov_Encomenda_Lin.strCodSeccao=Mov_Encomenda_Cab.strCodSeccao and Mov_Encomenda_Lin.strAbrevTpDoc=Mov_Encomenda_Cab.strAbrevTpDoc and Mov_Encomenda_Lin.strCodExercicio=Mov_Encomenda_Cab.strCodExercicio and Mov_Encomenda_Lin.intNumero=Mov_Encomenda_Cab.intNumero and strCodArtigo=? and bitAnulado=0 AND fltQuantidadePend <> 0 AND Mov_Encomenda_Cab.bitQuotation = 0 AND Mov_Encomenda_Cab.intTpEntidade <= 1 order by dtmData DESC";
                                params.add(pid);
                            } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                                // "or Vendedor is null" keeps lines with no salesman. LIKE '%'
                                // does not match NULL, so without it those lines would be dropped
                                // even in the unrestricted case.
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,Artigo as ART_REF,Descricao as LIN_DCR,Entidade as LIN_ENT,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,Entidade as CLI_COD,CAST(CabecDoc.Data as DATE) as LIN_DAT,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS LIN_DAD FROM LinhasDoc inner join CabecDoc on Linhasdoc.IdCabecDoc=CabecDoc.Id inner join CabecDocStatus on CabecDocStatus.IdCabecDoc=CabecDoc.Id where Artigo=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  CabecDoc.Data DESC";
                                params.add(pid);
                                params.add(vendedor);
                            } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                                // MEULINTOT is not read from a column here. It is worked out as
                                // unit price × (100 − discount %) / 100 × quantity, e.g. 10.00 ×
                                // (100 − 15) / 100 × 3 = 25.50. CAST(100 as float) keeps the
                                // division in floating point even when descp is an integer column.
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,cliente as LIN_ENT,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,cliente as CLI_COD,CAST(wgcdoclinhas.Data as DATE) as LIN_DAT,SUBSTRING(CAST(wgcdoclinhas.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoclinhas.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoclinhas.NumDoc AS CHAR(7)),1,7) AS LIN_DAD from wgcdoclinhas inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') where Artigo=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  wgcdoclinhas.Data DESC";
                                params.add(pid);
                                params.add(vendedor);
                            }
                        }else if (tipo == 2) { // encomendas de compra
                            if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC," +
                                        "ROUND((LIN_TOT),2) AS MEULINTOT,FOR_NOM as CLI_NOM,FOR_COD as CLI_COD,LIN_DAT,LIN_DAD FROM lin,tfo,tdc WHERE LIN_MOV='C' AND SUBSTR(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='ENC' AND LIN_ENT=FOR_COD AND ART_REF = ? order by LIN_DAT DESC";
                                params.add(pid);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // 3bc
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_ENT,CAST(ROUND(LIN_QNT,2)  AS NUMERIC(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,3)  AS NUMERIC(10,3)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS NUMERIC(10,2)) AS LIN_DSC," +
                                        "CAST(ROUND((LIN_TOT),2) AS NUMERIC(10,2)) AS MEULINTOT,FOR_NOM as CLI_NOM,FOR_COD as CLI_COD,LIN_DAT,LIN_DAD FROM lie,tfo WHERE LIN_MOV='C' AND LIN_ENT=FOR_COD AND ART_REF = ? order by LIN_DAT DESC";
                                params.add(pid);
                            }else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ItemID AS ART_REF,saleTransactionDetails.PartyID AS LIN_ENT,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS MEULINTOT,RTRIM(Cast(Customer.CustomerID AS CHAR))+' - '+Cast(Customer.OrganizationName AS CHAR) AS CLI_NOM,Customer.CustomerID AS CLI_COD,CONVERT(VARCHAR(10),saleTransactionDetails.CreateDate,105) AS LIN_DAT," +
                                        "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS LIN_DAD " +
                                        "FROM saleTransactionDetails,Customer WHERE Customer.SalesmanID LIKE ? and saleTransactionDetails.PartyID=Customer.PartyID AND ItemID = ? order by saleTransactionDetails.CreateDate DESC";
                                params.add(vendedor);
                                params.add(pid);
                            }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                // phc
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ref AS ART_REF,no AS LIN_ENT,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC, " +
                                        "CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS MEULINTOT, nome AS CLI_NOM, no AS CLI_COD, CONVERT(VARCHAR(10),fdata,105) AS LIN_DAT, SUBSTRING(CAST(year(fdata) AS CHAR(4)),1,4)+' / '+" +
                                        "SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(ft.fno AS CHAR(10)),1,10) AS LIN_DAD FROM fi,ft where fi.ftstamp=ft.ftstamp AND ref = ? and ft.Vendedor LIKE ? order by fdata DESC";
                                params.add(pid);
                                params.add(vendedor);
                            } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                // Same query as the tipo 1 eticadata branch except for the entity
                                // filter: tipo 1 keeps intTpEntidade <= 1, this one keeps
                                // intTpEntidade 2 or 3.
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(CONVERT(VARCHAR(10),dtmDataEntrega,112) AS VARCHAR(10)) ,1,10) as dataentrega,strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,intCodEntidade as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,strECVDNome as CLI_NOM,intCodEntidade as CLI_COD,CAST(dtmData as date) as LIN_DAT,SUBSTRING(CAST(Mov_Encomenda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Encomenda_Lin.intNumero AS CHAR(7)),1,7) AS LIN_DAD FROM Mov_Encomenda_Lin,Mov_Encomenda_Cab  inner join Tbl_Tipos_Documentos on Mov_Encomenda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura where Mov_Encomenda_Lin.strCodSeccao=Mov_Encomenda_Cab.strCodSeccao and Mov_Encomenda_Lin.strAbrevTpDoc=Mov_Encomenda_Cab.strAbrevTpDoc and Mov_Encomenda_Lin.strCodExercicio=Mov_Encomenda_Cab.strCodExercicio and Mov_Encomenda_Lin.intNumero=Mov_Encomenda_Cab.intNumero and strCodArtigo=? and bitAnulado=0 AND fltQuantidadePend <> 0 AND Mov_Encomenda_Cab.bitQuotation = 0 AND Mov_Encomenda_Cab.intTpEntidade in (2,3) order by dtmData DESC";
                                params.add(pid);
                            } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,Artigo as ART_REF,Descricao as LIN_DCR,Entidade as LIN_ENT,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,Entidade as CLI_COD,CAST(CabecDoc.Data as DATE) as LIN_DAT,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS LIN_DAD FROM LinhasDoc inner join CabecDoc on Linhasdoc.IdCabecDoc=CabecDoc.Id inner join CabecDocStatus on CabecDocStatus.IdCabecDoc=CabecDoc.Id where Artigo=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  CabecDoc.Data DESC";
                                params.add(pid);
                                params.add(vendedor);
                            } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,cliente as LIN_ENT,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,cliente as CLI_COD,CAST(wgcdoclinhas.Data as DATE) as LIN_DAT,SUBSTRING(CAST(wgcdoclinhas.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoclinhas.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoclinhas.NumDoc AS CHAR(7)),1,7) AS LIN_DAD from wgcdoclinhas inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') where Artigo=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  wgcdoclinhas.Data DESC";
                                params.add(pid);
                                params.add(vendedor);
                            }
                        } else { // ultimas vendas
                            if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                                SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC," +
                                        "ROUND((LIN_TOT),2) AS MEULINTOT,CLI_NOM,CLI_COD,LIN_DAT,LIN_DAD FROM lin,cli WHERE LIN_MOV='V' AND LIN_ENT=CLI_COD AND ART_REF = ? and CLI_VEN LIKE ? order by LIN_DAT DESC";
                                params.add(pid);
                                params.add(vendedor);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // 3bc
                                SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_ENT,CAST(ROUND(LIN_QNT,2)  AS NUMERIC(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,3)  AS NUMERIC(10,3)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS NUMERIC(10,2)) AS LIN_DSC," +
                                        "CAST(ROUND((LIN_TOT),2) AS NUMERIC(10,2)) AS MEULINTOT,CLI_NOM,CLI_COD,LIN_DAT,LIN_DAD FROM lin,cli WHERE LIN_MOV='V' AND LIN_ENT=CLI_COD AND ART_REF = ? and CLI_VEN LIKE ?  order by LIN_DAT DESC";
                                params.add(pid);
                                params.add(vendedor);
                            }else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = "SELECT ItemID AS ART_REF,saleTransactionDetails.PartyID AS LIN_ENT,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS MEULINTOT,RTRIM(Cast(Customer.CustomerID AS CHAR))+' - '+Cast(Customer.OrganizationName AS CHAR) AS CLI_NOM,Customer.CustomerID AS CLI_COD,CONVERT(VARCHAR(10),saleTransactionDetails.CreateDate,105) AS LIN_DAT," +
                                        "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS LIN_DAD " +
                                        "FROM saleTransactionDetails,Customer WHERE Customer.SalesmanID LIKE ? and saleTransactionDetails.PartyID=Customer.PartyID AND ItemID = ? order by saleTransactionDetails.CreateDate DESC";
                                params.add(vendedor);
                                params.add(pid);
                            }else if (LoginActivity.dbconnector.startsWith("phc")) {
                                // phc
                                SqlConnectionClass.sqlquery = "SELECT ref AS ART_REF,no AS LIN_ENT,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC, " +
                                        "CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS MEULINTOT, nome AS CLI_NOM, no AS CLI_COD, CONVERT(VARCHAR(10),fdata,105) AS LIN_DAT, SUBSTRING(CAST(year(fdata) AS CHAR(4)),1,4)+' / '+" +
                                        "SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(ft.fno AS CHAR(10)),1,10) AS LIN_DAD FROM fi,ft where fi.ftstamp=ft.ftstamp AND ref = ? and ft.Vendedor LIKE ? order by fdata DESC";
                                params.add(pid);
                                params.add(vendedor);
                            } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                // The bitAfectaVolumeVnd / bitConvertido condition keeps documents
                                // that count toward sales volume, plus those that do not but have
                                // not been converted.
                                SqlConnectionClass.sqlquery = "SELECT strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,intCodEntidade as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,strCVDNome as CLI_NOM,intCodEntidade as CLI_COD,CAST(dtmData as date) as LIN_DAT,SUBSTRING(CAST(Mov_Venda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Lin.intNumero AS CHAR(7)),1,7) AS LIN_DAD FROM Mov_Venda_Lin,Mov_Venda_Cab  inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeVnd=1 or (bitAfectaVolumeVnd=0 and Mov_Venda_Cab.bitConvertido=0)) where Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero and strCodArtigo=? and (intCodVendedor LIKE ? or intCodVendedor is null) and bitAnulado=0 order by dtmData DESC";
                                params.add(pid);
                                params.add(vendedor);
                            } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                                SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,Descricao as LIN_DCR,Entidade as LIN_ENT,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,Entidade as CLI_COD,CAST(CabecDoc.Data as DATE) as LIN_DAT,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS LIN_DAD FROM LinhasDoc inner join CabecDoc on Linhasdoc.IdCabecDoc=CabecDoc.Id inner join CabecDocStatus on CabecDocStatus.IdCabecDoc=CabecDoc.Id where Artigo=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  CabecDoc.Data DESC";
                                params.add(pid);
                                params.add(vendedor);
                            } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                                SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,cliente as LIN_ENT,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,cliente as CLI_COD,CAST(wgcdoclinhas.Data as DATE) as LIN_DAT,SUBSTRING(CAST(wgcdoclinhas.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoclinhas.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoclinhas.NumDoc AS CHAR(7)),1,7) AS LIN_DAD from wgcdoclinhas inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') where Artigo=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  wgcdoclinhas.Data DESC";
                                params.add(pid);
                                params.add(vendedor);
                            }
                        }
                        // Logs only the SQL text; the bound values are not part of it.
                        Log.e("Query",SqlConnectionClass.sqlquery);
                        ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                        // JDBC parameter indexes start at 1, so list index p fills placeholder p +
                        // 1. Each branch must add its values in the same order as the ? marks
                        // appear in its SQL. sage binds vendedor before pid, phc binds pid before
                        // vendedor.
                        for (int p = 0; p < params.size(); p++) {
                            ps.setString(p + 1, params.get(p));
                        }
                        rs = ps.executeQuery();
                    } catch (Exception ex) {
                        // On a query failure the empty list is returned at once. The connection
                        // opened above is not closed on this path.
                        statusMessage = "N\u00e3o foram devolvidos resultados";
                        return item;
                    }
                } else if("".equals(pid)){ //por produto
                    try{
                        if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                            // art_ref<>'*' drops lines whose reference is '*'.
                            // SUBSTR(LIN_TDC,1,2)=TDC_COD joins each line to its document type by
                            // the first two characters of LIN_TDC.
                            SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_DCR,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS MEULINTOT,LIN_DAT,LIN_DAD FROM lin,tdc,cli WHERE lin_ent=cli_cod and CLI_VEN LIKE ? and LIN_MOV='V' and art_ref<>'*' AND LIN_ENT= ? AND SUBSTR(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' order by LIN_DAT DESC";
                            params.add(vendedor);
                            params.add(cid);
                        } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            // 3bc
                            SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_DCR,LIN_ENT,CAST(ROUND(LIN_QNT,2) AS NUMERIC(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,3) AS NUMERIC(10,3)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS NUMERIC(10,2)) AS LIN_DSC,CAST(ROUND((LIN_TOT),2) AS NUMERIC(10,2)) AS MEULINTOT,LIN_DAT,LIN_DAD FROM lin,tdc,cli WHERE lin_ent=cli_cod and CLI_VEN LIKE ? and LIN_MOV='V' and art_ref<>'*' AND LIN_ENT= ? AND SUBSTRING(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' order by LIN_DAT DESC";
                            params.add(vendedor);
                            params.add(cid);
                        }else if (LoginActivity.dbconnector.startsWith("sage")) {
                            SqlConnectionClass.sqlquery = "SELECT ItemID AS ART_REF,saleTransactionDetails.Description AS LIN_DCR,saleTransactionDetails.PartyID AS LIN_ENT,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS MEULINTOT,CONVERT(VARCHAR(10),saleTransactionDetails.CreateDate,105) AS LIN_DAT," +
                                    "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS LIN_DAD " +
                                    "FROM saleTransactionDetails WHERE SalesmanID LIKE ? and saleTransactionDetails.PartyID = ? order by saleTransactionDetails.CreateDate DESC";
                            params.add(vendedor);
                            params.add(cid);
                        }else if (LoginActivity.dbconnector.startsWith("phc")) {
                            // phc
                            SqlConnectionClass.sqlquery = "SELECT ref AS ART_REF,design AS LIN_DCR,\tno AS LIN_ENT,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS MEULINTOT," +
                                    "\tCONVERT(VARCHAR(10),fdata,105) AS LIN_DAT,SUBSTRING(CAST(year(fdata) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(ft.fno AS CHAR(10)),1,10) AS LIN_DAD " +
                                    "FROM fi,ft WHERE fi.ftstamp=ft.ftstamp and no = ? and ft.Vendedor LIKE ? order by fdata DESC";
                            params.add(cid);
                            params.add(vendedor);
                        } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                            SqlConnectionClass.sqlquery = "SELECT strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,intCodEntidade as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,strCVDNome as CLI_NOM,strDescArtigo as LIN_DCR,intCodEntidade as CLI_COD,CAST(dtmData as date) as LIN_DAT,SUBSTRING(CAST(Mov_Venda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Lin.intNumero AS CHAR(7)),1,7) AS LIN_DAD FROM Mov_Venda_Lin,Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeVnd=1 or (bitAfectaVolumeVnd=0 and Mov_Venda_Cab.bitConvertido=0)) where Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero and intCodEntidade=? and strCodArtigo is not null and (intCodVendedor LIKE ? or intCodVendedor is null) and bitAnulado=0  order by dtmData DESC";
                            params.add(cid);
                            params.add(vendedor);
                        } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                            SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,Descricao as LIN_DCR,Entidade as LIN_ENT,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,Entidade as CLI_COD,CAST(CabecDoc.Data as DATE) as LIN_DAT,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS LIN_DAD FROM LinhasDoc inner join CabecDoc on Linhasdoc.IdCabecDoc=CabecDoc.Id inner join CabecDocStatus on CabecDocStatus.IdCabecDoc=CabecDoc.Id where Entidade=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  CabecDoc.Data DESC";
                            params.add(cid);
                            params.add(vendedor);
                        } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                            SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,cliente as LIN_ENT,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,cliente as CLI_COD,CAST(wgcdoclinhas.Data as DATE) as LIN_DAT,SUBSTRING(CAST(wgcdoclinhas.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoclinhas.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoclinhas.NumDoc AS CHAR(7)),1,7) AS LIN_DAD from wgcdoclinhas inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') where cliente=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  wgcdoclinhas.Data DESC";
                            params.add(cid);
                            params.add(vendedor);
                        }
                        Log.e("Query",SqlConnectionClass.sqlquery);
                        ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                        for (int p = 0; p < params.size(); p++) {
                            ps.setString(p + 1, params.get(p));
                        }
                        rs = ps.executeQuery();
                    } catch (Exception ex) {
                        statusMessage = "N\u00e3o foram devolvidos resultados";
                        return item;
                    }
                } else { // por produto por cliente
                    try{
                        if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                            SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_DCR,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS MEULINTOT,LIN_DAT,LIN_DAD FROM lin,tdc,cli WHERE lin_ent=cli_cod and CLI_VEN LIKE ? and LIN_MOV='V' and art_ref<>'*' AND LIN_ENT= ? AND art_ref= ? AND SUBSTR(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' order by LIN_DAT DESC";
                            params.add(vendedor);
                            params.add(cid);
                            params.add(pid);
                        } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            // 3bc
                            SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_DCR,LIN_ENT,CAST(ROUND(LIN_QNT,2) AS NUMERIC(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,3) AS NUMERIC(10,3)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS NUMERIC(10,2)) AS LIN_DSC,CAST(ROUND((LIN_TOT),2) AS NUMERIC(10,2)) AS MEULINTOT,LIN_DAT,LIN_DAD FROM lin,tdc,cli WHERE lin_ent=cli_cod and CLI_VEN LIKE ? and LIN_MOV='V' and art_ref<>'*' AND LIN_ENT= ? AND art_ref= ? AND SUBSTRING(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' order by LIN_DAT DESC";
                            params.add(vendedor);
                            params.add(cid);
                            params.add(pid);
                        }else if (LoginActivity.dbconnector.startsWith("sage")) {
                            SqlConnectionClass.sqlquery = "SELECT ItemID AS ART_REF,saleTransactionDetails.Description AS LIN_DCR,saleTransactionDetails.PartyID AS LIN_ENT,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS MEULINTOT,CONVERT(VARCHAR(10),saleTransactionDetails.CreateDate,105) AS LIN_DAT," +
                                    "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS LIN_DAD " +
                                    "FROM saleTransactionDetails WHERE SalesmanID LIKE ? and saleTransactionDetails.PartyID = ? and saleTransactionDetails.ItemID = ? order by saleTransactionDetails.CreateDate DESC";
                            params.add(vendedor);
                            params.add(cid);
                            params.add(pid);
                        }else if (LoginActivity.dbconnector.startsWith("phc")) {
                            // phc
                            SqlConnectionClass.sqlquery = "SELECT ref AS ART_REF,design AS LIN_DCR,\tno AS LIN_ENT,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS MEULINTOT," +
                                    "\tCONVERT(VARCHAR(10),fdata,105) AS LIN_DAT,SUBSTRING(CAST(year(fdata) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(ft.fno AS CHAR(10)),1,10) AS LIN_DAD " +
                                    "FROM fi,ft WHERE fi.ftstamp=ft.ftstamp and no = ? AND ref= ? and ft.Vendedor LIKE ?  order by fdata DESC";
                            params.add(cid);
                            params.add(pid);
                            params.add(vendedor);
                        } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                            // This query has no "or intCodVendedor is null" clause, unlike the
                            // other eticadata queries. Lines with a null salesman are left out
                            // here even when vendedor is "%".
                            SqlConnectionClass.sqlquery = "SELECT strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,intCodEntidade as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,strCVDNome as CLI_NOM,intCodEntidade as CLI_COD,CAST(dtmData as date) as LIN_DAT,SUBSTRING(CAST(Mov_Venda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Lin.intNumero AS CHAR(7)),1,7) AS LIN_DAD FROM Mov_Venda_Lin,Mov_Venda_Cab  inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeVnd=1 or (bitAfectaVolumeVnd=0 and Mov_Venda_Cab.bitConvertido=0)) where Mov_Venda_Lin.strCodSeccao=Mov_Venda_Cab.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_Cab.strAbrevTpDoc and Mov_Venda_Lin.strCodExercicio=Mov_Venda_Cab.strCodExercicio and Mov_Venda_Lin.intNumero=Mov_Venda_Cab.intNumero and intCodEntidade=? and strCodArtigo=? and intCodVendedor LIKE ? and bitAnulado=0  order by dtmData DESC";
                            params.add(cid);
                            params.add(pid);
                            params.add(vendedor);
                        } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                            SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,Descricao as LIN_DCR,Entidade as LIN_ENT,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,Entidade as CLI_COD,CAST(CabecDoc.Data as DATE) as LIN_DAT,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS LIN_DAD FROM LinhasDoc inner join CabecDoc on Linhasdoc.IdCabecDoc=CabecDoc.Id inner join CabecDocStatus on CabecDocStatus.IdCabecDoc=CabecDoc.Id where Entidade=? and Artigo=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  CabecDoc.Data DESC";
                            params.add(cid);
                            params.add(pid);
                            params.add(vendedor);
                        }else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                            SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,cliente as LIN_ENT,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM,cliente as CLI_COD,CAST(wgcdoclinhas.Data as DATE) as LIN_DAT,SUBSTRING(CAST(wgcdoclinhas.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoclinhas.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoclinhas.NumDoc AS CHAR(7)),1,7) AS LIN_DAD from wgcdoclinhas inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') where cliente=? and Artigo=? and (Vendedor LIKE ? or Vendedor is null) and Anulado=0  order by  wgcdoclinhas.Data DESC";
                            params.add(cid);
                            params.add(pid);
                            params.add(vendedor);
                        }
                        Log.e("Query",SqlConnectionClass.sqlquery);
                        ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                        for (int p = 0; p < params.size(); p++) {
                            ps.setString(p + 1, params.get(p));
                        }
                        rs = ps.executeQuery();
                    } catch (Exception ex) {
                        statusMessage = "N\u00e3o foram devolvidos resultados";
                        return item;
                    }
                }

                try {
                    // Every query in the branches above renames its columns to the same aliases
                    // (ART_REF, LIN_QNT, LIN_PRC, LIN_DSC, MEULINTOT, LIN_DAD, LIN_DAT), so this
                    // one loop can read any connector. A new query must keep these aliases plus
                    // the ones its mode reads below. Otherwise getString throws mid-loop.
                    while (rs.next()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Uses the same test as the branch choice above, so the columns
                        // read here always match the query that was run. In this mode each query
                        // must select CLI_COD and CLI_NOM.
                        if ("".equals(cid)) {
                            map.put("pid", rs.getString("ART_REF"));
                            map.put("clicod", rs.getString("CLI_COD"));
                            map.put("clinom", rs.getString("CLI_NOM"));
                            // Only the tipo 1 and tipo 2 queries select dataentrega. The "ultimas
                            // vendas" queries leave it out, so reading it for any other tipo would
                            // throw.
                            if ((tipo == 1)||(tipo == 2))
                            {
                                map.put("dataentrega", rs.getString("dataentrega"));
                            }
                        } else {
                            // In the per-client modes the map keys keep their names but change
                            // meaning: "pid" holds the entity code (LIN_ENT), "clicod" the article
                            // reference and "clinom" the line description. These queries must
                            // therefore select LIN_DCR and LIN_ENT.
                            map.put("pid", rs.getString("LIN_ENT"));
                            map.put("clicod", rs.getString("ART_REF"));
                            map.put("clinom", rs.getString("LIN_DCR"));
                        }
                        map.put("qnt", rs.getString("LIN_QNT"));
                        map.put("prc", rs.getString("LIN_PRC"));
                        map.put("dsc", rs.getString("LIN_DSC"));
                        map.put("tot", rs.getString("MEULINTOT"));
                        map.put("doc", rs.getString("LIN_DAD"));
                        map.put("data", rs.getString("LIN_DAT"));
                        item.add(map);
                    }
                    // Closed in reverse order of creation: result set, then statement, then
                    // connection.
                    rs.close();
                    ps.close();
                    con.close();
                    statusMessage = "Dados Atualizados";
                } catch (Exception e) {
                    // If reading fails part way through, item still holds the rows added before
                    // the failure, and they are returned with this error message. Result set,
                    // statement and connection are closed only on the success path above.
                    statusMessage = "N\u00e3o foram devolvidos resultados";
                }

            } catch (Exception ex) {
                // Catches anything thrown outside the inner blocks. The list returned is whatever
                // had been collected by then.
                statusMessage = "N\u00e3o foram devolvidos resultados";
            }
        }
        return item;
    }

// Loads the purchase history of a product, or of a supplier when an entity is given,
// from the database configured for the login.

    /**
     * Returns one map per purchase line, newest first. An empty entity selects lines of product
     * cod; any other entity, including null, selects lines of that supplier and ignores cod. The
     * result is empty when the connection fails, and partial when reading fails midway.
     */
    public ArrayList<HashMap<String, String>> getComprasProduto(String cod,String entity) {

        connectionClass = new SqlConnectionClass();
        Connection conn = connectionClass.CONN();
        ArrayList<HashMap<String,String>> arr = new ArrayList<HashMap<String, String>>();

        // No connection: the list goes back empty and only statusMessage tells the caller why.
        if (conn == null) {
            statusMessage = "Erro ao ligar ao SQL server";
        } else
        {
            try {

                // Both halves of this if must stay in step with the same test after the query runs, which
                // decides which aliases are read from each row.
                if ("".equals(entity)){
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {

                        // Every query in this branch must expose ART_REF, FOR_COD and FOR_NOM,
                        // plus the common aliases read below. A missing alias makes getString
                        // throw, which ends the loop in the catch with only the rows read so far.
                        SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS MEULINTOT," +
                                "FOR_NOM,FOR_COD,LIN_DAT,LIN_DAD FROM lin,tfo WHERE LIN_MOV='C' AND LIN_ENT=FOR_COD AND ART_REF = ? order by LIN_DAT DESC";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                        // Prices get three decimals here and two everywhere else. NUMERIC(10,2)
                        // holds at most 99999999.99, and a larger value raises an overflow error
                        // that lands in the catch.
                        SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_ENT,CAST(ROUND(LIN_QNT,2) AS NUMERIC(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,3) AS NUMERIC(10,3)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS NUMERIC(10,2)) AS LIN_DSC," +
                                "CAST(ROUND((LIN_TOT),2) AS NUMERIC(10,2)) AS MEULINTOT,FOR_NOM,FOR_COD,LIN_DAT,LIN_DAD FROM lin,tfo WHERE LIN_MOV='C' AND LIN_ENT=FOR_COD AND ART_REF = ? order by LIN_DAT DESC";


                    } else if (LoginActivity.dbconnector.startsWith("sage")) {

                        // Style 105 in CONVERT gives dd-mm-yyyy, exactly ten characters, so
                        // VARCHAR(10) does not cut it. The document label is the first 3
                        // characters of the serial, then " / ", the first 3 of the document type,
                        // " - " and the first 6 of the number.
                        SqlConnectionClass.sqlquery = "SELECT ItemID AS ART_REF,BuyTransactionDetails.PartyID AS LIN_ENT,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC," +
                                "CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                "CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS MEULINTOT,RTRIM(Cast(Supplier.SupplierID AS CHAR))+' - '+Cast(Supplier.OrganizationName AS CHAR) AS FOR_NOM," +
                                "Supplier.SupplierID AS FOR_COD,CONVERT(VARCHAR(10),BuyTransactionDetails.CreateDate,105) AS LIN_DAT," +
                                "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +" +
                                "' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS LIN_DAD FROM BuyTransactionDetails,Supplier " +
                                "WHERE BuyTransactionDetails.PartyID=Supplier.SupplierID AND ItemID = ? order by BuyTransactionDetails.CreateDate DESC";

                    } else if (LoginActivity.dbconnector.startsWith("phc")) {

                        SqlConnectionClass.sqlquery  =  "SELECT ref AS ART_REF, no AS LIN_ENT, CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC, "+
                                "CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS MEULINTOT, nome AS FOR_NOM, no AS FOR_COD, "+
                                "CONVERT(VARCHAR(10),fo.data,105) AS LIN_DAT, SUBSTRING(CAST(year(docdata) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(fo.docnome AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(fo.adoc AS CHAR(20)),1,20) AS LIN_DAD "+
                                "FROM fn,fo "+
                                "where fn.fostamp=fo.fostamp AND ref = ? order by fo.data DESC";

                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {

                        // Lines are kept when their document type counts toward purchase volume,
                        // or when it does not and the header is not marked as converted.
                        SqlConnectionClass.sqlquery = "SELECT strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,intCodEntidade as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC," +
                                "CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                "CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,strFCDNome as FOR_NOM," +
                                "intCodEntidade as FOR_COD,dtmData as LIN_DAT," +
                                "SUBSTRING(CAST(Mov_Compra_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Compra_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +" +
                                "' - '+SUBSTRING(CAST(Mov_Compra_Lin.intNumero AS CHAR(7)),1,7) AS LIN_DAD FROM Mov_Compra_Lin,Mov_Compra_Cab " +
                                "inner join Tbl_Tipos_Documentos on Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeCmp=1 or (bitAfectaVolumeCmp=0 and Mov_Compra_Cab.bitConvertido=0)) " +
                                "where Mov_Compra_Lin.strCodSeccao=Mov_Compra_Cab.strCodSeccao and Mov_Compra_Lin.strAbrevTpDoc=Mov_Compra_Cab.strAbrevTpDoc and Mov_Compra_Lin.strCodExercicio=Mov_Compra_Cab.strCodExercicio and Mov_Compra_Lin.intNumero=Mov_Compra_Cab.intNumero and " +
                                "  strCodArtigo=? order by dtmData DESC";

                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {

                        SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,Descricao as LIN_DCR,Entidade as LIN_ENT,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC," +
                                "CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                "CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM," +
                                "Entidade as CLI_COD,CAST(CabecCompras.DataDoc as DATE) as LIN_DAT," +
                                "SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +" +
                                "' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS LIN_DAD FROM Linhascompras inner join CabecCompras on Linhascompras.IdCabecCompras=CabecCompras.Id " +
                                "inner join CabecComprasStatus on CabecComprasStatus.IdCabecCompras=CabecCompras.Id where Artigo=? and Anulado=0  order by  CabecCompras.DataDoc DESC";

                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {

                        // The total is computed, not read: price times (100 - discount)/100 times
                        // quantity, rounded to 2. For example, 10.00 at 15% for 3 units gives 10 *
                        // 0.85 * 3 = 25.50. The float cast keeps (100 - descp)/100 from being an
                        // integer division.
                        SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,cliente as LIN_ENT,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT," +
                                "CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                "CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as FOR_NOM," +
                                "cliente as FOR_COD,CAST(wgcdoclinhas.Data as DATE) as LIN_DAT," +
                                "SUBSTRING(CAST(wgcdoclinhas.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoclinhas.TipoDoc AS CHAR(7)) ,1,7) +" +
                                "' - '+SUBSTRING(CAST(wgcdoclinhas.NumDoc AS CHAR(7)),1,7) AS LIN_DAD from wgcdoclinhas " +
                                "inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc " +
                                "inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('C','PF','RF') " +
                                "where Artigo=? and Anulado=0  order by  wgcdoclinhas.Data DESC";

                    }
                } else{

                    // In this branch the aliases read are LIN_ENT, ART_REF and LIN_DCR, so every
                    // query here must supply LIN_DCR.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {

                        // Lines whose art_ref is '*' are left out, and only document types whose
                        // TDC_DAD is 'DAD' are kept, matched on the first two characters of
                        // LIN_TDC. SUBSTR here and SUBSTRING in the next query follow the dialect
                        // of each server.
                        SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_DCR,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS MEULINTOT," +
                                "LIN_DAT,LIN_DAD FROM lin,tdc WHERE LIN_MOV='C' and art_ref<>'*' AND LIN_ENT= ? AND SUBSTR(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' order by LIN_DAT DESC";

                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                        SqlConnectionClass.sqlquery = "SELECT ART_REF,LIN_DCR,LIN_ENT,CAST(ROUND(LIN_QNT,2) AS NUMERIC(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,3) AS NUMERIC(10,3)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS NUMERIC(10,2)) AS LIN_DSC," +
                                "CAST(ROUND((LIN_TOT),2) AS NUMERIC(10,2)) AS MEULINTOT," +
                                "LIN_DAT,LIN_DAD FROM lin,tdc WHERE LIN_MOV='C' and art_ref<>'*' AND LIN_ENT= ? AND SUBSTRING(LIN_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' order by LIN_DAT DESC";

                    } else if (LoginActivity.dbconnector.startsWith("sage")) {

                        SqlConnectionClass.sqlquery = "SELECT ItemID AS ART_REF,BuyTransactionDetails.Description AS LIN_DCR,BuyTransactionDetails.PartyID AS LIN_ENT,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC," +
                                "CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                "CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS MEULINTOT," +
                                "CONVERT(VARCHAR(10),BuyTransactionDetails.CreateDate,105) AS LIN_DAT," +
                                "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +" +
                                "' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS LIN_DAD FROM BuyTransactionDetails WHERE BuyTransactionDetails.PartyID = ? order by BuyTransactionDetails.CreateDate DESC";

                    }else if (LoginActivity.dbconnector.startsWith("phc")) {

                        SqlConnectionClass.sqlquery  =  "SELECT ref AS ART_REF,design AS LIN_DCR,no AS LIN_ENT,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,"+
                                "CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,\tCAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS MEULINTOT,"+
                                "CONVERT(VARCHAR(10),docdata,105) AS LIN_DAT,"+
                                "SUBSTRING(CAST(year(docdata) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(fo.docnome AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(fo.adoc AS CHAR(20)),1,20) AS LIN_DAD "+
                                "FROM fn,fo WHERE fn.fostamp=fo.fostamp and no = ? order by fo.docdata DESC";

                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery = "SELECT strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,intCodEntidade as LIN_ENT,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC," +
                                "CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                "CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,strFCDNome as FOR_NOM," +
                                "intCodEntidade as FOR_COD,dtmData as LIN_DAT," +
                                "SUBSTRING(CAST(Mov_Compra_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Compra_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +" +
                                "' - '+SUBSTRING(CAST(Mov_Compra_Lin.intNumero AS CHAR(7)),1,7) AS LIN_DAD FROM Mov_Compra_Lin,Mov_Compra_Cab " +
                                "inner join Tbl_Tipos_Documentos on Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeCmp=1 or (bitAfectaVolumeCmp=0 and Mov_Compra_Cab.bitConvertido=0)) " +
                                "where strCodArtigo is not null and Mov_Compra_Lin.strCodSeccao=Mov_Compra_Cab.strCodSeccao and Mov_Compra_Lin.strAbrevTpDoc=Mov_Compra_Cab.strAbrevTpDoc and Mov_Compra_Lin.strCodExercicio=Mov_Compra_Cab.strCodExercicio and Mov_Compra_Lin.intNumero=Mov_Compra_Cab.intNumero and "+
                                "intCodEntidade=? order by dtmData DESC";

                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {

                        SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,Descricao as LIN_DCR,Entidade as LIN_ENT,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC," +
                                "CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                "CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as CLI_NOM," +
                                "Entidade as CLI_COD,CAST(CabecCompras.DataDoc as DATE) as LIN_DAT," +
                                "SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +" +
                                "' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS LIN_DAD FROM Linhascompras inner join CabecCompras on Linhascompras.IdCabecCompras=CabecCompras.Id " +
                                "inner join CabecComprasStatus on CabecComprasStatus.IdCabecCompras=CabecCompras.Id where Entidade=? and Anulado=0  order by  CabecCompras.DataDoc DESC";

                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {

                        // Only document types C, PF and RF are kept, and cancelled headers are
                        // excluded. The total uses the same price, discount and quantity formula
                        // as the product query.
                        SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,cliente as LIN_ENT,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT," +
                                "CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC," +
                                "CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS MEULINTOT,Nome as FOR_NOM," +
                                "cliente as FOR_COD,CAST(wgcdoclinhas.Data as DATE) as LIN_DAT," +
                                "SUBSTRING(CAST(wgcdoclinhas.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoclinhas.TipoDoc AS CHAR(7)) ,1,7) +" +
                                "' - '+SUBSTRING(CAST(wgcdoclinhas.NumDoc AS CHAR(7)),1,7) AS LIN_DAD from wgcdoclinhas " +
                                "inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc " +
                                "inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('C','PF','RF') " +
                                "where cliente=? and Anulado=0  order by  wgcdoclinhas.Data DESC";

                    }
                }

                // This logs the SQL text only; the bound code is not part of it.
                Log.e("Query", SqlConnectionClass.sqlquery);
                // The query text passes through the static field on SqlConnectionClass, so it must
                // be assigned above before this call.
                ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
                // the product code or the entity code, depending on the branch taken above
                ps.setString(1, "".equals(entity) ? cod : entity);
                rs=ps.executeQuery();

                while (rs.next()) {

                    HashMap<String,String> map = new HashMap<String,String>();

                    // The same map keys carry different columns per mode. For a supplier, "pid"
                    // holds the entity, "forcod" the article and "fornom" the line description.
                    if ("".equals(entity)){
                        map.put("pid", rs.getString("ART_REF"));
                        map.put("forcod", rs.getString("FOR_COD"));
                        map.put("fornom", rs.getString("FOR_NOM"));

                    }else{
                        map.put("pid", rs.getString("LIN_ENT"));
                        map.put("forcod", rs.getString("ART_REF"));
                        map.put("fornom", rs.getString("LIN_DCR"));
                    }

                    map.put("qnt", rs.getString("LIN_QNT"));
                    map.put("prc", rs.getString("LIN_PRC"));
                    map.put("dsc", rs.getString("LIN_DSC"));
                    map.put("tot", rs.getString("MEULINTOT"));
                    map.put("doc", rs.getString("LIN_DAD"));
                    map.put("data", rs.getString("LIN_DAT"));

                    arr.add(map);
                }

                // Closed in reverse order of opening. This runs only when every row was read
                // without an exception.
                rs.close();
                ps.close();
                conn.close();
                statusMessage="Dados Atualizados";

            } catch (Exception ex) {
                // Rows added before the failure stay in arr and are still returned.
                statusMessage = "N\u00e3o foram devolvidos resultados";
            }
        }

        return arr;
    }

    public ArrayList<HashMap<String, String>> getCardex(String artref) {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        ArrayList<HashMap<String, String>> arrRFO = new ArrayList<>();
        HashMap<String, String> map;
        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server"; // Then display an error
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT ART_REF,RFO_FOR,RFO_NOM,RFO_DTC,ROUND(RFO_CST,2) AS RFO_CST,ROUND(RFO_DSC,1) AS RFO_DSC,ROUND(RFO_CSL,2) AS RFO_CSL FROM rfo WHERE RFO_ACT=0 AND ART_REF = ? order by RFO_CSL,RFO_DTC DESC";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT ART_REF,RFO_FOR,FOR_NOM AS RFO_NOM,RFO_DTC," +
                            "CAST(ROUND(RFO_CST,3) AS NUMERIC(10,3))  AS RFO_CST," +
                            "CAST(ROUND(RFO_DSC,2)  AS NUMERIC(10,2)) AS RFO_DSC," +
                            "CAST(ROUND(RFO_CSL,2)  AS NUMERIC(10,2)) AS RFO_CSL FROM rfo left join tfo on rfo.rfo_for=tfo.for_cod " +
                            "WHERE RFO_ACT=0 AND ART_REF = ? order by RFO_CSL,RFO_DTC DESC";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "Select ItemSupplier.SupplierID AS RFO_FOR," +
                            "Supplier.OrganizationName AS RFO_NOM,ItemID AS ART_REF," +
                            "AVG(ROUND(CostPrice,3)) AS RFO_CST, " +
                            "CASE WHEN AVG(Discount1)>0 THEN AVG(ROUND(Discount1,2)) ELSE 0 END as RFO_DSC, " +
                            "CASE WHEN SUM(LastQuantity)>0 THEN ROUND(SUM(LastQuantity),0) ELSE ROUND(AVG(LastQuantity)+1,0) END as RFO_QNT, " +
                            "CONVERT(VARCHAR(10),ItemSupplier.CostPriceDate,112) as RFO_DTC, " +
                            "CASE WHEN AVG(Discount1)>0 THEN AVG(ROUND((ROUND(CostPrice,3)/(1+ROUND(Discount1,2)/100)),3)) ELSE AVG(ROUND(CostPrice,3)) END as RFO_CSL " +
                            "FROM ItemSupplier,Supplier " +
                            "WHERE Supplier.SupplierID=ItemSupplier.SupplierID and ItemID = ? " +
                            "group by ItemID,ItemSupplier.SupplierID,Supplier.OrganizationName,ItemSupplier.CostPriceDate order by ItemID,ItemSupplier.CostPriceDate DESC";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT ref AS ART_REF,no AS RFO_FOR,nome AS RFO_NOM,CONVERT(VARCHAR(10),fn.data,112) AS RFO_DTC,CAST(ROUND(epv,3) AS DECIMAL(10,2)) AS RFO_CST,CAST(ROUND(desconto,1) AS DECIMAL(10,2)) AS RFO_DSC,CAST(ROUND((epv*desconto)/100,3) AS DECIMAL(10,2)) AS RFO_CSL FROM fn,fo WHERE fo.fostamp=fn.fostamp AND ref = ? group by ref,no,nome,fn.data,epv,desconto order by fn.data,epv DESC";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "SELECT strCodArtigo as ART_REF, intCodFornecedor as RFO_FOR, strNome as RFO_NOM, fltPrecoCusto as RFO_CST, fltDesconto1 as RFO_DSC, dtmData AS RFO_DTC, fltLastPurchasePrice AS RFO_CSL, strCodArtigoFornecedor AS ART_REF  FROM Tbl_Gce_CondicoesCompra,Tbl_Fornecedores where Tbl_Gce_CondicoesCompra.intCodFornecedor=Tbl_Fornecedores.intCodigo and strCodArtigo= ? order by dtmdata desc";
                } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                    SqlConnectionClass.sqlquery = "SELECT Artigo as ART_REF, ArtigoFornecedor.Fornecedor as RFO_FOR, Fornecedores.Nome as RFO_NOM, PrCustoUltimo as RFO_CST,DescFor as RFO_DSC, CAST(DatUltEntrada as DATE) AS RFO_DTC, CASE WHEN DescFor>0 THEN COALESCE(CAST(ROUND(PrCustoUltimo/(1+(DescFor/100)),2) as decimal(7,2)),0) ELSE COALESCE(CAST(ROUND(PrCustoUltimo,2) as decimal(7,2)),0) END AS RFO_CSL,ReferenciaFor AS ART,'X' as PPF_QNT FROM ArtigoFornecedor,Fornecedores where ArtigoFornecedor.Fornecedor=Fornecedores.Fornecedor and strCodArtigo= ? order by DatUltEntrada desc";
                } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                    SqlConnectionClass.sqlquery = "SELECT " +
                            " wgcArtTerceiros.artigo as RFO_REF, " +
                            " wgcArtTerceiros.entidade as RFO_FOR, " +
                            "t.nome as RFO_NOM, " +
                            "wgcArtTerceiros.precosiva as RFO_CST, " +
                            "wgcArtTerceiros.desconto as RFO_DSC, " +
                            "CAST(wgcArtTerceiros.dtultcompra as DATE) AS RFO_DTC, " +
                            "CASE WHEN wgcArtTerceiros.desconto>0 THEN COALESCE(CAST(ROUND(wgcArtTerceiros.precosiva/(1+(wgcArtTerceiros.desconto/100)),2) as decimal(7,2)),0) ELSE COALESCE(CAST(ROUND(wgcArtTerceiros.precosiva,2) as decimal(7,2)),0) END AS RFO_CSL, " +
                            "wgcArtTerceiros.codentidade AS ART_REF,'X' as PPF_QNT " +
                            "FROM wGCArtTerceiros  " +
                            "INNER JOIN wgcTerceiros t ON t.codigo = wgcArtTerceiros.entidade " +
                            "WHERE  wgcArtTerceiros.cliente=0 AND t.fornecedor=1 " +
                            "and wgcArtTerceiros.artigo= ? order by wgcArtTerceiros.dtultcompra desc";
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                // article reference bound as a parameter
                ps.setString(1, artref);
                rs = ps.executeQuery();

                while (rs.next()) {
                    map = new HashMap<>();
                    map.put("ref", rs.getString("ART_REF"));
                    map.put("forcod", rs.getString("RFO_FOR"));
                    map.put("fornom", rs.getString("RFO_NOM"));
                    map.put("prc", rs.getString("RFO_CST"));
                    map.put("data", rs.getString("RFO_DTC") != null ? rs.getString("RFO_DTC") : "1900-01-01");
                    map.put("dsc", rs.getString("RFO_DSC"));
                    map.put("tot", rs.getString("RFO_CSL"));
                    if (LoginActivity.dbconnector.startsWith("sage")) {
                        map.put("qnt", rs.getString("RFO_QNT"));
                    } else {
                        map.put("qnt", "?");
                    }

                    arrRFO.add(map);
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("1", ex.getMessage().toString());

        }
        return arrRFO;
    }

    public List<String> getAnosTrabalho() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> list = new ArrayList<>();
        try {

            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server"; // Then display an error
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "select substr(DAD_DAT,1,4) as DAD_DAT from dad group by year(DAD_DAT) DESC";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "select year(DAD_DAT) as DAD_DAT from dad group by year(DAD_DAT) order by year(DAD_DAT) DESC";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "select year(CREATEDATE) as DAD_DAT from SaleTransaction group by year(CREATEDATE) order by year(CREATEDATE) DESC";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "select year(fdata) as DAD_DAT from ft group by year(fdata) order by year(fdata) DESC";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "SELECT year(dtminicio) as DAD_DAT FROM Tbl_Exercicios order by year(dtminicio) DESC";
                }

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                while (rs.next()) {
                    list.add(rs.getString("DAD_DAT"));
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return list;
    }

    public List<String> getListPicking() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> list = new ArrayList<>();
        list.add("");
        try {

            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server"; // Then display an error
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT LIN_NUM as ID FROM ficpdt group by LIN_NUM order by LIN_NUM";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT LIN_NUM as ID FROM ficpdt group by LIN_NUM order by LIN_NUM";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                while (rs.next()) {
                    list.add(rs.getString("ID"));
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return list;
    }

    private static String placeholders(String csv, List<String> params) {
        StringBuilder sb = new StringBuilder();
        for (String item : csv.split(",", -1)) {
            if (sb.length() > 0) sb.append(',');
            sb.append('?');
            params.add(item);
        }
        return sb.toString();
    }

    private static void bindParams(PreparedStatement ps, List<String> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
    }

    public List<String> getListDocCompras() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> params = new ArrayList<>();
        List<String> list = new ArrayList<>();
        list.add("");
        try {

            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server"; // Then display an error
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='C' and tdc_stk in ('E','S') and tdc_dad='DAD'";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20),' (0) #',tdc_stk,'#',tdc_stk,'#',tdc_nac,'#') as ID from tdc " +
                            "where tdc_mov='C' and ( (tdc_stk in ('E','S') and  tdc_dad='DAD') or (tdc_dad='ENC')) and inativo=0  ";
                    if (LoginActivity.docsok.trim().length() > 1) {
                        SqlConnectionClass.sqlquery += " and CHARINDEX(SUBSTRING(tdc_cod,1,2), ?) > 0";
                        params.add(LoginActivity.docsok);
                    }
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "select CONCAT(Documents.TransDocumentID,' - ',replace(DocumentsName.Description,'(Não Usar)',''),' (',CheckOutboundPropertyExistence,')',' #',PhysicalQtyRule,'#',AvailableQtyRule,'#',UpdateTaxReport) as ID \n" +
                            "from Documents inner join Operation on Documents.OperationID=Operation.OperationID inner join DocumentsName on Documents.TransDocumentID=DocumentsName.TransDocumentID and LanguageID='PTG' where TransDocType=0 " +
                            (ArmazemActivity.filtrodoccmp.length() != 0 ? " AND Documents.TransDocumentID in (" + placeholders(ArmazemActivity.filtrodoccmp, params) + ")" : "") +
                            " --and UpdateTaxReport=1 and UpdatePurchaseReport=1 ";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(ps, params);
                rs = ps.executeQuery();

                while (rs.next()) {
                    list.add(rs.getString("ID"));
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return list;
    }

    public List<String> getListDocVendas() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> params = new ArrayList<>();
        List<String> list = new ArrayList<>();
        list.add("");
        try {

            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server"; // Then display an error
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='V' and tdc_stk='S' and tdc_dad='DAD'";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20),' (0) #',tdc_stk,'#',tdc_stk,'#',tdc_nac,'#') as ID from tdc " +
                            "where tdc_mov='V' and tdc_stk in ('E','S') and inativo=0 and tdc_dad='DAD' ";
                    if (LoginActivity.docsok.trim().length() > 1) {
                        SqlConnectionClass.sqlquery += " and CHARINDEX(SUBSTRING(tdc_cod,1,2), ?) > 0";
                        params.add(LoginActivity.docsok);
                    }
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "select CONCAT(Documents.TransDocumentID,' - ',replace(DocumentsName.Description,'(Não Usar)',''),' (',CheckOutboundPropertyExistence,')',' #',PhysicalQtyRule,'#',AvailableQtyRule,'#',UpdateTaxReport) as ID \n" +
                            "from Documents inner join Operation on Documents.OperationID=Operation.OperationID inner join DocumentsName on Documents.TransDocumentID=DocumentsName.TransDocumentID and LanguageID='PTG' where TransDocType=1 and Inactive=0 " +
                            (ArmazemActivity.filtrodocvnd.length() != 0 ? " AND Documents.TransDocumentID in (" + placeholders(ArmazemActivity.filtrodocvnd, params) + ")" : "") +
                            " --and UpdateTaxReport=1 and SignTaxReport='+'";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(ps, params);
                rs = ps.executeQuery();

                while (rs.next()) {
                    list.add(rs.getString("ID"));
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return list;
    }

    public List<String> getListDocEncLoja() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> params = new ArrayList<>();
        List<String> list = new ArrayList<>();

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server"; // Then display an error
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='A' and tdc_stk='E' and tdc_dad='DAD'";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20),' (',IIF(tdc_saf='NP' or tdc_saf='' or tdc_dad='ENC',IIF(tdc_dad='ENC',2,0),1)," +
                            "IIF(tdc_dad='DAD' and tdc_mov='A' and tdc_saf='NP',1,0),')') as ID from tdc WITH (NOLOCK) where tdc_dad in ('DAD','ENC') and tdc_mov in ('A','0') and inativo=0 and tdc_fiv=0 and tdc_que=0 ";
                    if (LoginActivity.docsok.trim().length() > 1) {
                        SqlConnectionClass.sqlquery += " and CHARINDEX(SUBSTRING(tdc_cod,1,2), ?) > 0";
                        params.add(LoginActivity.docsok);
                    }
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "SELECT SUBSTRING(Documents.TransDocumentID,1,3)+' - '+SUBSTRING(DocumentsName.Description,1,20) as ID,Documents.TransDocumentID,DocumentsName.Description,TransactionNatureID as TIPO,OperationID,StockBehavior as stocks,DefaultPrice FROM Documents WITH (NOLOCK) inner join DocumentsName WITH (NOLOCK) on Documents.TransDocumentID=DocumentsName.TransDocumentID and DocumentsName.LanguageID='PTG' where transdoctype=2 and stockbehavior in (0,2,5,6) and TransactionNatureID in (3001,3002,3003,3004,3007) --and Documents.TransDocumentID not in (select TransDocumentID from ConfExtraFieldsDocuments WITH (NOLOCK))  " +
                            (ArmazemActivity.filtrodocstk.length() != 0 ? " AND Documents.TransDocumentID in ('" + ArmazemActivity.filtrodocstk.replace("'", "''").replaceAll("[\\r\\n]", "").replace(",", "','") + "')" : "") +
                            " order by Description";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "DECLARE @query as varchar(500)\n" +
                            "IF COL_LENGTH('ts','u_pda') IS NULL \n" +
                            "begin\n" +
                            "set @query='select CAST(ndos as char(3))+'' - ''+SUBSTRING(nmdos,1,30) as ID,ndos,nmdos,nmdosa,preco2,qtt1,qtt2,qprecocusto,usaiva,producao,tiposaft,idserie,stocks,bdempresas,cmstocks,cm2stocks,rescli,resfor,veserie as movseries from ts WITH (NOLOCK) order by nmdos ';\n" +
                            "exec(@query)\n" +
                            "end\n" +
                            "ELSE\n" +
                            "begin\n" +
                            "set @query='select CAST(ndos as char(3))+'' - ''+SUBSTRING(nmdos,1,30) as ID,ndos,nmdos,nmdosa,preco2,qtt1,qtt2,qprecocusto,usaiva,producao,tiposaft,idserie,stocks,bdempresas,cmstocks,cm2stocks,rescli,resfor,veserie as movseries from ts WITH (NOLOCK) where u_pda=1 order by nmdos ';\n" +
                            "exec(@query)\n" +
                            "end";
                }

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(ps, params);
                rs = ps.executeQuery();
                MainScreenActivity.ArrayDocumentos = new ArrayList<>();
                HashMap<String, String> map;
                while (rs.next()) {
                    list.add(rs.getString("ID"));
                    if (LoginActivity.dbconnector.startsWith("phc")) {
                        map = new HashMap<>();
                        map.put("ID", rs.getString("ID"));
                        map.put("TIPO", rs.getString("preco2"));
                        map.put("STOCKS", rs.getString("stocks"));
                        map.put("ENTIDADES", rs.getString("bdempresas"));
                        map.put("SAISTOCKS", rs.getString("cmstocks"));
                        map.put("ENTSTOCKS", rs.getString("cm2stocks"));
                        map.put("RESCLI", rs.getString("rescli"));
                        map.put("RESFOR", rs.getString("resfor"));
                        map.put("SAFT", rs.getString("tiposaft") != null ? rs.getString("tiposaft") : "--");
                        map.put("MOVSERIES", rs.getString("movseries") != null ? rs.getString("movseries") : "0");
                        MainScreenActivity.ArrayDocumentos.add(map);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        map = new HashMap<>();
                        map.put("ID", rs.getString("ID"));
                        map.put("TIPO", rs.getString("TIPO"));
                        map.put("STOCKS", rs.getString("stocks"));
                        MainScreenActivity.ArrayDocumentos.add(map);
                    }
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return list;
    }

    public List<String> getLojas()
    {
    	connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

    	List<String> lojas = new ArrayList<String>();
		lojas.add("Todas");    
        try {
             if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery =  "SELECT CONCAT('L ',SUBSTRING(LOJ_COD,1,2),' - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_COD,LOJ_DCR FROM loj order by LOJ_COD";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(convert(varchar, LOJ_COD ),1,2)+' - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_COD,LOJ_DCR FROM loj order by LOJ_COD";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_COD,Description as LOJ_DCR FROM Warehouse order by WarehouseID";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(CAST(no AS CHAR),1,2) as LOJ_COD,nome as LOJ_DCR FROM sz order by no";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(CAST(no AS CHAR),1,2) as LOJ_COD,nome as LOJ_DCR FROM sz order by no";
                }
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);

                rs = ps.executeQuery();
                while (rs.next()) {
                    lojas.add(rs.getString("LOJ_COD"));
                }
                rs.close();

                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }



            return lojas;
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Lojas", "Erro");
            return lojas;
        }
    }

    public List<String> getLojasEnc(int modo)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List<String> lojas = new ArrayList<String>();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery =  "SELECT CONCAT(SUBSTRING(LOJ_COD,1,2),'  - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery =
                            "SELECT SUBSTRING(convert(varchar, LOJ_COD ),1,2)+'  - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_COD,LOJ_DCR " +
                                    "FROM loj where loj_act=1 and loj_for=0 " + ((modo==1)?"AND LOJ_FOR=0  AND LOJ_COD in ('"+LoginActivity.lojatrab+"')":"AND LOJ_FOR=0  AND LOJ_COD not in ('"+LoginActivity.lojatrab+"')") + "/*and loj_pri=1*/ order by CAST(LOJ_COD as numeric(3))";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    String filtro = "";
                    if (ArmazemActivity.armok.length()!=0)
                    {
                        if (modo==1)
                        {filtro=" WHERE WarehouseID in ('"+ArmazemActivity.armok.replace(",", "','")+"')";}
                    }
                    SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_COD,Description as LOJ_DCR,CASE WHEN WarehouseID='"+LoginActivity.loja+"' THEN 1 ELSE 0 END as ordem FROM Warehouse "+filtro+" order by ordem desc,WarehouseID";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
					SqlConnectionClass.sqlquery = "DECLARE @query as varchar(MAX);\n" +
							"if (COL_LENGTH('ag','u_armazem') IS NULL)\n" +
							"SELECT CAST(no as char(3))+' - '+SUBSTRING(nome,1,40) as LOJ_COD,no,nome,'0' as entidade,CASE WHEN no='"+LoginActivity.loja+"' THEN 1 ELSE 0 END as ordem from sz order by ordem desc,no\n" +
							"else\n" +
							"begin\n" +
							"if (COL_LENGTH('ag','u_ctrarm') IS NULL)\n" +
							"begin\n" +
							"set @query='SELECT CAST(u_armazem as char(3))+'' - ''+SUBSTRING(nome,1,40) as LOJ_COD,u_armazem as no,nome,''1'' as entidade,CASE WHEN u_armazem=''"+LoginActivity.loja+"'' THEN 1 ELSE 0 END as ordem FROM ag where codigo=''Armazem'' and u_armazem!=0 order by ordem desc,u_armazem';\n" +
							"exec(@query)\n" +
							"end\n" +
							"else\n" +
							"begin\n" +
							"set @query='SELECT CAST(u_armazem as char(3))+'' - ''+SUBSTRING(nome,1,40) as LOJ_COD,u_armazem as no,nome,''2'' as entidade,CASE WHEN u_armazem=''"+LoginActivity.loja+"'' THEN 1 ELSE 0 END as ordem FROM ag where (codigo=''Armazem'' or codigo=''Produçao'') and u_armazem!=0 order by ordem desc,u_armazem';\n" +
							"exec(@query)\n" +
							"end\n" +
							"end\n";
                }
				
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);

                rs = ps.executeQuery();
                while (rs.next()) {
                    lojas.add(rs.getString("LOJ_COD"));
                    if (LoginActivity.dbconnector.startsWith("phc"))
                    {
                        prop1=(rs.getString("entidade")!=null)?rs.getString("entidade"):"0";
                    }
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }




            return lojas;
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            return lojas;
        }
    }

    public List<String> getLotes(String codigo)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List list = new ArrayList<String>();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "--select 'Outro' as lote, '1899-01-01' as datafim,0 as loteqnt Union all\n" +
                            " select PropertyValue1 as lote, ExpirationDate as datafim,CASE WHEN PhysicalQty!=PhysicalUnits THEN PhysicalUnits ELSE PhysicalQty END as loteqnt from StockProperty where itemid=? and warehouseid=1 and PhysicalQty>0 order by ExpirationDate ASC";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                Log.e("Query LOTES: ",SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                if (LoginActivity.dbconnector.startsWith("sage")) {
                    ps.setString(1, codigo);
                }

                rs = ps.executeQuery();
                while (rs.next()) {
                    list.add(rs.getString("lote") + " -- " + rs.getString("loteqnt"));
                }
                rs.close();

                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }



            return list;
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Lotes", "Erro");
            return list;
        }
    }

    public List<String> getLotesResult(String artigo,Context context,boolean ad)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List list = new ArrayList<String>();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }  else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "--select 'Outro' as lote, '1899-01-01' as validade,0 as loteqnt Union all\n" +
                            " select PropertyValue1 as lote, CAST(ExpirationDate as date) as validade,CASE WHEN PhysicalQty!=PhysicalUnits THEN PhysicalUnits ELSE PhysicalQty END as loteqnt from StockProperty where itemid=? and warehouseid=1 and PhysicalQty>0 order by ExpirationDate ASC";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                Log.e("Query LOTES: ",SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                if (LoginActivity.dbconnector.startsWith("sage")) {
                    ps.setString(1, artigo);
                }

                rs = ps.executeQuery();
                DatabaseHandler db = DatabaseHandler.getInstance(context);
                while (rs.next()) {
                    if (LoginActivity.cortam.startsWith("S"))
                    {
                        db.myquery = "SELECT coalesce(sum(quantidade),0) as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SCM' and (rtrim(referencia)=rtrim('" + artigo + "'))" +
                                " and lote='" + rs.getString("lote")  +"' ";
                    }
                    else
                    {
                        db.myquery = "SELECT coalesce(sum(quantidade),0) as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='SCM' and (rtrim(artigo)=rtrim('" + artigo + "') or rtrim(referencia)=rtrim('" + artigo + "'))" +
                                " and lote='" + rs.getString("lote") + "' ";
                    }
                    Log.e("Query", db.myquery);
                    HashMap<String, String> chave = db.getChave();


                    if (chave.size()!=0) {
                        Float qntdisp = Float.parseFloat(rs.getString("loteqnt")) - Float.parseFloat(chave.get("chave"));
                        if (qntdisp>=1) {
                            if (ad)
                            list.add(rs.getString("lote") + " -- " + qntdisp+" -- "+rs.getString("validade"));
                            else
                            list.add(rs.getString("lote") + " -- " + qntdisp);
                        }
                    }
                    else
                    {
                        if (ad)
                        list.add(rs.getString("lote") + " -- " + rs.getString("loteqnt")+" -- "+rs.getString("validade"));
                        else
                        list.add(rs.getString("lote") + " -- " + rs.getString("loteqnt"));
                    }
                }
                rs.close();

                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }



            return list;
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Lotes", "Erro");
            return list;
        }
    }

    public List<String> getLotesDev(String entidade,String artigo,Context context,String tipo,boolean ad,String docori,String linori)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List list = new ArrayList<String>();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "select top 100 stk.ItemID as artigo,cast(stk.CreateDate as date) as data,stk.PropertyValue1 as lote,cast(prop.ExpirationDate as date) as validade,\n" +
                            " --sum(det.Quantity-det.DestinationQuantity) \n" +
                            " CASE WHEN 'UNI'=? THEN (det.Quantity-det.DestinationQuantity) ELSE (det.Units-det.DestinationUnits) END as loteqnt \n" +
                            " ,CAST(det.UnitPrice as decimal(15,3)) as preco,CAST(det.DiscountPercent as decimal(15,3)) as desconto" +
                            ",CONCAT(sale.TransSerial,' ',sale.TransDocument,'/',sale.TransDocNumber) as documento" +
                            ",det.LineItemID as linha from SaleTransaction as sale\n" +
                            " inner join SaleTransactionDetails as det on sale.TransSerial=det.TransSerial and sale.TransDocument=det.TransDocument and sale.TransDocNumber=det.TransDocNumber and det.ItemID=?\n" +
                            " inner join StockHistory as stk on sale.TransSerial=stk.TransSerial and sale.TransDocument=stk.TransDocument and sale.TransDocNumber=stk.TransDocNumber and det.LineItemID=stk.LineItemID \n" +
                            " and det.ItemID=stk.ItemID and det.ColorID=stk.ColorID and det.SizeID=stk.SizeID and det.LotID=stk.LotID and stk.PhysicalQtyRule=3\n" +
                            " inner join StockProperty as prop on prop.ItemID=stk.ItemID and prop.WarehouseID=det.WarehouseID and stk.PropertyValue1=prop.PropertyValue1 and stk.PropertyValue2=prop.PropertyValue2 and stk.PropertyValue3=prop.PropertyValue3\n" +
                            " inner join Documents on Documents.TransDocumentID=sale.TransDocument and TransDocType=1 and Inactive=0 and UpdateTaxReport=1 and SignTaxReport='+'\n" +
                            " where sale.PartyID=? and stk.PropertyValue1=? and CASE WHEN 'UNI'=? THEN (det.Quantity-det.DestinationQuantity) ELSE (det.Units-det.DestinationUnits) END>0 \n" +
                            " --group by stk.ItemID,stk.CreateDate,stk.PropertyValue1,prop.ExpirationDate,det.UnitPrice,det.DiscountPercent,CONCAT(sale.TransSerial,' ',sale.TransDocument,'/',sale.TransDocNumber),det.LineItemID \n" +
                            " --having sum(det.Quantity-det.DestinationQuantity)>0 \n" +
                            " order by stk.CreateDate desc";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                Log.e("Query LOTES: ",SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                if (LoginActivity.dbconnector.startsWith("sage")) {
                    ps.setString(1, linori);
                    ps.setString(2, artigo);
                    ps.setString(3, entidade);
                    ps.setString(4, docori);
                    ps.setString(5, linori);
                }

                rs = ps.executeQuery();
                DatabaseHandler db = DatabaseHandler.getInstance(context);
                while (rs.next()) {
                    if (LoginActivity.cortam.startsWith("S"))
                    {
                        db.myquery = "SELECT coalesce(sum(quantidade),0) as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='"+tipo+"' and entidade='"+entidade+"' and chavedoc='"+rs.getString("documento")+"'" +
                                " and chavelin='"+rs.getString("linha")+"' and (rtrim(referencia)=rtrim('" + artigo + "'))" +
                                " and lote='" + rs.getString("lote")  +"' ";
                    }
                    else
                    {
                        db.myquery = "SELECT coalesce(sum(quantidade),0) as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='"+tipo+"' and entidade='"+entidade+"' and chavedoc='"+rs.getString("documento")+"'" +
                                " and chavelin='"+rs.getString("linha")+"' and (rtrim(artigo)=rtrim('" + artigo + "') or rtrim(referencia)=rtrim('" + artigo + "'))" +
                                " and lote='" + rs.getString("lote") + "' ";
                    }
                    Log.e("Query", db.myquery);
                    HashMap<String, String> chave = db.getChave();


                    if (chave.size()!=0) {
                        Float qntdisp = Float.parseFloat(rs.getString("loteqnt")) - Float.parseFloat(chave.get("chave"));
                        if (qntdisp>=1) {
                            if (ad)
                            list.add(rs.getString("lote") + " -- " + qntdisp+" -- "+rs.getString("validade")+" -- \r\n"
                                    +rs.getString("documento")+" -- "+rs.getString("linha") +" -- "+rs.getString("preco")
                                    +" -- "+rs.getString("desconto"));
                            else
                            list.add(rs.getString("lote") + " -- " + qntdisp);
                        }
                    }
                    else
                    {
                        if (ad)
                        list.add(rs.getString("lote") + " -- " + rs.getString("loteqnt")+" -- "+rs.getString("validade")+" -- \r\n"
                                +rs.getString("documento")+" -- "+rs.getString("linha") +" -- "+rs.getString("preco")
                                +" -- "+rs.getString("desconto"));
                        else
                        list.add(rs.getString("lote") + " -- " + rs.getString("loteqnt"));
                    }
                }
                rs.close();

                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }



            return list;
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Lotes", "Erro");
            return list;
        }
    }

    public List<String> getLotesMovimentadosEnt(String entidade,String artigo,Context context,String tipo)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List list = new ArrayList<String>();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }  else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "select top 100 stk.PropertyValue1 as lote,cast(prop.ExpirationDate as date) as validade \n" +
                            " from SaleTransaction as sale\n" +
                            " inner join SaleTransactionDetails as det on sale.TransSerial=det.TransSerial and sale.TransDocument=det.TransDocument and sale.TransDocNumber=det.TransDocNumber and det.ItemID=?\n" +
                            " inner join StockHistory as stk on sale.TransSerial=stk.TransSerial and sale.TransDocument=stk.TransDocument and sale.TransDocNumber=stk.TransDocNumber and det.LineItemID=stk.LineItemID \n" +
                            " and det.ItemID=stk.ItemID and det.ColorID=stk.ColorID and det.SizeID=stk.SizeID and det.LotID=stk.LotID and stk.PhysicalQtyRule=3\n" +
                            " inner join StockProperty as prop on prop.ItemID=stk.ItemID and prop.WarehouseID=det.WarehouseID and stk.PropertyValue1=prop.PropertyValue1 and stk.PropertyValue2=prop.PropertyValue2 and stk.PropertyValue3=prop.PropertyValue3\n" +
                            " inner join Documents on Documents.TransDocumentID=sale.TransDocument and TransDocType=1 and Inactive=0 and UpdateTaxReport=1 and SignTaxReport='+'\n" +
                            " where sale.PartyID=? and det.ItemID=? and prop.ExpirationDate>getdate()-365 group by stk.PropertyValue1,prop.ExpirationDate\n" +
                            " order by stk.PropertyValue1";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                Log.e("Query LOTES: ",SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                if (LoginActivity.dbconnector.startsWith("sage")) {
                    ps.setString(1, artigo);
                    ps.setString(2, entidade);
                    ps.setString(3, artigo);
                }

                rs = ps.executeQuery();
                DatabaseHandler.getInstance(context);
                while (rs.next()) {
                    list.add(rs.getString("lote") + " -- " + rs.getString("validade"));
                }
                rs.close();

                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }



            return list;
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Lotes", "Erro");
            return list;
        }
    }

    // Modulo Armazens
    public List<String>  getArmazens(String excluidos,int modo){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>() ;
        String where="";
        if (excluidos.length()!=0){
            where="WHERE WarehouseID not in ('"+excluidos.replace("'","''")+"')";
            if (ArmazemActivity.armok.length()!=0 && modo==1){
                String AD= ArmazemActivity.armok.replace("'","''").replace(",","','");
                where=where+" AND WarehouseID in ('"+AD+"')";
            }
        }else{
            if (ArmazemActivity.armok.length()!=0 && modo ==1){
                where=" WHERE WarehouseID in ('"+ArmazemActivity.armok.replace("'","''").replace(",","','")+"')";
            }
        }
        try{
            if (connection == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {
                    connectionClass.sqlquery="SELECT CONCAT(SUBSTRING(LOJ_COD,1,2),' - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_COD,LOJ_DCR FROM loj order by LOJ_COD";
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql") ) {
                    connectionClass.sqlquery="SELECT SUBSTRING(convert(varchar, LOJ_COD ),1,2)+' - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_COD,LOJ_DCR FROM loj order by LOJ_COD";
                }
                else if (LoginActivity.dbconnector.startsWith("sage") ){
                    connectionClass.sqlquery="SELECT SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_COD,Description as LOJ_DCR FROM Warehouse "+where+" order by WarehouseKey ASC"+(ArmazemActivity.armord.equalsIgnoreCase("0")?",Description ASC":",CAST(WarehouseID AS FLOAT) ASC");
                }
                else if (LoginActivity.dbconnector.startsWith("phc") ) {
                    connectionClass.sqlquery="SELECT SUBSTRING(CAST(no AS CHAR),1,2)+' - '+SUBSTRING(nome,1,25) as LOJ_COD,nome as LOJ_DCR FROM sz order by no";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata") ) {
                    connectionClass.sqlquery="SELECT SUBSTRING(CAST(no AS CHAR),1,2)+' - '+SUBSTRING(nome,1,25) as LOJ_COD,nome as LOJ_DCR FROM sz order by no";
                }
                Log.e("Query ARM: ",connectionClass.sqlquery);
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();
                while (rs.next()) {

                    iData.add(rs.getString("LOJ_COD"));
                }

                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Lojas","Erro");
        }

        return iData;
    }

    public List<String>  getOperadores() {
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try {
            if (connection == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    connectionClass.sqlquery = "XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("primavera")) {
                    connectionClass.sqlquery = "select  CONCAT(CAST(IDOperador as varchar(5)),' - ',SUBSTRING(Nome,1,25)) as Operador from GPR_Operadores where Inativo=0\n";
                }

                Log.e("Query ARM: ", connectionClass.sqlquery);
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();
                while (rs.next()) {

                    iData.add(rs.getString("Operador"));
                }

                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
            return iData;
        } catch (Exception ex) {

            statusMessage = "Não foram devolvidos resultados";
            Log.e("Operadores", "Erro");
        }

        return iData;
    }

    public List<String> getClientesObrEnc(String pesquisa){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try{
            if (connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                if (pesquisa.length()>0){
                    // Escape quotes so the search text stays inside the SQL literal
                    pesquisa = pesquisa.replace("'", "''");
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE '%"+pesquisa+"%' OR CLI_NCO LIKE '%"+pesquisa+"%' OR CLI_COD LIKE '"+pesquisa+"') ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE '%"+pesquisa+"%' OR CLI_NCO LIKE '%"+pesquisa+"%' OR CLI_COD LIKE '"+pesquisa+"') ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="XXX SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE '%"+pesquisa+"%' order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM ag where nome LIKE '%"+pesquisa+"%' or no LIKE '"+pesquisa+"' or ncont LIKE '"+pesquisa+"' order by nome ";
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                        connectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE '%"+pesquisa+"%' or intCodigo LIKE '"+pesquisa+"' or strNumContrib LIKE '"+pesquisa+"' order by strNome ";
                    }
                }else{
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="XXX SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM ag where len(rtrim(nome))>0 order by nome";
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                        connectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }
                }
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();


                while (rs.next()){
                    iData.add(rs.getString("Cliente"));
                }

                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){

            statusMessage = "Não foram devolvidos resultados";
        }

        return iData;
    }

    public List<String> getClientesEnc(String pesquisa){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try{
            if (connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                if (pesquisa.length()>0){
                    // Escape quotes so the search text stays inside the SQL literal
                    pesquisa = pesquisa.replace("'", "''");
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE '%"+pesquisa+"%' OR CLI_NCO LIKE '%"+pesquisa+"%' OR CLI_COD LIKE '"+pesquisa+"') ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE '%"+pesquisa+"%' OR CLI_NCO LIKE '%"+pesquisa+"%' OR CLI_COD LIKE '"+pesquisa+"') ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where ActiveParty=1 and OrganizationName LIKE '%"+pesquisa+"%' order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM cl where nome LIKE '%"+pesquisa+"%' or no LIKE '"+pesquisa+"' or ncont LIKE '"+pesquisa+"' order by nome ";
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                        connectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE '%"+pesquisa+"%' or intCodigo LIKE '"+pesquisa+"' or strNumContrib LIKE '"+pesquisa+"' order by strNome ";
                    }
                }else{
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer WHERE ActiveParty=1 order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM cl order by nome";
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                        connectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }
                }
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();


                while (rs.next()){
                    iData.add(rs.getString("Cliente"));
                }

                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){

            statusMessage = "Não foram devolvidos resultados";
        }

        return iData;
    }

    public List<String> getFornecedoresEnc(String pesquisa){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try{
            if (connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                if (pesquisa.length()>0){
                    // Escape quotes so the search text stays inside the SQL literal
                    pesquisa = pesquisa.replace("'", "''");
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(FOR_NOM,' [',FOR_COD,']') as Fornecedor,FOR_COD,FOR_NOM,FOR_CON FROM tfo where (FOR_NOM LIKE '%"+pesquisa+"%' OR FOR_NCO LIKE '%"+pesquisa+"%') ORDER BY FOR_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT FOR_NOM+' ['+CAST(FOR_COD as varchar(15))+']' as Fornecedor,FOR_COD,FOR_NOM,FOR_CON FROM tfo where (FOR_NOM LIKE '%"+pesquisa+"%' OR FOR_NCO LIKE '%"+pesquisa+"%') ORDER BY FOR_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(SupplierID as varchar(15))+']' as Fornecedor,SupplierID AS FOR_COD,OrganizationName As FOR_NOM,FederalTaxID AS FOR_CON FROM Supplier where OrganizationName LIKE '%"+pesquisa+"%' and ActiveParty=1 order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Fornecedor,no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON FROM fl where nome LIKE '%"+pesquisa+"%' order by nome";
                    }
                }else{
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(FOR_NOM,' [',FOR_COD,']') as Fornecedor,FOR_COD,FOR_NOM,FOR_CON FROM tfo ORDER BY FOR_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT FOR_NOM+' ['+CAST(FOR_COD as varchar(15))+']' as Fornecedor,FOR_COD,FOR_NOM,FOR_CON FROM tfo ORDER BY FOR_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(SupplierID as varchar(15))+']' as Fornecedor,SupplierID AS FOR_COD,CONVERT(VARCHAR(50), OrganizationName) As FOR_NOM,FederalTaxID AS FOR_CON FROM Supplier WHERE ActiveParty=1 order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Fornecedor,no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON FROM fl order by nome ";
                    }
                }
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();


                while (rs.next()){
                    iData.add(rs.getString("Fornecedor"));
                }

                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){

            statusMessage = "Não foram devolvidos resultados";
        }

        return iData;
    }

    public List<String>  getIvas(){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try {
            if (connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    connectionClass.sqlquery="SELECT CONCAT(SUBSTRING(IVA_COD,1,2),' - ',IVA_TAX) as IVA FROM iva order by iva_pre desc,IVA_TAX DESC";
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                    connectionClass.sqlquery="SELECT CAST(IVA_COD as CHAR(2))+' - '+CAST(IVA_TAX AS CHAR(5)) as IVA FROM iva order by iva_pre desc,IVA_TAX DESC";
                }
                else if (LoginActivity.dbconnector.startsWith("sage")){
                    connectionClass.sqlquery="XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("phc")){
                    connectionClass.sqlquery="XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata")){
                    connectionClass.sqlquery="XXX";
                }
                ps=connection.prepareStatement(connectionClass.sqlquery);
                rs=ps.executeQuery();

                while (rs.next()){
                    iData.add(rs.getString("IVA"));
                }

                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){
            statusMessage = "Não foram devolvidos resultados";
        }

        return iData;
    }

    public List<String>  getFamilias(){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try {
            if (connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ){
                    connectionClass.sqlquery="SELECT CONCAT(SUBSTRING(FAM_COD,1,3),' - ',FAM_DCR) as FAM FROM fam order by FAM_DCR ";
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql") ){
                    connectionClass.sqlquery="SELECT CAST(FAM_COD as CHAR(4))+' - '+FAM_DCR as FAM FROM fam order by FAM_DCR ";
                }
                else if (LoginActivity.dbconnector.startsWith("sage") ){
                    connectionClass.sqlquery="XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("phc") ){
                    connectionClass.sqlquery="XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                    connectionClass.sqlquery="XXX";
                }

                ps = connection.prepareStatement(connectionClass.sqlquery);
                rs = ps.executeQuery();
                iData.add("0 - Indicar");
                while (rs.next()) {

                    iData.add(rs.getString("FAM"));
                }

                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){

            statusMessage = "Não foram devolvidos resultados";
        }

        return iData;
    }

/*
 * Each method opens its own connection, picks the SQL text by the prefix of
 * LoginActivity.dbconnector and returns display strings. The outcome message is left in statusMessage. Calls
 * share rs, ps, statusMessage and size, so these hold only the latest call's state.
 */


    public List<String> getSubFamilias(String CMPR)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> subfamilias = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // Each entry is the first three characters of SFA_COD, then " - " and the
                    // description, ordered by description.
                    SqlConnectionClass.sqlquery = "SELECT CONCAT(SUBSTRING(SFA_COD,1,3),' - ',SFA_DCR) as FAM FROM sfa where sfa_fam=? order by SFA_DCR ";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT CAST(SFA_COD as CHAR(7))+' - '+SFA_DCR as FAM FROM sfa where sfa_fam=? order by SFA_DCR ";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                // SqlConnectionClass.sqlquery is static and shared. If dbconnector matches no
                // branch above, the text it last held is prepared here.
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Liga o valor a cada parametro da query
                int paramCount = SqlConnectionClass.sqlquery.length() - SqlConnectionClass.sqlquery.replace("?", "").length();
                for (int i = 1; i <= paramCount; i++) {
                    ps.setString(i, CMPR);
                }
                rs = ps.executeQuery();
                // The placeholder is added only after the query succeeds. On failure the list is
                // empty, not a single "0 - Indicar".
                subfamilias.add("0 - Indicar");
                while (rs.next()) {
                    subfamilias.add(rs.getString("FAM"));
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            // Rows added before the exception stay in the returned list.
            statusMessage = "Não foram devolvidos resultados";
        }
        return subfamilias;
    }


    public List<String> getLojasPed()
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> LojList = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT CONCAT('L ',SUBSTRING(LOJ_COD,1,2),' - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_ABR,LOJ_DCR FROM loj order by LOJ_COD";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(convert(varchar, LOJ_COD ),1,2)+' - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_ABR,LOJ_DCR FROM loj order by LOJ_COD";
                    SqlConnectionClass.sqlquery = "EXEC loja_pda_encomendas 1";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_ABR,Description as LOJ_DCR FROM Warehouse order by WarehouseID";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(CAST(no AS CHAR),1,2) as LOJ_ABR,nome as LOJ_DCR FROM sz order by no";
                }
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();
                // Index 0 stays blank, so the first store sits at index 1. It is added only after
                // the query runs, so a failed call returns an empty list.
                LojList.add(""); //Adiciona espaço em branco no indice 0

                while (rs.next()) {
                    // The 3bcsql rows carry lin_loj and loj_abr, and the label is built from them
                    // as "L <lin_loj> - <loj_abr>". Other connectors return it ready in LOJ_ABR.
                    if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        LojList.add("L "+rs.getString("lin_loj")+" - "+rs.getString("loj_abr"));
                    }
                    else {
                        LojList.add(rs.getString("LOJ_ABR"));
                    }

                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            statusMessage = "Não foram devolvidos resultados";
        }
        return LojList;
    }

    public List<String> getEtiquetas(String EDIT_MTR)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> FetList = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT FET_COD,FET_NOM FROM fet where FET_TIP='E'";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // The label whose FET_COD equals character 35 of EMP_MAG sorts first (ordem
                    // 1). That EMP_MAG comes from the company whose codigo is characters 4-5 of
                    // the trimmed database name.
                    SqlConnectionClass.sqlquery = "SELECT FET_COD,FET_NOM, CASE WHEN FET_COD=(SELECT COALESCE(SUBSTRING(EMP_MAG,35,1),0) from conf.dbo.emp with (nolock) where codigo=substring('"+ LoginActivity.dbdatabase.trim() +"',4,2) ) THEN 1 ELSE 0 END AS ordem  FROM fet where FET_TIP IN ('P','E') order by ordem desc ";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                // Runs only after the query succeeds. A null EDIT_MTR throws here and lands in the
                // catch, leaving the list empty.
                if (EDIT_MTR.equalsIgnoreCase("2")) {
                    // When EDIT_MTR is "2", these three portable entries take indices 0-2 and
                    // database names start at index 3.
                    FetList.add("etq-prateleira (portatil)");
                    FetList.add("etq-estante (portatil)");
                    FetList.add("etq-palete (portatil)");
                }

                while (rs.next()) {
                    FetList.add(rs.getString("FET_NOM"));
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            statusMessage = "Não foram devolvidos resultados";
        }
        return FetList;
    }


    public List<String> getVendedores()
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> vendedores = new ArrayList<String>();
        vendedores.add("Todos"); //Adiciona "Todos" ao indice 0

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT CONCAT('V ',SUBSTRING(VEN_COD,1,2),' - ',SUBSTRING(VEN_ABR,1,20)) as VEN_COD,VEN_ABR AS LOJ_DCR FROM ven order by VEN_COD";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // Keeps the first two characters of the code and twenty of the abbreviation,
                    // for example "V 12 - name".
                    SqlConnectionClass.sqlquery = "SELECT 'V '+SUBSTRING(CAST(VEN_COD AS CHAR),1,2)+' - '+SUBSTRING(VEN_ABR,1,20) as VEN_COD,VEN_ABR AS LOJ_DCR FROM ven order by VEN_COD";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "SELECT 'V '+SUBSTRING(CAST(SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesmanname,1,25) as VEN_COD,Salesmanname as LOJ_DCR FROM Salesman order by SalesmanID";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT 'V '+SUBSTRING(CAST(cm AS CHAR),1,2)+' - '+SUBSTRING(cmdesc,1,20) as VEN_COD,cmdesc as LOJ_DCR FROM cm3 where inactivo=0 order by cm";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "SELECT 'V '+SUBSTRING(CAST(cm AS CHAR),1,2)+' - '+SUBSTRING(cmdesc,1,20) as VEN_COD,cmdesc as LOJ_DCR FROM cm3 where inactivo=0 order by cm";
                }
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();
                while (rs.next()) {
                    vendedores.add(rs.getString("VEN_COD"));
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Vend.", "Erro");
        }
        return vendedores;
    }

    public List<String> getTotalDocVenda(String DOC_NUM){

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> DadosList = new ArrayList<String>();

        try
        {
            if (con == null)
            {
                statusMessage = "Erro ao ligar ao SQL server";
            }
            else
            {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    // Aggregating with no GROUP BY yields one row even when no line matches, with
                    // DAD_SUM 0 from COALESCE.
                    SqlConnectionClass.sqlquery = "SELECT CLI_NOM,COALESCE(ROUND(SUM(LIN_TOT),2),0) AS DAD_SUM FROM lin,cli WHERE LIN_ENT=CLI_COD AND LIN_DAD= ?";
                }
                else
                {
                    if (LoginActivity.dbconnector.startsWith("3bcsql"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT CLI_NOM as CLI_NOM,ROUND(SUM(LIN_TOT),2) AS DAD_SUM FROM lin,cli WHERE LIN_ENT=CLI_COD AND LIN_DAD= ? GROUP BY CLI_NOM,LIN_DAD";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage"))
                    {
                        // DOC_NUM is read at fixed offsets: characters 1-3 for the series, 7-9 for
                        // the document type and 13-18 for the number. A shorter value yields empty
                        // slices and no match.
                        SqlConnectionClass.sqlquery = "SELECT OrganizationName AS CLI_NOM,ROUND(SUM(TotalAmount),2) AS DAD_SUM FROM Customer,SaleTransactionDetails WHERE Customer.PartyID=SaleTransactionDetails.PartyID AND TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) GROUP BY Customer.OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT ft.nome AS CLI_NOM,ROUND(SUM(etotal),2) AS DAD_SUM FROM ft WHERE ftstamp=? GROUP BY nome";
                    }
					else if (LoginActivity.dbconnector.startsWith("eticadata"))
                    {
                        // The offsets here are characters 1-7, 11-17 and 21-27 of DOC_NUM. The
                        // gaps of three characters between fields are skipped.
                        SqlConnectionClass.sqlquery ="SELECT strCVDNome as CLI_NOM, CAST(ROUND((SUM(fltValorLiquido)),2) AS DECIMAL(10,2)) AS DAD_SUM FROM Mov_Venda_Lin as Lin inner join Mov_Venda_Cab as Cab on Lin.strCodExercicio=Cab.strCodExercicio and Lin.strAbrevTpDoc=Cab.strAbrevTpDoc and Lin.intNumero=Cab.intNumero  WHERE Lin.strCodExercicio=Substring(?,1,7) and Lin.strAbrevTpDoc=SUBSTRING(? ,11,7) and Lin.intNumero=SUBSTRING(?,21,7) group by Lin.strCodExercicio,Lin.strAbrevTpDoc,Lin.intNumero,Cab.strCVDNome";
                    }
					else if (LoginActivity.dbconnector.startsWith("primavera"))
					{
						// A DOC_NUM with "/" is split by offset like the other connectors. Any
						// other value is matched against Id with LIKE, so '%' and '_' in it act as
						// wildcards.
						if (DOC_NUM.contains("/") == true){
							SqlConnectionClass.sqlquery = "SELECT Nome as CLI_NOM, CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_SUM FROM CabecDoc where Serie=SUBSTRING(?,1,7) and TipoDoc=SUBSTRING(?,11,7) and NumDoc=SUBSTRING(?,21,7) ";
						}
						else {
							SqlConnectionClass.sqlquery = "SELECT Nome as CLI_NOM, CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_SUM FROM CabecDoc where Id like ? ";
						}
					}
					else if (LoginActivity.dbconnector.startsWith("wintouch"))
					{
						SqlConnectionClass.sqlquery = "SELECT Nome as CLI_NOM, CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_SUM FROM wgcdoccab where Serie=SUBSTRING(?,1,7) and TipoDoc=SUBSTRING(?,11,7) and NumDoc=SUBSTRING(?,21,7) ";
					}
                }
                // Logs the chosen SQL text, not the bound DOC_NUM.
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Liga o valor a cada parametro da query
                int paramCount = SqlConnectionClass.sqlquery.length() - SqlConnectionClass.sqlquery.replace("?", "").length();
                for (int i = 1; i <= paramCount; i++) {
                    ps.setString(i, DOC_NUM);
                }
                rs = ps.executeQuery();
                // 0 means no rows. The list then holds only "ERRO".
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    size = 0;
                    if  (rs.next()){ //COALESCE garante que retorna resultado. Se não houver Ent retorna "CliNom"  e "DadSum"=0
                        size = 1;
                        // Moves the cursor back before the row just probed, so the while loop
                        // below reads that row as well.
                        rs.previous();
                    }
                }
                else {
                    // Any connector other than the two MySQL ones takes size from the result set's
                    // fetch size. That value decides between the "ERRO" entry and the row loop.
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos ",String.valueOf(size));
                // The returned list is either the single entry "ERRO" or one pair per row: client
                // name, then total. A null column becomes "ERRO" in its slot.
                if (size == 0){
                    DadosList.add("ERRO"); //ArrayPos 0
                } else {
                    while (rs.next())
                    {
                        // Columns are read by position here, so the select list must keep the name
                        // first and the sum second.
                        DadosList.add(rs.getString(1) != null ? rs.getString(1) : "ERRO"); //ArrayPos 0 - Cliente
                        DadosList.add(rs.getString(2) != null ? rs.getString(2) : "ERRO"); //ArrayPos 1 - DadSum
                    }
                }

                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            statusMessage = "Não foram devolvidos resultados";
        }
        return DadosList;
    }

    public List<String> getTotalDocEncomenda(String DOC_NUM){

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> DadosList = new ArrayList<String>();

        try
        {
            if (con == null)
            {
                statusMessage = "Erro ao ligar ao SQL server";
            }
            else
            {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    SqlConnectionClass.sqlquery = "SELECT CLI_NOM,COALESCE(ROUND(SUM(LIN_TOT),2),0) AS DAD_SUM FROM lin,cli WHERE LIN_ENT=CLI_COD AND LIN_DAD= ?";
                }
                else
                {
                    if (LoginActivity.dbconnector.startsWith("3bcsql"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT CLI_NOM,COALESCE(ROUND(SUM(LIN_TOT),2),0) AS DAD_SUM FROM lie,cli WHERE LIN_ENT=CLI_COD AND LIN_DAD= ? GROUP BY CLI_NOM,LIN_DAD";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT OrganizationName AS CLI_NOM,ROUND(SUM(TotalAmount),2) AS DAD_SUM FROM Customer,SaleTransactionDetails WHERE Customer.PartyID=SaleTransactionDetails.PartyID AND TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) GROUP BY Customer.OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT ft.nome AS CLI_NOM,ROUND(SUM(etotal),2) AS DAD_SUM FROM ft WHERE ftstamp=? GROUP BY nome";
                    }
					else if (LoginActivity.dbconnector.startsWith("eticadata"))
                    {
                        SqlConnectionClass.sqlquery ="SELECT strCVDNome as CLI_NOM, CAST(ROUND((SUM(fltValorLiquido)),2) AS DECIMAL(10,2)) AS DAD_SUM FROM Mov_Venda_Lin as Lin inner join Mov_Venda_Cab as Cab on Lin.strCodExercicio=Cab.strCodExercicio and Lin.strAbrevTpDoc=Cab.strAbrevTpDoc and Lin.intNumero=Cab.intNumero  WHERE Lin.strCodExercicio=Substring(?,1,7) and Lin.strAbrevTpDoc=SUBSTRING(? ,11,7) and Lin.intNumero=SUBSTRING(?,21,7) group by Lin.strCodExercicio,Lin.strAbrevTpDoc,Lin.intNumero,Cab.strCVDNome";
                    }
                }
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Liga o valor a cada parametro da query
                int paramCount = SqlConnectionClass.sqlquery.length() - SqlConnectionClass.sqlquery.replace("?", "").length();
                for (int i = 1; i <= paramCount; i++) {
                    ps.setString(i, DOC_NUM);
                }
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    size = 0;
                    if  (rs.next()){ //COALESCE garante que retorna resultado. Se não houver Ent retorna "CliNom"  e "DadSum"=0
                        size = 1;
                        rs.previous();
                    }
                }
                else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:",String.valueOf(size));
                if (size == 0){
                    DadosList.add("ERRO");
                } else {
                    while (rs.next())
                    {
                        // Unlike getTotalDocVenda, columns are read by alias, so every query must
                        // name them CLI_NOM and DAD_SUM.
                        DadosList.add(rs.getString("CLI_NOM") != null ? rs.getString("CLI_NOM") : "ERRO"); //ArrayPos 0 - Cliente
                        DadosList.add(rs.getString("DAD_SUM") != null ? rs.getString("DAD_SUM") : "ERRO"); //ArrayPos 1 - DadSum
                    }
                }

                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            statusMessage = "Não foram devolvidos resultados";
        }
        return DadosList;
    }

// Builds the SQL queries for supplier and customer totals and pending balances, and for the
// lists of sales order document types, runs them and fills in the status message.

    /**
     * Returns the supplier name and purchase total for one document key as a flat list [name,
     * total, name, total, ...], or a single "ERRO" when no row is reported.
     */
    public List<String> getTotalDocCompra(String pchave) {
        Connection con = null;


        connectionClass = new SqlConnectionClass();

        con = connectionClass.CONN();

        List<String> list = new ArrayList<>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                // Values bound to the query placeholders, in order
                List<String> params = new ArrayList<>();

                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // With SUM and no GROUP BY this always returns exactly one row, so the single
                    // "ERRO" case never happens here; when nothing matches, FOR_NOM comes back
                    // null (listed as "ERRO") and COALESCE turns the total into 0.
                    SqlConnectionClass.sqlquery = "SELECT FOR_NOM,COALESCE(ROUND(SUM(LIN_TOT),2),0) AS DAD_SUM FROM lin,tfo WHERE LIN_ENT=FOR_COD AND LIN_DAD=?";
                    params.add(pchave);
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT FOR_NOM,ROUND(SUM(LIN_TOT),2) AS DAD_SUM FROM lin,tfo WHERE LIN_ENT=FOR_COD AND LIN_DAD=? GROUP BY FOR_NOM,LIN_DAD";
                    params.add(pchave);
                }
                else if(LoginActivity.dbconnector.startsWith("sage")) {
                    // The key is sliced by position: characters 1-3 are the serial, 7-9 the
                    // document and 13-18 the number, so the same key is bound once per
                    // placeholder.
                    SqlConnectionClass.sqlquery = "SELECT OrganizationName AS FOR_NOM,ROUND(SUM(TotalAmount),2) AS DAD_SUM FROM Supplier,BuyTransactionDetails WHERE Supplier.SupplierID=BuyTransactionDetails.PartyID AND TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) GROUP BY Supplier.OrganizationName";
                    params.add(pchave);
                    params.add(pchave);
                    params.add(pchave);
                }
                else if(LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT nome AS FOR_NOM,ROUND(SUM(etotal),2) AS DAD_SUM FROM fo WHERE fostamp=? GROUP BY nome";
                    params.add(pchave);
                }
                else if(LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT nome AS FOR_NOM,ROUND(SUM(etotal),2) AS DAD_SUM FROM fo WHERE fostamp=? GROUP BY nome";
                    params.add(pchave);
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata")) { //eticadata
                    // Slices the key at 1-7, 11-17 and 21-27. The total comes back as text with "
                    // €" appended, unlike the plain numbers from the other connectors.
                    SqlConnectionClass.sqlquery = "SELECT strFCDNome as FOR_NOM, CONCAT(CAST(ROUND((SUM(fltValorLiquido)),2) AS DECIMAL(10,2)),' €') AS DAD_SUM FROM Mov_Compra_Lin as Lin inner join Mov_Compra_Cab as Cab on Lin.strCodExercicio=Cab.strCodExercicio and Lin.strAbrevTpDoc=Cab.strAbrevTpDoc and Lin.intNumero=Cab.intNumero WHERE Lin.strCodExercicio=Substring(?,1,7) and Lin.strAbrevTpDoc=SUBSTRING(? ,11,7) and Lin.intNumero=SUBSTRING(?,21,7) group by Lin.strCodExercicio,Lin.strAbrevTpDoc,Lin.intNumero,Cab.strFCDNome";
                    params.add(pchave);
                    params.add(pchave);
                    params.add(pchave);
                }
                else if (LoginActivity.dbconnector.startsWith("primavera")) { //primavera
                    // The key is bound as is, with no wildcards added, so LIKE only widens the
                    // match if the key itself holds % or _.
                    SqlConnectionClass.sqlquery = "SELECT Nome as FOR_NOM, CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_SUM FROM CabecCompras where Id like ? ";
                    params.add(pchave);
                }
                else if (LoginActivity.dbconnector.startsWith("wintouch")) { //wintouch
                    // The total is the four tax bases plus the four VAT amounts, rounded to 2
                    // places; the key is sliced at the same offsets as eticadata.
                    SqlConnectionClass.sqlquery = "SELECT Nome as FOR_NOM, CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_SUM FROM wgcdoccab where Serie=SUBSTRING(?,1,7) and TipoDoc=SUBSTRING(?,11,7) and NumDoc=SUBSTRING(?,21,7) ";
                    params.add(pchave);
                    params.add(pchave);
                    params.add(pchave);
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Values are bound in list order, so each branch must add them in the same order
                // as its ? placeholders.
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                size = 0;
                // Peeks at the first row and steps back, so the loop below still reads it.
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                }
                else size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size == 0) { //size==0 Quer dizer que não obteve resultados para esta query
                    list.add("ERRO");
                }
                else {
                    // Null columns become "ERRO" so the list always keeps its name/total pairing.
                    while (rs.next()) {
                        list.add(rs.getString("FOR_NOM") != null ? rs.getString("FOR_NOM") : "ERRO");
                        list.add(rs.getString("DAD_SUM")!= null ? rs.getString("DAD_SUM"): "ERRO");
                    }
                }

                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";

            }
        } catch (Exception ex) {
            // Any failure, including one while reading rows, leaves the rows added so far in the
            // returned list.
            statusMessage = "Não foram devolvidos resultados";

        }

        return list;
    }

    /**
     * Returns the supplier's pending balance as [name, total] pairs and appends a letter-style
     * heading plus the column header to sb.
     */
    public List<String> getTotalPendenteFor(String pno) {

        Connection con = null;

        connectionClass = new SqlConnectionClass();

        con = connectionClass.CONN();

        List<String> list = new ArrayList<>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                    // Values bound to the query placeholders, in order
                    List<String> params = new ArrayList<>();

                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // Like the purchase total, this aggregate has no GROUP BY and yields one
                        // row even for a supplier with nothing pending; the name then reads
                        // "ERRO".
                        SqlConnectionClass.sqlquery = "SELECT FOR_NOM,FOR_EML,ROUND(SUM(DAD_TOT-DAD_PGO),2) AS DAD_SUM FROM dad,tdc,tfo WHERE DAD_MOV='C' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND DAD_ENT=FOR_COD  order by DAD_DAT DESC";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT FOR_NOM,FOR_EML,ROUND(SUM(DAD_TOT-DAD_PGO),2) AS DAD_SUM FROM dad,tdc,tfo WHERE DAD_MOV='C' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND DAD_ENT=FOR_COD  GROUP BY FOR_COD,FOR_NOM,FOR_EML";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "SELECT OrganizationName AS FOR_NOM, EmailAddress AS FOR_EML, ROUND(SUM(TotalPendingAmount),2) AS DAD_SUM FROM Supplier,SupplierLedgerAccount WHERE Supplier.SupplierID=SupplierLedgerAccount.PartyID and TotalPendingAmount<>0 and SupplierLedgerAccount.PartyID=? GROUP BY Supplier.OrganizationName,Supplier.EmailAddress";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // Pending is (credit - debit) minus the already settled (credit - debit);
                        // lines that net to 0 after rounding, negative amounts and receipted lines
                        // are left out.
                        SqlConnectionClass.sqlquery = "SELECT fc.nome AS FOR_NOM, email AS FOR_EML, Cast(ROUND(SUM((ecred-edeb)-(ecredf-edebf)),2) AS DECIMAL(15,2)) AS DAD_SUM FROM fl,fc WHERE fl.no=fc.no and ROUND((ecred-edeb)-(ecredf-edebf),2)<>0 and fc.no=?  and edeb>=0 and ecred>=0 and recibado=0 GROUP BY fc.nome,fl.email";
                        params.add(pno);
                    }

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                size = 0;
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                }
                else size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size == 0) { //size==0 Quer dizer que não obteve resultados para esta query
                    list.add("ERRO");
                }
                else {
                    while (rs.next()) {
                        list.add(rs.getString("FOR_NOM") != null ? rs.getString("FOR_NOM") : "ERRO");
                        list.add(rs.getString("DAD_SUM")!= null ? rs.getString("DAD_SUM"): "ERRO");
                        // One greeting, name and total block is written per row returned.
                        sb.append("Exmo.(s)");
                        sb.append("\n\n");
                        sb.append(rs.getString("FOR_NOM") != null ? rs.getString("FOR_NOM") : "ERRO");
                        sb.append("\n");
                        sb.append("\n");
                        sb.append("Total em divida:             ").append(rs.getString("DAD_SUM") != null ? rs.getString("DAD_SUM") : "ERRO").append("   Euros");
                    }
                    // The column header and dashed rule are written once, after all rows, and only
                    // when rows were reported.
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("DATA").append("                  ").append("DOCUMENTO").append("              ").append("TOTAL").append("            ").append("PAGO").append("       ").append("PENDENTE");
                    sb.append("\n");
                    sb.append("--------------------------------------------------------------------------------");

                }

                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";

            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }

        return list;
    }

    /**
     * Customer counterpart of getTotalPendenteFor: same list shape and the same text appended to
     * sb, read from the CLI_ columns.
     */
    public List<String> getTotalPendenteCli(String pno) {

        Connection con = null;

        connectionClass = new SqlConnectionClass();

        con = connectionClass.CONN();

        List<String> list = new ArrayList<>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                    // Values bound to the query placeholders, in order
                    List<String> params = new ArrayList<>();

                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "SELECT CLI_NOM,CLI_EML,ROUND(SUM(DAD_TOT-DAD_PGO),2) AS DAD_SUM FROM dad,tdc,cli WHERE DAD_MOV='V' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND DAD_ENT=CLI_COD  order by DAD_DAT DESC";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT CLI_NOM,CLI_EML,ROUND(SUM(DAD_TOT-DAD_PGO),2) AS DAD_SUM FROM dad,tdc,cli WHERE DAD_MOV='V' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND DAD_ENT=CLI_COD  GROUP BY CLI_COD,CLI_NOM,CLI_EML";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "SELECT OrganizationName AS CLI_NOM, EmailAddress AS CLI_EML, ROUND(SUM(TotalPendingAmount),2) AS DAD_SUM FROM Customer,CustomerLedgerAccount WHERE Customer.PartyID=CustomerLedgerAccount.PartyID and TotalPendingAmount<>0 and CustomerLedgerAccount.PartyID=? GROUP BY Customer.OrganizationName,EmailAddress";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // Customer balance is the mirror of the supplier one: (debit - credit)
                        // minus the settled (debit - credit).
                        SqlConnectionClass.sqlquery = "SELECT cc.nome AS CLI_NOM, email AS CLI_EML, Cast(ROUND(SUM((edeb-ecred)-(edebf-ecredf)),2) AS DECIMAL(15,2)) AS DAD_SUM FROM cl,cc WHERE cl.no=cc.no and ROUND((edeb-ecred)-(edebf-ecredf),2)<>0 and cc.no=?  and edeb>=0 and ecred>=0 and recibado=0 GROUP BY cc.nome,cl.email";
                        params.add(pno);
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        // pno is bound twice, once for the name lookup and once for the entity
                        // filter. The email is always empty for this connector.
                        SqlConnectionClass.sqlquery = "SELECT (Select strNome from Tbl_Clientes where intCodigo=?) AS CLI_NOM, '' AS CLI_EML, Cast(ROUND(SUM(fltValorPendente*intsinal),2) AS DECIMAL(15,2)) AS DAD_SUM FROM Mov_Venda_Cab WHERE fltValorPendente<>0 and intCodEntidade=? and bitAnulado=0  GROUP BY intCodEntidade";
                        params.add(pno);
                        params.add(pno);
                    }

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                size = 0;
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                }
                else size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size == 0) { //size==0 Quer dizer que não obteve resultados para esta query
                    list.add("ERRO");
                }
                else {
                    while (rs.next()) {
                        list.add(rs.getString("CLI_NOM") != null ? rs.getString("CLI_NOM") : "ERRO");
                        list.add(rs.getString("DAD_SUM")!= null ? rs.getString("DAD_SUM"): "ERRO");
                        sb.append("Exmo.(s)");
                        sb.append("\n\n");
                        sb.append(rs.getString("CLI_NOM") != null ? rs.getString("CLI_NOM") : "ERRO");
                        sb.append("\n");
                        sb.append("\n");
                        sb.append("Total em divida:             ").append(rs.getString("DAD_SUM") != null ? rs.getString("DAD_SUM") : "ERRO").append("   Euros");
                    }
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("DATA").append("                  ").append("DOCUMENTO").append("              ").append("TOTAL").append("            ").append("PAGO").append("       ").append("PENDENTE");
                    sb.append("\n");
                    sb.append("--------------------------------------------------------------------------------");
                }

                rs.close();
                ps.close();
                con.close();

                statusMessage = "Dados Atualizados";

            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }

        return list;
    }

    public List<String> getDocumentosEnc(String parnome, String pano, String pven, String bearer) {


        Connection con = null;

        connectionClass = new SqlConnectionClass();

        con = connectionClass.CONN();

        List<String> list = new ArrayList<>();

        // Drops the salesman filter on dashboards other than "0" or when the third character of
        // Modulos is "0". Modulos must have at least 3 characters; this runs outside the try, so a
        // shorter value throws to the caller.
        if (!LoginActivity.pdashboard.equals("0") || LoginActivity.Modulos.substring(2, 3).equals("0"))
            pven = "%";

        // parnome must not be null; this call is outside the try.
        int ano = parnome.length();
        try {
            // An empty search becomes "%", so the patterns below become "%%%" and "%" and match
            // every customer.
            if (ano == 0)
                parnome = "%";

            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // Values bound to the query placeholders, in order
                List<String> params = new ArrayList<>();

                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // Binding order is salesman, name contains, tax number contains, then code as
                    // given. Code is matched with LIKE, so a % typed by the user still acts as a
                    // wildcard.
                    SqlConnectionClass.sqlquery = "SELECT DAD_TDC as tpdoc FROM dad,cli,tdc where CLI_VEN LIKE ? and (CLI_NOM LIKE ? or CLI_NCO LIKE ? or CLI_COD LIKE ?) AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' GROUP BY DAD_TDC";
                    params.add(pven);
                    params.add("%" + parnome + "%");
                    params.add("%" + parnome + "%");
                    params.add(parnome);
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT DAD_TDC as tpdoc FROM cli,tdc,enc where CLI_VEN LIKE ? and (CLI_NOM LIKE ? or CLI_NCO LIKE ? or CLI_COD LIKE ?) AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' GROUP BY DAD_TDC";
                        params.add(pven);
                        params.add("%" + parnome + "%");
                        params.add("%" + parnome + "%");
                        params.add(parnome);
                }
                else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "select DISTINCT(TransDocument) as tpdoc from SaleTransaction (nolock) inner join Documents (nolock) on SaleTransaction.TransDocument=Documents.TransDocumentID and TransactionNatureID=1060 WHERE SalesmanID LIKE ? and (PartyName LIKE ? or PartyFederalTaxID LIKE ? or PartyID LIKE ?)";
                    params.add(pven);
                    params.add("%" + parnome + "%");
                    params.add("%" + parnome + "%");
                    params.add(parnome);
                }
                else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "select rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) from bo group by rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20)";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    // Here only the name is a contains-match; the entity code and tax number are
                    // bound as given, in that placeholder order.
                    SqlConnectionClass.sqlquery = "SELECT strAbrevTpDoc as tpdoc FROM Mov_Encomenda_Cab where intCodVendedor LIKE ? and (strECVDNome LIKE ? or intCodEntidade LIKE ? or strECVDNumContrib LIKE ?) and bitAnulado=0 and bitquotation>=0 and strAbrevTpDoc in (SELECT strAbreviatura FROM Tbl_Tipos_Documentos where bitInactivo=0) group by strAbrevTpDoc ";
                    params.add(pven);
                    params.add("%" + parnome + "%");
                    params.add(parnome);
                    params.add(parnome);
                }
                else if (LoginActivity.dbconnector.startsWith("primavera")) {
                    SqlConnectionClass.sqlquery = "XXXENC";
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                // Added before the rows so it always sits at index 0 as the "no filter" choice.
                list.add("Todos");

                while (rs.next()) {
                    list.add(rs.getString("tpdoc"));
                }

                rs.close();
                ps.close();
                con.close();

                statusMessage = "Dados Atualizados";
            }

        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }

        return list;
    }

    /**
     * Builds the order list for one screen. pesquisa filters by customer, irep by salesman and
     * tipodocsalias by document type. Each row is a map with the keys pid, dadchv, clinom, data,
     * total and mrg, and the outcome message is left in statusMessage.
     */
    public ArrayList<HashMap<String, String>> getAllEncomendas(String pesquisa,String parm1,String irep,String tipodocs,String tipodocsalias){

		String vendemail="";

		connectionClass = new SqlConnectionClass();

		Connection connection=connectionClass.CONN();

		ArrayList<HashMap<String, String>> EncomendasList = new ArrayList<>();

		// the salesman filter only applies when the dashboard and the module settings restrict it
		if ((!LoginActivity.pdashboard.equals("0") && !LoginActivity.pverccc.trim().startsWith("0"))
				|| !LoginActivity.Modulos.substring(2,3).equals("1")) {
			// "%" matches every salesman code, which lifts the salesman filter.
			vendemail="%";
        }
		else {
			vendemail=irep;
        }
		try {
			if (connection == null) {
				// With no connection the list is returned empty, without the placeholder row.
				statusMessage = "Erro ao ligar ao SQL server";

			} else {
		    	// An empty search becomes "%". Inside '%...%' that still matches everything, so no
		    	// search lists every order.
		    	if(pesquisa.length()==0) {pesquisa="%";}
				// escape the search text and filters so they cannot break out of the SQL string literals
				pesquisa = escapeLiteral(pesquisa);
				vendemail = escapeLiteral(vendemail);
				tipodocsalias = escapeLiteral(tipodocsalias);
				if(tipodocsalias.startsWith("Todos")) {tipodocsalias="%";}
				// "PEN" selects the pending-only queries. These filter on open or unclosed
				// documents, lines with quantity still to satisfy, or a positive pending sum,
				// depending on the connector. The other branch lists every order.
				if (tipodocs.startsWith("PEN")) {
					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
						SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as DAD_PRO,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '"+vendemail+"' and (CLI_NOM LIKE '%"+pesquisa+"%' or CLI_NCO LIKE '%"+pesquisa+"%' or CLI_COD LIKE '"+pesquisa+"') AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND DAD_TDC like '"+tipodocsalias+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    }
					else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_ETG,DAD_PRO,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM cli,tdc,enc where CLI_VEN LIKE '"+vendemail+"' and (CLI_NOM LIKE '%"+pesquisa+"%' or CLI_NCO LIKE '%"+pesquisa+"%' or CLI_COD LIKE '"+pesquisa+"') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND Substring(DAD_TDC,1,6) like '"+tipodocsalias+"' and dad_chv in (select top 1 lin_dad from  lie where  lin_dad=dad_chv and lin_qnt>lin_sat+lin_nsat and lin_qnt<>0) ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                   }
					else if (LoginActivity.dbconnector.startsWith("sage")) {
						          // Sage rows are limited to the last 365 days in both branches.
						          SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID,'' as DAD_PRO,CONVERT(VARCHAR(10),CreateDate,112) as DAD_DAT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR(6)),1,6) AS  DAD_CHV,PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS CLI_NOM \n" +
                                  "FROM SaleTransaction (nolock) inner join Documents (nolock) on SaleTransaction.TransDocument=Documents.TransDocumentID and TransactionNatureID=1060 WHERE SalesmanID LIKE '"+vendemail+"' and (PartyName LIKE '%"+pesquisa+"%' or PartyFederalTaxID LIKE '%"+pesquisa+"%' or PartyID LIKE '"+pesquisa+"') AND TransStatus=0 AND CreateDate>=getdate()-365 ";
                    }
					else if (LoginActivity.dbconnector.startsWith("phc")) {
						          SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as PID,CONVERT(VARCHAR(10),dataobra,105) as DAD_PRO,SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as DAD_CHV,'' as DAD_ENT,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT,nome as CLI_NOM from bo where ndos=1 and fechada=0 " +
                                  "and rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) like '"+tipodocsalias+"' order by dataobra desc ";
                    }
					else if (LoginActivity.dbconnector.startsWith("eticadata")){
					    SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID, CONVERT(VARCHAR(10),dtmDataentregacab,105) as DAD_PRO,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal,2) AS DECIMAL(10,2)) AS DAD_TOT,strECVDNome as CLI_NOM FROM Mov_Encomenda_Cab where (select sum(fltquantidadepend) from Mov_encomenda_Lin where Mov_Encomenda_Lin.strCodSeccao=Mov_Encomenda_Cab.strCodSeccao and Mov_Encomenda_Lin.strAbrevTpDoc=Mov_Encomenda_cab.strAbrevTpDoc and Mov_Encomenda_Lin.strCodExercicio=Mov_Encomenda_Cab.strCodExercicio and Mov_Encomenda_Lin.intNumero=Mov_Encomenda_Cab.intNumero)>0 and intCodVendedor LIKE '"+vendemail+"' and (strECVDNome LIKE '%"+pesquisa+"%' or intCodEntidade LIKE '"+pesquisa+"' or strECVDNumContrib LIKE '"+pesquisa+"') and bitAnulado=0 and bitquotation>=0 AND SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) like '"+tipodocsalias+"' and Mov_Encomenda_Cab.strAbrevTpDoc in (SELECT strAbreviatura FROM Tbl_Tipos_Documentos where bitInactivo=0) ORDER BY DtmData DESC,strNumero DESC";
                    }
					else if (LoginActivity.dbconnector.startsWith("primavera")){
							SqlConnectionClass.sqlquery = "XXXENC";
					}
				}
				else {
						if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
								SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as DAD_PRO,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '"+vendemail+"' and (CLI_COD LIKE '"+pesquisa+"' or CLI_NCO LIKE '%"+pesquisa+"%' or CLI_COD LIKE '"+pesquisa+"') AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND DAD_TDC like '"+tipodocsalias+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
    				}
						else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_ETG,DAD_PRO,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM cli,tdc,enc where CLI_VEN LIKE '"+vendemail+"' and (CLI_NOM LIKE '%"+pesquisa+"%' or CLI_NCO LIKE '%"+pesquisa+"%' or CLI_COD LIKE '"+pesquisa+"') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND DAD_TDC like '"+tipodocsalias+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
						 }
						else if (LoginActivity.dbconnector.startsWith("sage")) {
								    SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID,'' as DAD_PRO,CONVERT(VARCHAR(10),CreateDate,112) as DAD_DAT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV,PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS CLI_NOM \n" +
                                                "FROM SaleTransaction (nolock) inner join Documents (nolock) on SaleTransaction.TransDocument=Documents.TransDocumentID and TransactionNatureID=1060 WHERE SalesmanID LIKE '"+vendemail+"' and (PartyName LIKE '%"+pesquisa+"%' or PartyFederalTaxID LIKE '%"+pesquisa+"%' or PartyID LIKE '"+pesquisa+"') AND CreateDate>=getdate()-365";
                            }
					else if (LoginActivity.dbconnector.startsWith("phc")) {
								SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as PID,CONVERT(VARCHAR(10),dataobra,105) as DAD_PRO,SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as DAD_CHV,'' as DAD_ENT,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT,nome as CLI_NOM from bo where ndos=1 " +
                                                "and rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) like '"+tipodocsalias+"' order by dataobra desc ";
                             }
					else if (LoginActivity.dbconnector.startsWith("eticadata")){
						         SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID, CONVERT(VARCHAR(10),dtmDataentregacab,105) as DAD_PRO,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal,2) AS DECIMAL(10,2)) AS DAD_TOT,strECVDNome as CLI_NOM FROM Mov_Encomenda_Cab where intCodVendedor like '"+vendemail+"' and (strECVDNome LIKE '%"+pesquisa+"%' or intCodEntidade LIKE '"+pesquisa+"' or strECVDNumContrib LIKE '"+pesquisa+"') and bitAnulado=0 and bitquotation>=0 AND SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) like '"+tipodocsalias+"' and Mov_Encomenda_Cab.strAbrevTpDoc in (SELECT strAbreviatura FROM Tbl_Tipos_Documentos where bitInactivo=0) ORDER BY DtmData DESC,strNumero DESC";
					         }
					else if (LoginActivity.dbconnector.startsWith("primavera")){
							         SqlConnectionClass.sqlquery = "XXXENC";
					                }


    			}

				Log.e("Query", SqlConnectionClass.sqlquery);

				// The query is kept in a static field of SqlConnectionClass, so that field holds
				// the last query built by any caller.
				ps = connection
						.prepareStatement(SqlConnectionClass.sqlquery);

				rs = ps.executeQuery();

				size = 0;

                // On the MySQL connectors one row is read to tell empty from non-empty, then
                // previous() moves the cursor back before the first row so the loop below still
                // returns that row. Other connectors take size from the fetch size. Here size only
                // chooses between the placeholder row and the loop.
                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
					if (rs.next()) {
						size = 1;
						rs.previous();
					}
				} else {
					size = rs.getFetchSize();
				}


                Log.e("Registos devolvidos:",String.valueOf(size));

				// An empty result gives one placeholder row reading "SEM DADOS", so a successful
				// call never returns an empty list.
				if (size == 0) {
					HashMap<String, String> map = new HashMap<>();
					map.put("pid", "");
					map.put("dadchv", "");
					map.put("clinom", "SEM DADOS");
					map.put("data", "");
					map.put("total", "");
					map.put("mrg", "");
					EncomendasList.add(map);
				} else {
					while (rs.next()) {
						HashMap<String, String> map = new HashMap<>();
						map.put("pid", rs.getString("PID"));
						map.put("dadchv", rs.getString("DAD_CHV"));
						map.put("clinom", rs.getString("CLI_NOM"));
						map.put("data", rs.getString("DAD_DAT"));
						map.put("total", rs.getString("DAD_TOT"));
						// Every query must expose PID, DAD_CHV, CLI_NOM, DAD_DAT, DAD_TOT and
						// DAD_PRO, because a missing column throws and ends the read.
						map.put("mrg", rs.getString("DAD_PRO"));
						EncomendasList.add(map);
					}
				}
				rs.close();
				ps.close();
				connection.close();
				statusMessage = "Dados Atualizados";
			}
		}
		catch (Exception ex)
		{
			// Any failure sets only this message. Rows already added stay in the returned list.
			statusMessage = "Não foram devolvidos resultados";
		}
		return EncomendasList;
     }

	/**
	 * Doubles single quotes so the value stays inside a '...' SQL literal, e.g. O'Neil becomes
	 * O''Neil. On the MySQL connectors backslashes are doubled too, because MySQL treats a
	 * backslash as an escape character inside string literals, so a\b becomes a\\b. Null comes
	 * back as null. % and _ are not escaped, so they still act as LIKE wildcards.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
			value = value.replace("\\", "\\\\");
		}
		return value.replace("'", "''");
	}

/*
 * Each query method opens its own connection, picks SQL by the prefix of LoginActivity.dbconnector
 * and writes it to the static SqlConnectionClass.sqlquery. The statement and result set are kept
 * in fields, so calls on one instance must not overlap.
 */


    //Listview Dados de um encomenda
    public ArrayList<HashMap<String, String>> getDetalhesEncomendas(String id, String mrg) {
        String Pid = id;
        ArrayList<String> params = new ArrayList<String>();
        ArrayList<HashMap<String, String>> detalhesencomendalist = new ArrayList<HashMap<String, String>>();
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // Every path here overwrites mrg with a fixed fragment or "", so the caller's text
                // never reaches the SQL. Only a "PEN" value adds the pending-quantity filter, and
                // only for 3bcsql and eticadata.
                if ((mrg.startsWith("PEN")) && (!(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")))){
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        mrg = " and lin_qnt>lin_sat+lin_nsat and lin_qnt<>0 ";
                                                      }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {
                        mrg = "";
                                                      }
                    else  if (LoginActivity.dbconnector.startsWith("phc")) {
                        mrg="";
                                                      }
                    else  if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        mrg=" and fltquantidadepend>0";
                                                      }
                    else {
                        mrg = "";
                    }
                } else {
                    mrg = "";
                }
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    // This query never appends mrg, so the pending filter does not apply to 3bc.pt
                    // and 3bcmysql.
                    SqlConnectionClass.sqlquery = "SELECT '' as mrg,LIN_DAD,ART_REF,LIN_DCR,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS LIN_TOT FROM lin WHERE LIN_DAD= ? order by LIN_CHV ";
                    params.add(Pid);
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery = "SELECT lin_qnt-lin_sat+lin_nsat as mrg,LIN_DAD,ART_REF,LIN_DCR,CAST(ROUND(LIN_QNT,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((LIN_TOT),2) AS DECIMAL(10,2)) AS LIN_TOT FROM lie WHERE LIN_DAD= ? " + mrg + " order by LIN_CHV ";
                    params.add(Pid);
                } else  if (LoginActivity.dbconnector.startsWith("sage")){
                    // Only a cortam starting with "S" appends size (2 chars) and color (up to 15
                    // chars) to the description. Its inner join to Size and Color leaves out lines
                    // that have no matching row in either table.
                    if (LoginActivity.cortam.startsWith("S")) {
                        // The id is cut by fixed 1-based positions: chars 1-3 are the serial, 7-9
                        // the document and 13-18 the number. That is why the same id is bound once
                        // for each of the three placeholders.
                        SqlConnectionClass.sqlquery = "SELECT '' as mrg,'' AS LIN_DAD,ItemId AS ART_REF,SaleTransactionDetails.Description+' : '+SUBSTRING(CAST(Size.Description AS CHAR),1,2)+' - '+SUBSTRING(CAST(Color.Description AS CHAR),1,15) AS LIN_DCR,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT FROM SaleTransactionDetails,Size,Color WHERE SaleTransactionDetails.SizeID=Size.SizeID and SaleTransactionDetails.ColorID=Color.ColorID and TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) order by LineItemID ";
                        params.add(Pid);
                        params.add(Pid);
                        params.add(Pid);
                    } else {
                        SqlConnectionClass.sqlquery = "SELECT '' as mrg,'' AS LIN_DAD,ItemId AS ART_REF,SaleTransactionDetails.Description AS LIN_DCR,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT FROM SaleTransactionDetails WHERE TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) order by LineItemID ";
                        params.add(Pid);
                        params.add(Pid);
                        params.add(Pid);
                    }
                } else  if (LoginActivity.dbconnector.startsWith("phc")){
                    // mrg is (etiliquido - ecusto*qtt) / etiliquido * 100, cut to 6 chars plus
                    // '%'. For example, etiliquido 100, ecusto 6 and qtt 10 give 40.00, shown as
                    // "40.00%". A value of -125.50 is cut to "-125.5%". A line with etiliquido of
                    // 0 or less yields "0%" and is never divided by.
                    SqlConnectionClass.sqlquery = "SELECT SUBSTRING((CAST(CASE WHEN  fi.etiliquido>0 THEN CAST(isnull(((fi.etiliquido-(fi.ecusto*fi.qtt))/fi.etiliquido)*100,0) as decimal(10,2)) ELSE CASE WHEN  fi.etiliquido>0 THEN CAST(isnull(((fi.etiliquido-(fi.ecusto*fi.qtt))/fi.etiliquido)*(-100),0) as decimal(10,2)) ELSE 0 END END AS VARCHAR(10))),1,6)+'%' as mrg,'' AS LIN_DAD,fi.ref AS ART_REF,fi.design AS LIN_DCR,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS LIN_TOT from fi where ftstamp=? order by lordem ";
                    params.add(Pid);
                } else  if (LoginActivity.dbconnector.startsWith("eticadata")){
                    // The id is cut at positions 1-7, 11-17 and 21-27, with one bound copy per
                    // placeholder.
                    SqlConnectionClass.sqlquery = "SELECT CAST(fltquantidadepend  as decimal(10,2)) as mrg,'' as LIN_DAD,strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT FROM Mov_Encomenda_Lin WHERE strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(? ,11,7) and intNumero=SUBSTRING(?,21,7) and strCodArtigo is not null " + mrg + "  order by intNumLinha";
                    params.add(Pid);
                    params.add(Pid);
                    params.add(Pid);
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                // Parameters bind in list order, so each branch must add exactly as many values as
                // its query has "?".
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();
                size = 0;
                size = 0;
                // next() probes for a first row, and previous() steps back so the read loop below
                // starts again at that first row.
                if ((LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    while (rs.next()) {
                        size = 1;
                        rs.previous();
                        break;
                    }
                } else {
                    // For the other connectors, the placeholder row is used only when getFetchSize
                    // reports 0.
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));
                // The placeholder uses the same keys as data rows so that list consumers find
                // every key.
                if (size==0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("pid", "");
                    map.put("ref", "");
                    map.put("dcr", "SEM DADOS");
                    map.put("qnt", "");
                    map.put("prc", "");
                    map.put("dsc", "");
                    map.put("tot", "");
                    map.put("mrg", "");
                    detalhesencomendalist.add(map);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("pid", rs.getString("LIN_DAD"));
                        map.put("ref", rs.getString("ART_REF"));
                        map.put("dcr", rs.getString("LIN_DCR"));
                        map.put("qnt", rs.getString("LIN_QNT"));
                        map.put("prc", rs.getString("LIN_PRC"));
                        map.put("dsc", rs.getString("LIN_DSC"));
                        map.put("tot", rs.getString("LIN_TOT"));
                        map.put("mrg", rs.getString("mrg"));
                        detalhesencomendalist.add(map);
                    }
                }

                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }


        return detalhesencomendalist;
    }

    //Query para Listar bancos (FILTRO NUM ou NOM)
    public ArrayList<HashMap<String, String>> getAllBancos(String findBanco) {

        String BanCli = findBanco;

        connectionClass = new SqlConnectionClass();

        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> gainsList2 = new ArrayList<HashMap<String, String>>();
        try {

            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // A null filter throws here, inside the try, and the method returns an empty list.
                if (findBanco.length()==0) {
                    BanCli= "%%";
                }
                ArrayList<String> params = new ArrayList<String>();
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                    // Columns are aliased to pid, name, num, tot, nib and date because the read
                    // loop fetches them by those names.
                    SqlConnectionClass.sqlquery = "select BAN_COD as pid,BAN_DCR as name,BAN_SGL,BAN_NIB as nib,BAN_SLC as tot,BAN_GER as num,BAN_TEL as date from ban where BAN_COD LIKE ? or BAN_DCR LIKE ?";
                    params.add(BanCli);
                    params.add(BanCli);
                } else  if (LoginActivity.dbconnector.startsWith("sage")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else  if (LoginActivity.dbconnector.startsWith("phc")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else  if (LoginActivity.dbconnector.startsWith("eticadata")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else  if (LoginActivity.dbconnector.startsWith("primavera")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else  if (LoginActivity.dbconnector.startsWith("wintouch")){
                    SqlConnectionClass.sqlquery = "xxx";
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();
                size = 0;
                size = 0;
                if ((LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    while (rs.next()) {
                        size = 1;
                        rs.previous();
                        break;
                    }
                } else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));
                if (size==0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("pid", "");
                    map.put("num", "");
                    map.put("name", "SEM DADOS");
                    map.put("tot", "");
                    map.put("nib", "");
                    map.put("date", "");
                    gainsList2.add(map);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("pid", rs.getString("pid"));
                        map.put("name", rs.getString("name"));
                        map.put("num", rs.getString("num"));
                        map.put("tot", rs.getString("tot"));
                        map.put("nib", rs.getString("nib"));
                        map.put("date", rs.getString("date"));
                        gainsList2.add(map);
                    }
                }

                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return gainsList2;
    }

    //Query para Listar Despesas (FILTRO NUM ou NOM)
    public ArrayList<HashMap<String, String>> getAllDespesas(String findDespesa) {

        String DesFor = findDespesa;

        connectionClass = new SqlConnectionClass();

        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> gainsList2 = new ArrayList<HashMap<String, String>>();
        try {

            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (findDespesa.length()==0) {
                    DesFor= "%%";
                }
                ArrayList<String> params = new ArrayList<String>();
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                    // Rows join tdc on the first two characters of DAD_TDC. Only rows with DAD_MOV
                    // 'T', TDC_DAD 'DAD' and TDC_STK other than 'R' are returned, newest date
                    // first.
                    SqlConnectionClass.sqlquery = "SELECT DAD_CHV as num,DAD_ENT,DAD_DAT as date,ROUND(DAD_TOT,2) AS tot,TER_NOM as name FROM dad,ter,tdc where (TER_NOM LIKE ? or TER_NCO LIKE ? or TER_NCO LIKE ?)  AND DAD_ENT=TER_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='T' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    params.add(DesFor + "%");
                    params.add(DesFor + "%");
                    params.add(DesFor);
                } else  if (LoginActivity.dbconnector.startsWith("sage")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else  if (LoginActivity.dbconnector.startsWith("phc")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else  if (LoginActivity.dbconnector.startsWith("eticadata")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else  if (LoginActivity.dbconnector.startsWith("primavera")){
                    SqlConnectionClass.sqlquery = "xxx";
                } else  if (LoginActivity.dbconnector.startsWith("wintouch")){
                    SqlConnectionClass.sqlquery = "xxx";
                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();
                size = 0;
                size = 0;
                if ((LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    while (rs.next()) {
                        size = 1;
                        rs.previous();
                        break;
                    }
                } else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));
                if (size==0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("num", "");
                    map.put("date", "");
                    map.put("name", "SEM DADOS");
                    map.put("tot", "");
                    gainsList2.add(map);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("num", rs.getString("num"));
                        map.put("name", rs.getString("name"));
                        map.put("date", rs.getString("date"));
                        map.put("tot", rs.getString("tot"));
                        gainsList2.add(map);
                    }
                }

                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return gainsList2;
    }

    public ArrayList<HashMap<String, String>> getAllVendas(String endereco,
                                                           String pesqfast, String filtroVend) {
        ArrayList<HashMap<String, String>> data = null;
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        data = new ArrayList<HashMap<String, String>>();

        if (LoginActivity.pdashboard.equals("0") && !LoginActivity.pverccc.startsWith("1")
                && !LoginActivity.Modulos.substring(2, 3).equals("0")) {
            // the given salesperson filter is kept as it is
        } else {
            filtroVend = "%";
            Log.e("Vendedor XX", filtroVend);
        }

        try {

            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // Escape the values put into the SQL string literals
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    endereco = endereco.replace("\\", "\\\\");
                    if (filtroVend != null)
                        filtroVend = filtroVend.replace("\\", "\\\\");
                }
                endereco = endereco.replace("'", "''");
                if (filtroVend != null)
                    filtroVend = filtroVend.replace("'", "''");

                if (endereco.length() > 0) {
                    if (!pesqfast.startsWith("1")) {
                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                            SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '" + filtroVend + "' and (CLI_NOM LIKE '%" + endereco + "%' or CLI_NCO LIKE '%" + endereco + "%' or CLI_COD LIKE '" + endereco + "') AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                        if (LoginActivity.dbconnector.startsWith("3bcsql"))
                            SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '" + filtroVend + "' and (CLI_NOM LIKE '%" + endereco + "%' or CLI_NCO LIKE '%" + endereco + "%' or CLI_COD LIKE '" + endereco + "') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                        if (LoginActivity.dbconnector.startsWith("sage"))
                            SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID,'' as mrg,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV,PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS CLI_NOM FROM SaleTransaction,Documents where " + ((filtroVend.startsWith("%")) ? "" : "SaleTransaction.SalesmanID LIKE '" + filtroVend + "' and") + " SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and  (PARTYNAME LIKE '%" + endereco + "%' or PartyFederalTaxID LIKE '" + endereco + "' or PARTYID LIKE '" + endereco + "')  ORDER BY CREATEDATE DESC,TRANSSERIAL DESC,TRANSDOCUMENT DESC, TRANSDOCNUMBER DESC ";
                        if (LoginActivity.dbconnector.startsWith("phc"))
                            SqlConnectionClass.sqlquery = "SELECT ftstamp as PID,SUBSTRING(CAST(CASE WHEN ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN ft.ettiliq<>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END AS VARCHAR(10)),1,6)+'%' as mrg,SUBSTRING(CAST(year(fdata) AS CHAR(4)),1,4)+' # '+SUBSTRING(CAST(nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(fno AS CHAR(10)),1,10) AS  DAD_CHV,no AS DAD_ENT,CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,CAST(ROUND(etotal,2) AS DECIMAL(15,2)) AS DAD_TOT,nome AS CLI_NOM FROM ft where Vendedor LIKE '" + filtroVend + "' and (nome LIKE '%" + endereco + "%' or ncont LIKE '" + endereco + "' or no LIKE '" + endereco + "')  ORDER BY fdata DESC ";
                        if (LoginActivity.dbconnector.startsWith("eticadata"))

                            SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal*intsinal,2) AS DECIMAL(10,2)) AS DAD_TOT,strCVDNome as CLI_NOM FROM Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and bitAfectaVolumeVnd=1 where (intCodVendedor LIKE '" + filtroVend + "' or intCodVendedor is null) and (strCVDNome LIKE '%" + endereco + "%' or intCodEntidade LIKE '" + endereco + "' or strCVDNumContrib LIKE '" + endereco + "') and bitAnulado=0 ORDER BY DtmData DESC,strNumero DESC ";
                        if (LoginActivity.dbconnector.startsWith("primavera"))
                            SqlConnectionClass.sqlquery = "SELECT Id as PID,'' as mrg,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS  DAD_CHV,Entidade AS DAD_ENT,CONVERT(VARCHAR(10),Data,105) AS DAD_DAT,CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_TOT,CabecDoc.Nome as CLI_NOM FROM CabecDoc inner join CabecDocStatus on CabecDoc.Id=CabecDocStatus.IdCabecDoc inner join Clientes on Entidade=Clientes.Cliente where " + (filtroVend.startsWith("%") ? "(vendedor LIKE '" + filtroVend + "' or vendedor is null)" : "(vendedor LIKE '" + filtroVend + "')") + " and Anulado=0 and (Entidade LIKE '%" + endereco + "%' or CabecDoc.NumContribuinte like '" + endereco + "' or CabecDoc.Nome like '" + endereco + "' ) ORDER BY Data DESC,Tipodoc,NumDoc DESC ";
                        if (LoginActivity.dbconnector.startsWith("wintouch"))
                            SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) AS  DAD_CHV,wgcdoccab.cliente AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT,CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_TOT,Nome as CLI_NOM from wgcdoccab inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') where funcionario LIKE '" + filtroVend + "' and Anulado=0 and (nome LIKE '%" + endereco + "%' or Contribuinte like '" + endereco + "' or wgcdoccab.Nome like '" + endereco + "' ) ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                    } else if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                        SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '" + filtroVend + "' and (CLI_COD LIKE '" + endereco + "') AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    else if (LoginActivity.dbconnector.startsWith("3bcsql"))
                        SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '" + filtroVend + "' and (CLI_COD LIKE '" + endereco + "') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                    else if (LoginActivity.dbconnector.startsWith("sage"))
                        SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID,'' as mrg,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV,PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS CLI_NOM FROM SaleTransaction,Documents where " + ((filtroVend.startsWith("%")) ? "" : "SaleTransaction.SalesmanID LIKE '" + filtroVend + "' and") + " SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and  (PARTYID LIKE '" + endereco + "')  ORDER BY CREATEDATE DESC,TRANSSERIAL DESC,TRANSDOCUMENT DESC, TRANSDOCNUMBER DESC ";
                    else if (LoginActivity.dbconnector.startsWith("phc"))
                        SqlConnectionClass.sqlquery = "SELECT ftstamp as PID,SUBSTRING(CAST(CASE WHEN ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN ft.ettiliq<>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END AS VARCHAR(10)),1,6)+'%' as mrg,SUBSTRING(CAST(year(fdata) AS CHAR(4)),1,4)+' # '+SUBSTRING(CAST(nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(fno AS CHAR(10)),1,10) AS  DAD_CHV,no AS DAD_ENT,CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,CAST(ROUND(etotal,2) AS DECIMAL(15,2)) AS DAD_TOT,nome AS CLI_NOM FROM ft where Vendedor LIKE '" + filtroVend + "' and (no LIKE '" + endereco + "')  ORDER BY fdata DESC ";
                    else if (LoginActivity.dbconnector.startsWith("eticadata"))
                        SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal*intsinal,2) AS DECIMAL(10,2)) AS DAD_TOT,strCVDNome as CLI_NOM FROM Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and bitAfectaVolumeVnd=1 where (intCodVendedor LIKE '" + filtroVend + "' or intCodVendedor is null) and (intCodEntidade LIKE '" + endereco + "') and bitAnulado=0 ORDER BY DtmData DESC,strNumero DESC ";
                    else if (LoginActivity.dbconnector.startsWith("primavera"))
                        SqlConnectionClass.sqlquery = "SELECT Id as PID,'' as mrg,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS  DAD_CHV,Entidade AS DAD_ENT,CONVERT(VARCHAR(10),Data,105) AS DAD_DAT,CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_TOT,CabecDoc.Nome as CLI_NOM FROM CabecDoc inner join CabecDocStatus on CabecDoc.Id=CabecDocStatus.IdCabecDoc inner join Clientes on Entidade=Clientes.Cliente where " + (filtroVend.startsWith("%") ? "(vendedor LIKE '" + filtroVend + "' or vendedor is null)" : "(vendedor LIKE '" + filtroVend + "')") + " and Anulado=0 and (Entidade LIKE '" + endereco + "') ORDER BY Data DESC,Tipodoc,NumDoc DESC ";
                    else if (LoginActivity.dbconnector.startsWith("wintouch"))
                        SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) AS  DAD_CHV,wgcdoccab.cliente AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT,CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_TOT,Nome as CLI_NOM from wgcdoccab inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') where funcionario LIKE '" + filtroVend + "' and Anulado=0 and (nome LIKE '" + endereco + "') ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";

                } else {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                        SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '" + filtroVend + "' and DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='DAD' AND DAD_DAT>= DATE_SUB(CURRENT_DATE, INTERVAL 1 MONTH) ORDER BY DAD_DAT desc,DAD_TDC,DAD_NUM DESC";
                    else if (LoginActivity.dbconnector.startsWith("3bcsql"))
                        SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '" + filtroVend + "' and DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='DAD' AND DAD_DAT>= DATEADD(month, -1, GETDATE()) ORDER BY DAD_DAT desc,DAD_TDC,DAD_NUM DESC";
                    else if (LoginActivity.dbconnector.startsWith("sage"))
                        SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID,'' as mrg,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV,PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS CLI_NOM FROM SaleTransaction,Documents where " + ((filtroVend.startsWith("%")) ? "" : "SaleTransaction.SalesmanID LIKE '" + filtroVend + "' and") + " SaleTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -1, GETDATE())  ORDER BY CREATEDATE DESC,TRANSSERIAL DESC,TRANSDOCUMENT DESC, TRANSDOCNUMBER DESC ";
                    else if (LoginActivity.dbconnector.startsWith("phc"))
                        SqlConnectionClass.sqlquery = "SELECT ftstamp as PID,SUBSTRING((CAST(CASE WHEN  ft.ettiliq>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*100,0) as decimal(10,2)) ELSE CASE WHEN ft.ettiliq<>0 THEN CAST(isnull(((ft.ettiliq-ft.ecusto)/ft.ettiliq)*(-100),0) as decimal(10,2)) ELSE 0 END END AS VARCHAR(10))),1,6)+'%' as mrg,SUBSTRING(CAST(year(fdata) AS CHAR(4)),1,4)+' # '+SUBSTRING(CAST(nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(fno AS CHAR(10)),1,10) AS  DAD_CHV,no AS DAD_ENT,CONVERT(VARCHAR(10),fdata,105) AS DAD_DAT,CAST(ROUND(etotal,2) AS DECIMAL(15,2)) AS DAD_TOT,nome AS CLI_NOM FROM ft where Vendedor LIKE '" + filtroVend + "' and fdata>= DATEADD(month, -6, GETDATE()) ORDER BY fdata desc";
                    else if (LoginActivity.dbconnector.startsWith("eticadata"))
                        SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal*intsinal,2) AS DECIMAL(10,2)) AS DAD_TOT,strCVDNome as CLI_NOM FROM Mov_Venda_Cab inner join Tbl_Tipos_Documentos on Mov_Venda_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and bitAfectaVolumeVnd=1 where intCodVendedor LIKE '" + filtroVend + "' and dtmData >= DATEADD(month, -1, GETDATE()) and bitAnulado=0 ORDER BY DtmData DESC,strNumero DESC ";
                    else if (LoginActivity.dbconnector.startsWith("primavera"))
                        SqlConnectionClass.sqlquery = "SELECT Id as PID,'' as mrg,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDoc AS CHAR(7)),1,7) AS  DAD_CHV,Entidade AS DAD_ENT,CONVERT(VARCHAR(10),Data,105) AS DAD_DAT,CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_TOT,CabecDoc.Nome as CLI_NOM FROM CabecDoc inner join CabecDocStatus on CabecDoc.Id=CabecDocStatus.IdCabecDoc inner join Clientes on Entidade=Clientes.Cliente where " + (filtroVend.startsWith("%") ? "(vendedor LIKE '" + filtroVend + "' or vendedor is null)" : "(vendedor LIKE '" + filtroVend + "')") + " and Data >= DATEADD(month, -1, GETDATE()) and Anulado=0 ORDER BY Data DESC,Tipodoc,NumDoc DESC ";
                    else if (LoginActivity.dbconnector.startsWith("wintouch"))
                        SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) AS  DAD_CHV,wgcdoccab.cliente AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT,CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_TOT,Nome as CLI_NOM from wgcdoccab inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') where funcionario LIKE '" + filtroVend + "' and Anulado=0 and datadoc >= DATEADD(month, -1, GETDATE()) ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                }

                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    size = 0;
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    }


                } else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size == 0) {
                    HashMap<String, String> datanum = new HashMap<String, String>();
                    datanum.put("pid", "");
                    datanum.put("dadchv", "");
                    datanum.put("clinom", "SEM DADOS");
                    datanum.put("data", "");
                    datanum.put("total", "");
                    datanum.put("mrg", "");
                    data.add(datanum);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> datanum = new HashMap<String, String>();
                        datanum.put("pid", rs.getString("PID"));
                        datanum.put("dadchv", rs.getString("DAD_CHV"));
                        datanum.put("clinom", rs.getString("CLI_NOM"));
                        datanum.put("data", rs.getString("DAD_DAT"));
                        datanum.put("total", rs.getString("DAD_TOT"));
                        datanum.put("mrg", rs.getString("mrg"));
                        data.add(datanum);
                    }
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }

        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return data;
    }

/*
 * Each call opens its own connection and overwrites ps, rs, size and statusMessage, so one instance should
 * serve one call at a time. statusMessage holds the status text the caller reads after each method.
 */

    /**
     * Returns the lines of the document identified by chavecompara for the active connector, as
     * maps keyed pid, ref, dcr, qnt, prc, dsc, tot and mrg.
     */
    public ArrayList<HashMap<String, String>> getDetalhesVendas(String chavecompara) {
        SqlConnectionClass sqlserverConnectionHelper = new SqlConnectionClass();
        connectionClass = sqlserverConnectionHelper;
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> employeeList = new ArrayList<HashMap<String, String>>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            }
            else{
			      	//CONSTROI QUERY QUE VAI PESQUISAR AS LINHA DE UM DOCUMENTO CONSOANTE O TIPO DE EMPRESA EXISTENTE LIGADA
                    String sqlquery;
                    //número de parâmetros ? a preencher com a chave do documento
                    int nParam = 0;
                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        SqlConnectionClass.sqlquery="SELECT '' as mrg,LIN_DAD,ART_REF,LIN_DCR,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS LIN_TOT FROM lin WHERE LIN_DAD= ? order by LIN_CHV ";
                        nParam = 1;
                    }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                        // Casting to DECIMAL(10,2) makes getString return two decimals. The MySQL
                        // branch above only rounds.
                        SqlConnectionClass.sqlquery="SELECT '' as mrg,LIN_DAD,ART_REF,LIN_DCR,CAST(ROUND(LIN_QNT,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((LIN_TOT),2) AS DECIMAL(10,2)) AS LIN_TOT FROM lin WHERE LIN_DAD= ? order by LIN_CHV ";
                        nParam = 1;
                    }else if(LoginActivity.dbconnector.startsWith("sage")){
						if (LoginActivity.cortam.startsWith("S")){
							// The key is the text "SSS / DDD - NNNNNN", built the same way as in
							// AtualizaDocStock. The serial is at 1-3, the document type at 7-9 and
							// the number at 13-18, so "A01 / FAC - 000123" yields A01, FAC and
							// 000123. The same key fills all three parameters. The implicit join
							// leaves out lines whose SizeID or ColorID has no match.
							SqlConnectionClass.sqlquery="SELECT '' as mrg,'' AS LIN_DAD,ItemId AS ART_REF,SaleTransactionDetails.Description+' : '+SUBSTRING(CAST(Size.Description AS CHAR),1,2)+' - '+SUBSTRING(CAST(Color.Description AS CHAR),1,15) AS LIN_DCR,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT FROM SaleTransactionDetails,Size,Color WHERE SaleTransactionDetails.SizeID=Size.SizeID and SaleTransactionDetails.ColorID=Color.ColorID and TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) order by LineItemID ";
							nParam = 3;
						}else{
							SqlConnectionClass.sqlquery="SELECT '' as mrg,'' AS LIN_DAD,ItemId AS ART_REF,SaleTransactionDetails.Description AS LIN_DCR,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT FROM SaleTransactionDetails WHERE TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) order by LineItemID ";
							nParam = 3;
						}
						}else if(LoginActivity.dbconnector.startsWith("phc")){
                            // Margin is (etiliquido - ecusto*qtt) / etiliquido * 100, and 0 when
                            // etiliquido is not above 0. Example: etiliquido 200, ecusto 5 and qtt
                            // 30 give 25.00, shown as "25.00%". The text is cut to 6 characters
                            // before the sign is added.
                            SqlConnectionClass.sqlquery="SELECT SUBSTRING((CAST(CASE WHEN  fi.etiliquido>0 THEN CAST(isnull(((fi.etiliquido-(fi.ecusto*fi.qtt))/fi.etiliquido)*100,0) as decimal(10,2)) ELSE CASE WHEN  fi.etiliquido>0 THEN CAST(isnull(((fi.etiliquido-(fi.ecusto*fi.qtt))/fi.etiliquido)*(-100),0) as decimal(10,2)) ELSE 0 END END AS VARCHAR(10))),1,6)+'%' as mrg,'' AS LIN_DAD,fi.ref AS ART_REF,fi.design AS LIN_DCR,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS LIN_TOT from fi where ftstamp=? order by lordem ";
                            nParam = 1;
						}else if(LoginActivity.dbconnector.startsWith("eticadata")){
							// This connector takes 7-character fields at positions 1, 11 and 21,
							// so the key needs three separator characters between fields. Lines
							// with no article code are left out.
							SqlConnectionClass.sqlquery="SELECT '' as mrg,'' as LIN_DAD,strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT FROM Mov_Venda_Lin WHERE strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(? ,11,7) and intNumero=SUBSTRING(?,21,7) and strCodArtigo is not null order by intNumLinha";
							nParam = 3;
						}else if(LoginActivity.dbconnector.startsWith("primavera")){
							// A key containing "/" is read as the composed series/type/number key.
							// Any other key is matched with LIKE against IdCabecDoc, so % and _ in
							// it act as wildcards.
							if (chavecompara.contains("/")) {
								SqlConnectionClass.sqlquery = "SELECT '' as mrg,'' as LIN_DAD,Artigo as ART_REF,Descricao as LIN_DCR,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT FROM LinhasDoc inner join CabecDoc on LinhasDoc.IdCabecDoc=Cabecdoc.ID WHERE Serie=SUBSTRING(?,1,7) and TipoDoc=SUBSTRING(?,11,7) and NumDoc=SUBSTRING(?,21,7) and Artigo is not null order by NumLinha";
								nParam = 3;
							}else{
								SqlConnectionClass.sqlquery = "SELECT '' as mrg,'' as LIN_DAD,Artigo as ART_REF,Descricao as LIN_DCR,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT FROM LinhasDoc WHERE IdCabecDoc like ? and Artigo is not null order by NumLinha";
								nParam = 1;
							}
						}else if(LoginActivity.dbconnector.startsWith("wintouch")){
							// The total is derived, not read: precounit * (100 - descp) / 100 *
							// qtddoc. Casting 100 to float forces a floating-point division.
							// Example: price 10.00, discount 20 and quantity 3 give 24.00.
							SqlConnectionClass.sqlquery="SELECT '' as mrg,'' as LIN_DAD,Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS LIN_TOT from wgcdoclinhas inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc where wgcdoclinhas.Serie=SUBSTRING(?,1,7) and wgcdoclinhas.TipoDoc=SUBSTRING(?,11,7) and wgcdoclinhas.NumDoc=SUBSTRING(?,21,7)";
							nParam = 3;
						}
						// SqlConnectionClass.sqlquery is shared static state. If no connector
						// prefix matches, the query stored there by an earlier call runs with no
						// parameters bound.
						sqlquery= SqlConnectionClass.sqlquery;

                //SENDO A QUERY CRIADA A CORRETA PASSA A PESQUISAL

                Log.e("Query",sqlquery);
                ps = con.prepareStatement(sqlquery);
                // Each ? gets the whole key. nParam must match the ? count of the chosen query, or
                // execution fails and the catch reports no results.
                for (int i = 1; i <= nParam; i++) {
                    ps.setString(i, chavecompara);
                }
                rs = ps.executeQuery();
                //DEVOLVE O NÚMERO DE LINHAS OBTIDO COM ESSA QUERY PARA SABER SE A EXISTEM OU NÃO//
				size = 0;
				// For these connectors size is only 0 or 1. The first row is read to test for
				// data, then previous() steps back so the loop below starts at that row again.
				if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
					 size = 0;
					if (rs.next()){
						size = 1;//so temos um resultados
						rs.previous();
				    }
				}else{
					// Here size is the driver's fetch size, not a row count. Only whether it is 0
					// matters, since 0 gives the placeholder row instead of reading rows.
					size = rs.getFetchSize(); 
				}
                Log.e("Registos devolvidos:",String.valueOf(size));
                // The placeholder has the same keys as real rows, so the caller always gets at
                // least one row and shows "SEM DADOS".
                if (size==0){
                    HashMap<String, String> linha;
                    linha = new HashMap<String, String>();
                    linha.put("pid","");
                    linha.put("ref","");
                    linha.put("dcr","SEM DADOS");
                    linha.put("qnt","");
                    linha.put("prc","");
                    linha.put("dsc","");
                    linha.put("tot","");
                    linha.put("mrg","");

                    employeeList.add(linha);
                }else{
                    // Every query above must return the aliases read here. A NULL column is stored
                    // as null.
                    while (rs.next()){
                        HashMap<String, String> linha = new HashMap<String, String>();
                        linha.put("pid",rs.getString("LIN_DAD"));
                        linha.put("ref",rs.getString("ART_REF"));
                        linha.put("dcr",rs.getString("LIN_DCR"));
                        linha.put("qnt",rs.getString("LIN_QNT"));
                        linha.put("prc",rs.getString("LIN_PRC"));
                        linha.put("dsc",rs.getString("LIN_DSC"));
                        linha.put("tot",rs.getString("LIN_TOT"));
                        linha.put("mrg",rs.getString("mrg"));
                        employeeList.add(linha);
                    }
                }

                rs.close();
                ps.close();
                con.close();
                statusMessage="Dados Atualizados";
            }
        } catch (Exception ex) {
            // Any SQL error ends here: statusMessage holds the message and the rows read so far are still
            // returned.
            statusMessage="Não foram devolvidos resultados";
        }
        return employeeList;
    }
    /**
     * Lists documents for the sage connector by the prefix of Listado. No parameters are bound,
     * and rows must carry PID, DAD_CHV, CLI_NOM, DAD_DAT, DAD_TOT and mrg.
     */
    public ArrayList<HashMap<String, String>> getAllDocTrans(final String TipoDoc, String Listado) {
        SqlConnectionClass sqlserverConnectionHelper = new SqlConnectionClass();
        connectionClass = sqlserverConnectionHelper;
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> employeeList = new ArrayList<HashMap<String, String>>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else{
                String sqlquery;
                    if (LoginActivity.dbconnector.startsWith("sage")){
                        if(Listado.startsWith("Descarga")){
                            SqlConnectionClass.sqlquery="";
                        }else if(Listado.startsWith("Levantar")){
                            SqlConnectionClass.sqlquery="";
                        }else if(Listado.startsWith("Entregar")){
                            SqlConnectionClass.sqlquery="";
                        }
                    }

                sqlquery= SqlConnectionClass.sqlquery;
                Log.e("Query",sqlquery);
                ps = con.prepareStatement(sqlquery);
                rs = ps.executeQuery();

				size = 0;
				if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
					 size = 0;
					if (rs.next()){
						size = 1;//so temos um resultados
						rs.previous();
				    }
				}else{
					size = rs.getFetchSize(); 
				}
                Log.e("Registos devolvidos:",String.valueOf(size));
				
                if (size==0){
                    HashMap<String, String> linha;
                    linha = new HashMap<String, String>();
                    linha.put("pid","");
                    linha.put("dadchv","");
                    linha.put("clinom","SEM DADOS");
                    linha.put("data","");
                    linha.put("total","");
                    linha.put("mrg","");
                    employeeList.add(linha);
                }else{

                    while (rs.next()){
                        HashMap<String, String> linha = new HashMap<String, String>();
                        linha.put("pid",rs.getString("PID"));
                        linha.put("dadchv",rs.getString("DAD_CHV"));
                        linha.put("clinom",rs.getString("CLI_NOM"));
                        linha.put("data",rs.getString("DAD_DAT"));
                        linha.put("total",rs.getString("DAD_TOT"));
                        linha.put("mrg",rs.getString("mrg"));
                        employeeList.add(linha);
                    }
                }

                rs.close();
                ps.close();
                con.close();
                statusMessage="Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage="Não foram devolvidos resultados";
        }
        return employeeList;
    }

    /**
     * Stamps the warehouse row given by Codigo with the current date and time. Returns "OK" or the
     * error text, which is also left in statusMessage.
     */
    public String BloqueiaArmazem(String Codigo) {

        SqlConnectionClass sqlserverConnectionHelper = new SqlConnectionClass();
        connectionClass = sqlserverConnectionHelper;
        Connection con = connectionClass.CONN();


        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                //Actualiza Armazem
			    String sqlquery;
			    //número de parâmetros ? a preencher com o código
			    int nParam = 0;
				String DateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				if (LoginActivity.dbconnector.startsWith("sage")){
                    // Dtalt gets today's date and HrAlt the time of day as a fraction of a day.
                    // hh:mm:ss cast to datetime falls on the base date, so its decimal value is
                    // the time alone: 12:00:00 gives 0.5 and 18:00:00 gives 0.75. decimal(15,15)
                    // holds only values below 1.
                    sqlquery= "update Warehouse set Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where WarehouseID=?; ";
                    nParam = 1;
				}else{
					sqlquery= "XXX";
				}
				SqlConnectionClass.sqlquery=sqlquery;
					
                Log.e("Query", sqlquery);
                ps = con.prepareStatement(sqlquery);
                for (int i = 1; i <= nParam; i++) {
                    ps.setString(i, Codigo);
                }
                ps.executeUpdate();
                ps.close();
                con.close();
                statusMessage="OK";

            }
        } catch (Exception ex) {
            System.out.println(ex);
            statusMessage="Erro ao efetuar o bloqueio";
        }
        return statusMessage;
    }

    /**
     * Returns "OK" after the update, or the error text. The same text is left in statusMessage.
     */
    public String AtualizaDocStock(String Codigo,String sTipoDoc) {

        SqlConnectionClass sqlserverConnectionHelper = new SqlConnectionClass();
        connectionClass = sqlserverConnectionHelper;
        Connection con = connectionClass.CONN();


        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                //Actualiza Documento
                String sqlquery;
                //número de parâmetros ? a preencher com o código
                int nParam = 0;
                String DateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());


                if (LoginActivity.dbconnector.startsWith("sage")){
                    if(sTipoDoc.startsWith("Descarga")){
                        SqlConnectionClass.sqlquery="";
                    }else if(sTipoDoc.startsWith("Levantar")){
                        SqlConnectionClass.sqlquery="";
                    }else if(sTipoDoc.startsWith("Entregar")){
                        SqlConnectionClass.sqlquery="";
                    }
                }

                if (LoginActivity.dbconnector.startsWith("sage")){
                    // Codigo must equal the composed key "SSS / DDD - NNNNNN". The CHAR casts pad
                    // serial and type to 3 characters and the number to 6.
                    SqlConnectionClass.sqlquery= "update aaa set Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where SUBSTRING(CAST(StockTransaction.TRANSSERIAL AS CHAR(3)),1,3)+' / '+SUBSTRING(CAST(StockTransaction.TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(StockTransaction.TRANSDOCNUMBER AS CHAR(6)),1,6)=?; ";
                    nParam = 1;
                }
                sqlquery= SqlConnectionClass.sqlquery;

                Log.e("Query", sqlquery);
                ps = con.prepareStatement(sqlquery);
                for (int i = 1; i <= nParam; i++) {
                    ps.setString(i, Codigo);
                }
                ps.executeUpdate();
                ps.close();
                con.close();
                statusMessage="OK";

            }
        } catch (Exception ex) {
            System.out.println(ex);
            statusMessage="Erro ao efetuar o bloqueio";
        }
        return statusMessage;
    }

/*
 * Runs the order-related client queries. The outcome of each call is also reported as a status
 * message in statusMessage.
 */


    /**
     * Returns one map per result row, with keys chave, cod, nome, conta, vendedor, obs, pendentes,
     * nomecliente, moradacliente and cpcliente. If there is no connection, it returns an empty
     * list and sets statusMessage. On any exception it returns the rows read so far.
     */
    public ArrayList<HashMap<String , String>> getClientesComEnc(String modo,String estado) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

        if (con == null) {
            statusMessage = "Erro ao ligar ao SQL server";
        } else {
            try {
                ArrayList<String> params = new ArrayList<>();

                // The dbconnector prefix chooses which SQL is built. The else-if order matters
                // only when one prefix could match another.
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    connectionClass.sqlquery = "XXX";                                                        //#### PORTAL 3BC
                    //mySQL
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                    Log.d("Filtros", MainScreenActivity.docsatenc+ "##" + MainScreenActivity.sersatenc);
                    String docsat = MainScreenActivity.docsatenc;
                    docsat = docsat.replace(",", "','");

                    String sat = MainScreenActivity.sersatenc;
                    if (sat.length() != 0) {
                        sat = sat.replace(",", "','");
                        sat = "in ('" + sat + "')";
                    } else {
                        sat = "like '%%'";
                    }

                    docsat=docsat.replace("'',''","','");
                    sat=sat.replace("'',''","','");

                    // The parameterised query is built only when modo starts with "1". Any other
                    // value of modo uses the fixed query text.
                    if (modo.startsWith("1")) {

                        // The split limit of -1 keeps trailing empty items. So "AB,CD," gives
                        // three values ("AB", "CD", "") and three IN placeholders, which keeps the
                        // parameter count equal to the placeholder count.
                        String[] docsatList = MainScreenActivity.docsatenc.split(",", -1);
                        // estado must be added first because it binds to the first ?, enc.dad_mov.
                        // The document codes follow in placeholder order.
                        params.add(estado);
                        for (String d : docsatList) {
                            params.add(d);
                        }
                        connectionClass.sqlquery = "select * from (select '' as NomeCliente,'' as MoradaCliente,'' as CPCliente,'' as pendentes,'' as Obs,CASE WHEN DAD_NOM<>'' or DAD_NOM is null THEN DAD_NOM ELSE 'Consumidor Final' END as Cliente,MAX(DAD_VEN) as vendedor,'' as chave,DAD_ENT as codigo,'('+CAST(MAX(DAD_VEN) AS VARCHAR(2))+') '+DAD_NOM as nome,count(lin_lin) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD where enc.dad_mov=? and enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_lot='S/LOTE' and Substring(dad_chv,1,2) in (" + placeholders(docsatList.length) + ") and dad_loj=" + LoginActivity.lojatrab + " and lin_tal='' and lin_stk='' group by DAD_ENT,DAD_NOM ) as a order by vendedor";
                    } else {
                        connectionClass.sqlquery = "XXX";
                    }
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    connectionClass.sqlquery = "XXX";                                                        //#### SAGE
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";                                                        //#### PHC
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {                         //#### ETICADATA
                    if (modo.startsWith("1")) {
                        // This list is split on the quoted separator ',' and not on a bare comma.
                        // "FA','FR" gives FA and FR, while "FA,FR" stays a single value. split
                        // never returns an empty array, so there is always at least one
                        // placeholder.
                        String[] etiDocs = MainScreenActivity.docsatenc.split("','", -1);
                        for (String d : etiDocs) {
                            params.add(d);
                        }
                        connectionClass.sqlquery = "SELECT CASE WHEN strObs is null THEN '' ELSE strObs END as Obs,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7)+' '+CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as nome,CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as Cliente,CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as vendedor,'' as chave,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as nome2,intCodEntidade AS codigo,CAST(fltInfTotalArtigos as decimal(3,0)) as conta FROM Mov_Venda_Cab where strAbrevTpDoc in (" + placeholders(etiDocs.length) + ") and strCodEstadoDoc is null and bitAnulado=0 and bitConvertido=0 and CAST(fltInfTotalArtigos as decimal(3,0))>0 ORDER BY DtmData DESC,intNumero DESC";
                        // This text replaces the one assigned just above. Each assignment in this
                        // branch uses the same placeholder count as etiDocs, so the bound
                        // parameters fit whichever one is executed.
                        connectionClass.sqlquery = "SELECT CASE WHEN Mov_Venda_Cab.strObs is null THEN '' ELSE Mov_Venda_Cab.strObs END as Obs,\n" +
                                "SUBSTRING(CAST(Mov_Venda_Cab.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Cab.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Cab.intNumero AS CHAR(7)),1,7)+' '+CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as nome,\n" +
                                "CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as NomeCliente,\n" +
                                "CASE WHEN strCVDMorada<>'' and strCVDMorada is not null  THEN strCVDMorada ELSE 'Sem Morada' END as MoradaCliente,\n" +
                                "CASE WHEN strCVDCodPostal<>'' and strCVDCodPostal is not null  THEN strCVDCodPostal ELSE 'Sem CP' END as CPCliente,\n" +
                                "CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as vendedor,'' as chave,\n" +
                                "SUBSTRING(CAST(Mov_Venda_Cab.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Cab.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Cab.intNumero AS CHAR(7)),1,7) as nome2,\n" +
                                "intCodEntidade AS codigo,CAST((fltInfTotalArtigos) as decimal(3,0)) as conta,--,CAST(AVG(fltQuantidadePend) as decimal(3,0)) as pendentes\n" +
                                "(SELECT CAST(SUM(COALESCE(fltQuantidadePend,0)) as decimal(3,0)) FROM Mov_Encomenda_Lin WHERE \n" +
                                "SUBSTRING(CAST(Mov_Encomenda_Lin.strCodSeccao AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Encomenda_Lin.intNumero AS CHAR(7)),1,7) in\n" +
                                "(SELECT DISTINCT SUBSTRING(CAST(Mov_Encomenda_Integracao.strCodSeccao AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Integracao.strEncomCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Integracao.strEncomAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Encomenda_Integracao.intEncomNumero AS CHAR(7)),1,7) \n" +
                                "FROM Mov_Encomenda_Integracao WITH (NOLOCK) \n" +
                                "WHERE Mov_Venda_Cab.strCodExercicio = Mov_Encomenda_Integracao.strCodExercicio AND Mov_Venda_Cab.strCodSeccao = Mov_Encomenda_Integracao.strCodSeccao AND Mov_Venda_Cab.strAbrevTpDoc = Mov_Encomenda_Integracao.strAbrevTpDoc AND Mov_Venda_Cab.intNumero = Mov_Encomenda_Integracao.intNumero)\n" +
                                ") as pendentes\n" +
                                "FROM Mov_Venda_Cab WITH (NOLOCK) \n" +
                                "WHERE Mov_Venda_Cab.strAbrevTpDoc in (" + placeholders(etiDocs.length) + ") and strCodEstadoDoc is null and bitAnulado=0 and bitConvertido=0 \n" +
                                "and CAST(fltInfTotalArtigos as decimal(3,0))>0 \n" +
                                "ORDER BY DtmData DESC,Mov_Venda_Cab.intNumero DESC";


                        // This is the last assignment, so this is the query that runs. It groups
                        // by document. pendentes is 'PEND' when the summed pending quantity is
                        // non-zero, and '0' otherwise.
                        connectionClass.sqlquery = "SELECT CASE WHEN Mov_Venda_Cab.strObs is null THEN '' ELSE Mov_Venda_Cab.strObs END as Obs,\n" +
                                "SUBSTRING(CAST(Mov_Venda_Cab.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Cab.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Cab.intNumero AS CHAR(7)),1,7)+' '+CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as nome,\n" +
                                "CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as NomeCliente,\n" +
                                "CASE WHEN strCVDMorada<>'' and strCVDMorada is not null  THEN strCVDMorada ELSE 'Sem Morada' END as MoradaCliente,\n" +
                                "CASE WHEN strCVDCodPostal<>'' and strCVDCodPostal is not null  THEN strCVDCodPostal ELSE 'Sem CP' END as CPCliente,\n" +
                                "CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as vendedor,'' as chave,\n" +
                                "SUBSTRING(CAST(Mov_Venda_Cab.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Cab.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Cab.intNumero AS CHAR(7)),1,7) as nome2,\n" +
                                "intCodEntidade AS codigo,CAST(AVG(fltInfTotalArtigos) as decimal(5,0)) as conta,CASE WHEN CAST(sum(COALESCE(fltQuantidadePend,0)) as decimal(5,0))!=0 THEN 'PEND' ELSE CAST(CAST(sum(COALESCE(fltQuantidadePend,0)) as decimal(5,0)) as varchar(7)) END as pendentes\n" +
                                "FROM Mov_Venda_Cab WITH (NOLOCK) \n" +
                                "LEFT JOIN Mov_Encomenda_Integracao WITH (NOLOCK) ON (Mov_Venda_Cab.strCodExercicio = Mov_Encomenda_Integracao.strCodExercicio AND Mov_Venda_Cab.strCodSeccao = Mov_Encomenda_Integracao.strCodSeccao AND Mov_Venda_Cab.strAbrevTpDoc = Mov_Encomenda_Integracao.strAbrevTpDoc AND Mov_Venda_Cab.intNumero = Mov_Encomenda_Integracao.intNumero) \n" +
                                "LEFT JOIN Mov_Encomenda_Lin AS TabelaCab WITH (NOLOCK) ON (Mov_Encomenda_Integracao.strEncomCodExercicio = TabelaCab.strCodExercicio AND Mov_Encomenda_Integracao.strEncomCodSeccao = TabelaCab.strCodSeccao AND Mov_Encomenda_Integracao.strEncomAbrevTpDoc = TabelaCab.strAbrevTpDoc AND Mov_Encomenda_Integracao.intEncomNumero = TabelaCab.intNumero) \n" +
                                "WHERE --Mov_Venda_Cab.strCodExercicio = '2023'  AND Mov_Venda_Cab.strCodSeccao = '1'  AND Mov_Venda_Cab.strAbrevTpDoc = 'SEP'  AND Mov_Venda_Cab.intNumero = '0000'  \n" +
                                " Mov_Venda_Cab.strAbrevTpDoc in (" + placeholders(etiDocs.length) + ") and strCodEstadoDoc is null and bitAnulado=0 and bitConvertido=0 \n" +
                                "and CAST(fltInfTotalArtigos as decimal(5,0))>0 \n" +
                                "GROUP BY Mov_Venda_Cab.strCodExercicio,Mov_Venda_Cab.strAbrevTpDoc,Mov_Venda_Cab.intNumero,Mov_Venda_Cab.strCVDNome,strCVDMorada,strCVDCodPostal,Mov_Venda_Cab.strObs,Mov_Venda_Cab.intCodEntidade\n" +
                                ",Mov_Venda_Cab.intCodVendedor,Mov_Venda_Cab.dtmData\n" +
                                "ORDER BY DtmData DESC,Mov_Venda_Cab.intNumero DESC";

                    } else {
                        connectionClass.sqlquery = "XXX";
                    }



                }

                // The logged text shows ? markers, not the bound values.
                Log.e("Query", connectionClass.sqlquery);

                ps = con.prepareStatement(connectionClass.sqlquery);
                // JDBC parameter indexes start at 1, so list item i binds to position i + 1.
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();

                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    // Reads one row to see whether any result exists. It then steps back so the
                    // loop below starts at the first row.
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }                              // Find the size of the RS//#### PORTAL 3BC

                } else {
                    // Any non-zero value takes the loop path. Zero produces the placeholder row.
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));

                // The placeholder row fills every key the caller reads. This lets "SEM
                // NECESSIDADES" be shown without null checks.
                if (size == 0) {
                    HashMap<String, String> map = new HashMap<>();

                    map.put("chave", "0");
                    map.put("cod", "0");
                    map.put("nome", "SEM NECESSIDADES");
                    map.put("conta", "0");
                    map.put("vendedor", "");
                    map.put("obs", "");
                    map.put("pendentes", "");
                    map.put("nomecliente", "");
                    map.put("moradacliente", "");
                    map.put("cpcliente", "");
                    mylist.add(map);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> map = new HashMap<>();

                        // trim() fails on a NULL column. The catch below then sets statusMessage and keeps the
                        // rows already added. The CASE expressions in the queries replace NULL for
                        // most text columns.
                        map.put("chave", rs.getString("chave").trim());
                        map.put("cod", rs.getString("codigo").trim());
                        map.put("nome", rs.getString("nome").trim());
                        map.put("conta", rs.getString("conta").trim());
                        map.put("vendedor", rs.getString("vendedor").trim());
                        // JDBC column labels are matched without regard to case, so "obs" finds
                        // the Obs column.
                        map.put("obs", rs.getString("obs").trim());

                        // "0" becomes blank. Any other value is wrapped in dashes, for example
                        // "PEND" becomes "-PEND-" and "3" becomes "-3-".
                        String pend = rs.getString("pendentes").trim();
                        if (pend.equalsIgnoreCase("0")) {
                            map.put("pendentes", "");
                        } else {
                            pend="-" + pend + "-";
                            map.put("pendentes", pend);
                        }

                        map.put("nomecliente", rs.getString("NomeCliente").trim());
                        map.put("moradacliente", rs.getString("MoradaCliente").trim());
                        map.put("cpcliente", rs.getString("CPCliente").trim());


                        mylist.add(map);
                    }
                }
                rs.close();
                ps.close();
                con.close();
                // Set only after every row has been read and the resources closed.
                statusMessage = "Dados Atualizados";
            } catch (Exception ex) {
                // Any failure ends up here, including SQL errors, a missing column or a NULL
                // value. mylist may already hold some rows.
                statusMessage = "Não foram devolvidos resultados";
            }
        }
        return mylist;
    }

    /**
     * Builds a comma-separated list of count ? markers for an IN clause. For example, 3 gives
     * "?,?,?". 0 gives "", which would leave "in ()".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    public ArrayList<HashMap<String, String>> getDetalhesComEnc(String tipo, String enc, int rename, String caixamin) {
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        try {
            if (connection == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                enc = enc.replaceAll("'", "''");

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    Log.d("Filtros", MainScreenActivity.docsatenc + "##" + MainScreenActivity.sersatenc);
                    String temp = MainScreenActivity.docsatenc.replace(",", "','");
                    String temp2 = MainScreenActivity.sersatenc;
                    if (temp2.length() != 0)
                        temp2 = "in ('" + temp2.replace(",", "','") + "')";
                    else
                        temp2 = "like '%%'";
                    temp = temp.replace("'',''", "','");
                    temp2 = temp2.replace("'',''", "','");
                    if (tipo.startsWith("2")) {
                        SqlConnectionClass.sqlquery = "select lin_int,art_enc,'' as lote,lin_chv as chave,lie.art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD inner join art on lie.art_ref=art.art_ref where enc.dad_mov='V' and enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_lot='S/LOTE' and Substring(dad_chv,1,2) in ('" + temp + "') and dad_loj=" + LoginActivity.lojatrab + " and lin_tal='' and lin_stk='' order by lie.lin_dcr";
                    } else {
                        SqlConnectionClass.sqlquery = "select lin_int,art_enc,'' as lote,lin_chv as chave,lie.art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD inner join art on lie.art_ref=art.art_ref where enc.dad_mov='V' and enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_ent='" + enc + "' and lin_lot='S/LOTE' and Substring(dad_chv,1,2) in ('" + temp + "') and dad_loj=" + LoginActivity.lojatrab + " and lin_tal='' and lin_stk='' order by lie.lin_dcr ";
                    }
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    String temp = MainScreenActivity.docsatenc.replace(",", "','");
                    String temp2 = MainScreenActivity.sersatenc;
                    if (temp2.length() != 0)
                        temp2 = "in ('" + temp2.replace(",", "','") + "')";
                    else
                        temp2 = "like '%%'";
                    temp = temp.replace("'',''", "','");
                    temp2 = temp2.replace("'',''", "','");
                    if (tipo.startsWith("2")) {
                        if (rename == 1) {
                            if (MainScreenActivity.satdocs.trim().length() == 4) {
                                if (ArmazemActivity.numenc == 0) {
                                    String top = "top " + String.valueOf(ArmazemActivity.numenc);
                                }
                                SqlConnectionClass.sqlquery = "select * from (\n" +
                                        "   SELECT top " + ArmazemActivity.numenc + " RegistrationPlate as caixa,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' as ID\n" +
                                        "    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                        "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "    and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument  \n" +
                                        "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                        "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                        "    and LineItemsCount<=10 and RegistrationPlate=''\n" +
                                        "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                        "    order by SaleTransaction.CreateDate,SaleTransaction.TransDocument ASC,SaleTransaction.TransDocNumber ASC \n" +
                                        "UNION ALL \n" +
                                        "SELECT RegistrationPlate as caixa,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' as ID\n" +
                                        "    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                        "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "    and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument  \n" +
                                        "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                        "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                        "    and RegistrationPlate>0 and RectificationMotive=?\n" +
                                        "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                        "    --order by SaleTransaction.CreateDate,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC \n" +
                                        ") as x";
                            } else {
                                SqlConnectionClass.sqlquery = "SELECT RegistrationPlate as caixa,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' as ID\n" +
                                        "    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                        "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "    and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument  \n" +
                                        "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                        "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                        "    and RegistrationPlate>0 and RectificationMotive=?\n" +
                                        "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                        "    --order by SaleTransaction.CreateDate,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC \n" +
                                        "    order by RegistrationPlate ";
                            }
                            Log.e("Query", SqlConnectionClass.sqlquery);
                            ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                            ps.setString(1, String.valueOf(LoginActivity.meuimei));
                            rs = ps.executeQuery();
                            size = 0;
                            size = rs.getFetchSize();
                            Log.e("Registos devolvidos:", String.valueOf(size));
                            if (size != 0) {
                                MainScreenActivity.satdocs = "";
                                rename = 0;
                                while (rs.next()) {
                                    if (MainScreenActivity.satdocs.trim().length() == 0) {
                                        MainScreenActivity.satdocs = rs.getString("ID").trim().replace("'", "''");
                                    } else {
                                        MainScreenActivity.satdocs = MainScreenActivity.satdocs + "','" + rs.getString("ID").trim().replace("'", "''");
                                    }
                                    // Documento sem caixa: associa-lhe a primeira caixa livre
                                    if (rs.getString("caixa").equals("0") || rs.getString("caixa").length() == 0) {
                                        String updateCaixa;
                                        if(caixamin.equalsIgnoreCase("0")) {
                                            updateCaixa = "IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Mega_Caixas_Expedicao') " +
                                                    "BEGIN update Mega_Caixas_Expedicao set DocAssociado='' where DocAssociado in \n" +
                                                    "(select SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' from SaleTransaction \n" +
                                                    "where SaleTransaction.TransStatus=1 or SaleTransaction.TransactionConverted=1 and \n" +
                                                    "SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' in (select DocAssociado from Mega_Caixas_Expedicao))\n" +
                                                    "DECLARE @cxa int ; select top 1 @cxa=min(Caixa) from Mega_Caixas_Expedicao where armazem=? and DocAssociado='' and Bloqueada=0\n" +
                                                    "Update Mega_Caixas_Expedicao set DocAssociado=? where Armazem=1 and Caixa=@cxa\n" +
                                                    "update SaleTransaction set RectificationMotive=?,RegistrationPlate = @cxa where SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'=?;\n\nEND\n";
                                        }else{
                                            updateCaixa = "IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Mega_Caixas_Expedicao') " +
                                                    "BEGIN update Mega_Caixas_Expedicao set DocAssociado='' where DocAssociado in \n" +
                                                    "(select SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' from SaleTransaction \n" +
                                                    "where SaleTransaction.TransStatus=1 or SaleTransaction.TransactionConverted=1 and \n" +
                                                    "SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' in (select DocAssociado from Mega_Caixas_Expedicao))\n" +
                                                    "DECLARE @cxa int ; select top 1 @cxa=min(Caixa) from Mega_Caixas_Expedicao where armazem=? and DocAssociado='' and Bloqueada=0 and Caixa>=?\n" +
                                                    "Update Mega_Caixas_Expedicao set DocAssociado=? where Armazem=1 and Caixa=@cxa\n" +
                                                    "update SaleTransaction set RectificationMotive=?,RegistrationPlate = @cxa where SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']'=?;\n\nEND\n";
                                        }
                                        Log.e("Query", updateCaixa);
                                        ps = null;
                                        ps = connection.prepareStatement(updateCaixa);
                                        int param = 1;
                                        ps.setString(param++, String.valueOf(LoginActivity.loja));
                                        if (!caixamin.equalsIgnoreCase("0")) {
                                            ps.setString(param++, caixamin);
                                        }
                                        ps.setString(param++, rs.getString("ID"));
                                        ps.setString(param++, String.valueOf(LoginActivity.meuimei));
                                        ps.setString(param, rs.getString("ID"));
                                        ps.executeUpdate();
                                        rename = 1;
                                    }
                                }
                                MainScreenActivity.satdocs = "('" + MainScreenActivity.satdocs + "')";
                            } else {
                                MainScreenActivity.satdocs = "('')";
                                rename = 0;
                            }
                            rs.close();
                            ps.close();


                            if (rename == 1) {
                                SqlConnectionClass.sqlquery = "SELECT  RegistrationPlate as caixa,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+']' as ID\n" +
                                        "    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                        "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                        "    and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument  \n" +
                                        "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                        "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                        "    and RegistrationPlate>0 and RectificationMotive=?\n" +
                                        "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                        "    --order by SaleTransaction.CreateDate,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC \n" +
                                        "    order by RegistrationPlate ";
                                Log.e("Query", SqlConnectionClass.sqlquery);
                                ps = null;
                                rs = null;
                                ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                                ps.setString(1, String.valueOf(LoginActivity.meuimei));
                                rs = ps.executeQuery();
                                size = 0;
                                size = rs.getFetchSize();
                                Log.e("Registos devolvidos:", String.valueOf(size));
                                if (size != 0) {
                                    MainScreenActivity.satdocs = "";
                                    while (rs.next()) {
                                        if (MainScreenActivity.satdocs.trim().length() == 0) {
                                            MainScreenActivity.satdocs = rs.getString("ID").trim().replace("'", "''");
                                        } else {
                                            MainScreenActivity.satdocs = MainScreenActivity.satdocs + "','" + rs.getString("ID").trim().replace("'", "''");
                                        }
                                        MainScreenActivity.caixassep=MainScreenActivity.caixassep+","+rs.getString("caixa");
                                    }
                                    MainScreenActivity.caixassep=MainScreenActivity.caixassep+",";
                                    MainScreenActivity.satdocs = "('" + MainScreenActivity.satdocs + "')";
                                } else {
                                    MainScreenActivity.satdocs = "('')";
                                }
                                rs.close();
                                ps.close();
                            }
                            SqlConnectionClass.sqlquery = "SELECT  RegistrationPlate as caixa    from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial \n" +
                                    "    and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument \n" +
                                    "    WHERE SaleTransaction.TransSerial " + temp2 + " and SaleTransaction.TransDocument in ('" + temp + "') and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 \n" +
                                    "    AND SaleTransactionDetails.[TransactionDetailClosed] = 0     AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity] -CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0) ELSE 0 END,6) > 0 \n" +
                                    "    and RegistrationPlate>0 and RectificationMotive=?\n" +
                                    "    group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.RegistrationPlate,SaleTransaction.CreateDate  \n" +
                                    "    --order by SaleTransaction.CreateDate,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC \n" +
                                    "    order by RegistrationPlate";
                            Log.e("Query", SqlConnectionClass.sqlquery);
                            ps = null;
                            rs = null;
                            ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                            ps.setString(1, String.valueOf(LoginActivity.meuimei));
                            rs = ps.executeQuery();
                            size = 0;
                            size = rs.getFetchSize();
                            Log.e("Registos devolvidos:", String.valueOf(size));
                            if (size != 0) {
                                MainScreenActivity.caixassep = "";
                                while (rs.next()) {
                                    MainScreenActivity.caixassep=MainScreenActivity.caixassep+","+rs.getString("caixa");
                                }
                                MainScreenActivity.caixassep=MainScreenActivity.caixassep+",";
                            } else {
                                MainScreenActivity.caixassep = "";
                            }
                            rs.close();
                            ps.close();
                            //Update automático
                            SqlConnectionClass.sqlquery = "update SaleTransactionDetails set POSItemID=isnull((select POSItemID from POSIdentity as p where p.ItemID=SaleTransactionDetails.ItemID \n" +
                                    "and p.ColorID=SaleTransactionDetails.ColorID and p.SizeID=SaleTransactionDetails.SizeID),'') \n" +
                                    "where POSItemID='' and ItemID not in (" + MainScreenActivity.ignoraartigos+ ") and TransSerial+' | '+TransDocument+' ['+CAST(TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + "; \n" +
                                    "update SaleTransactionDetails set Comments=TRY_CONVERT(decimal, Quantity) where ItemID not in (" + MainScreenActivity.ignoraartigos+") \n" +
                                    "AND LineItemSubID=0 and ItemID in (select Item.ItemID from Item where ItemType>1) and TransSerial+' | '+TransDocument+' ['+CAST(TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + "\n";
                        } else {
                            SqlConnectionClass.sqlquery = "";
                        }

                        SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery + "select * from ( select linhas.PosItemID as cba,RegistrationPlate as caixa,'' as lin_int,'' as art_enc,'' as nserie,'' as lote\n" +
                                ",linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']'+CAST(LineItemID as varchar(10))+'#' as chave\n" +
                                ",CONCAT(linhas.ItemID,'') as codigo\n" +
                                ",linhas.description+iif(linhas.ColorID=0,'','\n'+s.Description+' - '+c.Description) as nome\n" +
                                ",(linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0)  ELSE 0 END as conta \n" +
                                ",iif(Stock.BinLocation='',(Select Binlocation from Item where linhas.itemid=Item.ItemID),Stock.Binlocation) as local\n" +
                                " from SaleTransactionDetails as linhas inner join SaleTransaction on linhas.TransSerial=SaleTransaction.TransSerial \n" +
                                "and linhas.TransDocNumber=SaleTransaction.TransDocNumber and linhas.TransDocument=SaleTransaction.TransDocument left join Color as c on linhas.ColorID=c.ColorID left join Size as s on linhas.SizeID=s.SizeID \n" +
                                "left join Stock on Stock.WarehouseID="+LoginActivity.loja+" and Stock.ItemID=linhas.ItemID and Stock.ColorID=linhas.ColorID and Stock.SizeID=linhas.SizeID and Stock.LotID=linhas.LotID \n" +
                                "where linhas.ItemID not in (" + MainScreenActivity.ignoraartigos + ") AND LineItemSubID=0 and linhas.ItemID not in (select Item.ItemID from Item where ItemType>1) \n" +
                                "and linhas.TransSerial+' | '+linhas.TransDocument+' ['+CAST(linhas.TransDocNumber as varchar(10))+']' in " + MainScreenActivity.satdocs + " \n" +
                                "and (linhas.Quantity-linhas.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, linhas.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, linhas.Comments),0)  ELSE 0 END != 0 \n" +
                                ") as x order by CASE WHEN len(local)<4 THEN RIGHT('000'+ISNULL(substring(local,2,len(local)),''),3)  ELSE local END,nome";
                    } else
                        SqlConnectionClass.sqlquery = "XX-XX";

                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    if (tipo.startsWith("2")) {
                        SqlConnectionClass.sqlquery = "select '0' as lin_int,'0' as art_enc,'0' as nserie,'' as lote,lin_chv as chave,art_ref as codigo,lin_dcr as nome, lin_qnt-(lin_sat+lin_nsat) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_lot='S/LOTE' and lin_tal='' and lin_stk='' order by lie.lin_dcr";
                    } else {
                        SqlConnectionClass.sqlquery = "update Mov_Venda_Lin set CA_Campo10=0 where CA_Campo10 is null and strCodExercicio=Substring('" + enc + "',1,7) and strAbrevTpDoc=SUBSTRING('" + enc + "' ,11,7) and intNumero=SUBSTRING('" + enc + "',21,7) ; "
                                + "select '0' as lin_int,'0' as art_enc,(select top 1 strPosicao from tbl_Gce_Artigos where strCodigo=strCodArtigo) as local,(select count(*) as nserie from Mov_Venda_LinNrSerie where Mov_Venda_Lin.strCodExercicio=Mov_Venda_LinNrSerie.strCodExercicio and Mov_Venda_Lin.strCodSeccao=Mov_Venda_LinNrSerie.strCodSeccao and Mov_Venda_Lin.strAbrevTpDoc=Mov_Venda_LinNrSerie.strAbrevTpDoc and Mov_Venda_Lin.intNumero=Mov_Venda_LinNrSerie.intNumero and Mov_Venda_Lin.intNumLinha=Mov_Venda_LinNrSerie.intNumLinha) as nserie,"
                                + "id as chave,strCodLote as lote,strCodArtigo as codigo,strDescArtigo as nome, CAST(fltQuantidade-(CA_Campo10) as decimal (10,2)) as conta "
                                + "from Mov_Venda_Lin where fltQuantidade>(CA_Campo10) and strCodExercicio=Substring('" + enc + "',1,7) and strAbrevTpDoc=SUBSTRING('" + enc + "',11,7) and intNumero=SUBSTRING('" + enc + "',21,7) and bitNaoMovStk=0 and strCodArtigo is not null  order by strDescArtigo";
                    }

                }

                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    size = 0;
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    }
                } else
                    size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));
                if (size != 0) {
                    while (rs.next()) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("chave", rs.getString("chave").trim());
                        hashMap.put("cod", rs.getString("codigo").trim());

                        if (rs.getString("lote").trim().length() > 0) {
                            if (LoginActivity.dbconnector.startsWith("eticadata")) {
                                if (tipo.startsWith("1") && Integer.parseInt(rs.getString("nserie").trim()) > 0) {
                                    hashMap.put("nome", rs.getString("nome").trim() + "\nLote: " + rs.getString("lote").trim());
                                } else {
                                    hashMap.put("nome", rs.getString("nome").trim() + "\nLote: " + rs.getString("lote").trim());
                                    hashMap.put("local", "(" + rs.getString("local").trim() + ")");
                                }
                            } else {
                                if (rs.getString("lote").trim().length() < 60)
                                    hashMap.put("nome", rs.getString("nome").trim() + "\nLote: " + rs.getString("lote").trim());
                                else
                                    hashMap.put("nome", rs.getString("nome").trim() + " Lote: " + rs.getString("lote").trim());
                            }
                        } else
                            hashMap.put("nome", rs.getString("nome").trim());

                        if (LoginActivity.dbconnector.startsWith("eticadata") || LoginActivity.dbconnector.startsWith("sage")) {
                            hashMap.put("local", "(" + rs.getString("local").trim() + ")");
                        } else
                            hashMap.put("local", "");

                        hashMap.put("conta", rs.getString("conta").trim());
                        hashMap.put("lote", rs.getString("lote").trim());
                        if (LoginActivity.dbconnector.startsWith("eticadata")) {
                            if (Float.parseFloat(rs.getString("nserie").trim()) > 0) {
                                hashMap.put("nserie", "NS");
                            }
                        } else
                            hashMap.put("nserie", "");

                        if (LoginActivity.dbconnector.startsWith("sage")) {
                            hashMap.put("uni", rs.getString("caixa").trim());
                            hashMap.put("cba", rs.getString("cba").trim());
                        } else {
                            hashMap.put("uni", rs.getString("art_enc").trim());
                            hashMap.put("cba", "");
                        }

                        hashMap.put("inteiros", rs.getString("lin_int").trim());
                        arrayList.add(hashMap);
                    }
                    MainScreenActivity.semregistos = 0;
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("chave", "");
                    hashMap.put("cod", "");
                    hashMap.put("nome", "SEM NECESSIDADES");
                    hashMap.put("conta", "");
                    hashMap.put("lote", "");
                    hashMap.put("inteiros", "");
                    hashMap.put("uni", "");
                    hashMap.put("cba", "");
                    arrayList.add(hashMap);
                    MainScreenActivity.semregistos = 1;
                }
                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception e) {
            statusMessage = "Não foram devolvidos resultados";
        }

        return arrayList;
    }

    public ArrayList<HashMap<String, String>> getLotesEmArmazem(String ref,String linhaenc,String movenc) {
        ArrayList<String> params = new ArrayList<String>();

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        final ArrayList<HashMap<String, String>> lmlista = new ArrayList<HashMap<String, String>>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "select art_ref as ref,lot_num as lote, art_qnt as qntexiste,lot_val as validade,lot_act as estado,art_loj as loja  from exs where art_qnt>0 and lot_act=1 and ART_REF like ? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? and ART_CBA!='') order by lot_val asc";
                    params.add(ref);
                    params.add(ref);
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    if(linhaenc.length()>0){
                        SqlConnectionClass.sqlquery = "select Mov_Venda_Lin.strCodArtigo as ref,Tbl_Gce_ArtigosArmLocalLote.strCodArmazem as loja,Mov_Venda_Lin.strCodLote as lote,CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as conta,CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as qntexiste,CASE WHEN CAST(dtmSaida as DATE) is NULL THEN '1900-01-01' ELSE CAST(dtmSaida as DATE) END as validade,CASE WHEN bitinactivo=1 THEN 0 ELSE 1 END as estado from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=" + LoginActivity.loja + "  inner join Tbl_Gce_ArtigosLotes on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote where Mov_Venda_Lin.id=?";
                        params.add(linhaenc);
                    }else {
                    SqlConnectionClass.sqlquery = "select top 1 Mov_Venda_Lin.strCodArtigo as ref,Tbl_Gce_ArtigosArmLocalLote.strCodArmazem as loja,Mov_Venda_Lin.strCodLote as lote,CAST(Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as conta,CAST([fltStockQtd]-[fltStockReservado]+Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10) as decimal (10,2)) as qntexiste,CASE WHEN CAST(dtmSaida as DATE) is NULL THEN '1900-01-01' ELSE CAST(dtmSaida as DATE) END as validade,CASE WHEN bitinactivo=1 THEN 0 ELSE 1 END as estado from Mov_Venda_Lin inner join Tbl_Gce_ArtigosArmLocalLote on Mov_Venda_Lin.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Mov_Venda_Lin.strCodLote=Tbl_Gce_ArtigosArmLocalLote.strCodLote and Tbl_Gce_ArtigosArmLocalLote.strCodArmazem=" + LoginActivity.loja + "  inner join Tbl_Gce_ArtigosLotes on Tbl_Gce_ArtigosLotes.strCodArtigo=Tbl_Gce_ArtigosArmLocalLote.strCodArtigo and Tbl_Gce_ArtigosLotes.strCodigo=Tbl_Gce_ArtigosArmLocalLote.strCodLote where Mov_Venda_Lin.strCodArtigo=? and strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) and intNumero=SUBSTRING(?,21,7)";
                    params.add(ref);
                    params.add(movenc);
                    params.add(movenc);
                    params.add(movenc);
                    }
                }

                Log.e("LotesEmArm", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                } else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size==0) {
                    HashMap<String, String> linha = new HashMap<String, String>();
                    linha.put("stkref", "SEM LOTES");
                    linha.put("stkloc", "");
                    linha.put("stkqnt", "");
                    linha.put("stklot", "");
                    linha.put("stkval", "");
                    linha.put("estado", "");

                    lmlista.add(linha);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> linha = new HashMap<String, String>();
                        Log.e("Registos ref:", rs.getString("ref").trim());
                        linha.put("stkref", rs.getString("ref").trim());
                        linha.put("stkloc", rs.getString("loja").trim());
                        linha.put("stkqnt", rs.getString("qntexiste").trim());
                        linha.put("stklot", rs.getString("lote").trim());
                        linha.put("stkval", rs.getString("validade").trim());
                        linha.put("estado", rs.getString("estado").trim());

                        lmlista.add(linha);
                    }
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return lmlista;
    }

    public String getRefEmArmazem(String ref,String ref2, String entchv) {
        ArrayList<String> params = new ArrayList<String>();

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        String retorno = "";
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                if (LoginActivity.dbconnector.startsWith("3bc.pt")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "select art_ref as codigo,lin_dcr as nome, SUM((lin_qnt-(lin_sat+lin_nsat))) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD where enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_ent=?  and lie.art_ref=? group by art_ref,lin_dcr";
                    params.add(entchv);
                    params.add(ref2);
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }
                } else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));

                if (size != 0) {

                    while (rs.next()) {
                        retorno = rs.getString("codigo").trim();
                        retorno = retorno + "|" + rs.getString("conta").trim();
                    }

                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return retorno;
    }

    public String AtualizaLinhaEncSQL(String fatref, String artref, String lote,String validade, String qnt,String conta, String doc, String cflin,String segviva) {
        ArrayList<String> params = new ArrayList<String>();
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                DatabaseHandler.myquery = LoginActivity.dbprofile;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String doctimestamp = dateFormat.format(new Date());

                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                String data_string2 = dateFormat2.format(new Date());

                if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("eticadata"))) {
                    try {
                        con.setAutoCommit(false);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";


                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                    String linint;
                    if (cflin.length() == 0) {
                        linint = "0";
                    } else {
                        linint = cflin;
                    }
                    if (Float.parseFloat(qnt) < Float.parseFloat(conta) || Float.parseFloat(linint) < Float.parseFloat(segviva)) {
                        // partial quantity: the remainder goes to a new line without lot, the current line is updated
                        SqlConnectionClass.sqlquery = " DECLARE @maxlinhas DECIMAL(6,0) ; select @maxlinhas=max(lin_lin)+1 from lie where lin_dad=substring(?,1,16);INSERT INTO lie(LIN_CHV, LIN_DAD, LIN_QNT, LIN_LIN, LIN_LOT, LIN_VIVA, LIN_TOT, LIN_IVA, ESTADO, LIN_VAL, LIN_TAL, LIN_DSC, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_NUM, LIN_ENT, LIN_DAT, LIN_MOV,LIN_DMO,LIN_CST,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_UNI,LIN_QN2,LIN_ACM,LIN_LOJ,LIN_FUN,LIN_IMP,LIN_TDS,LIN_STK,LIN_REQ,LIN_INT,LIN_CNV,LIN_OUT,LIN_ENC,STK_TDC,DTALT) SELECT LIN_DAD+RIGHT(space(6) + cast(@maxlinhas as varchar(6)), 6), LIN_DAD, " + conta + "-" + qnt + ", @maxlinhas, 'S/LOTE', IIF(LIN_VIVA!=0,(LIN_VIVA/" + conta + ")*(" + conta + "-" + qnt + "),0), IIF(LIN_TOT!=0,(LIN_TOT/" + conta + ")*(" + conta + "-" + qnt + "),0), LIN_IVA, 9, LIN_VAL, LIN_TAL, LIN_DSC, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_NUM, LIN_ENT, LIN_DAT, LIN_MOV,LIN_DMO,LIN_CST,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_UNI,LIN_QN2,LIN_ACM,LIN_LOJ,LIN_FUN,LIN_IMP,LIN_TDS,LIN_STK,LIN_REQ,LIN_INT-" + linint + ",LIN_CNV,LIN_OUT,LIN_ENC,STK_TDC,'" + doctimestamp + "' from lie where lin_chv=?;Update lie set lin_int='" + linint + "',lin_tal='1',lin_qnt='" + qnt + "',LIN_VIVA=IIF(LIN_VIVA!=0,(LIN_VIVA/" + conta + ")*" + qnt + ",0), LIN_TOT=IIF(LIN_TOT!=0,(LIN_TOT/" + conta + ")*" + qnt + ",0), lin_lot=?,lin_val=?,estado=9,dtalt='" + doctimestamp + "' where lin_chv=? ;";
                        params.add(fatref);
                        params.add(fatref);
                        params.add(lote);
                        params.add(validade);
                        params.add(fatref);
                    } else if (Float.parseFloat(qnt) > Float.parseFloat(conta) || Float.parseFloat(linint) > Float.parseFloat(segviva)) {
                        SqlConnectionClass.sqlquery = " Update lie set lin_int='" + linint + "',lin_tal='1',lin_qnt='" + qnt + "',LIN_VIVA=IIF(LIN_VIVA!=0,(LIN_VIVA/" + conta + ")*" + qnt + ",0), LIN_TOT=IIF(LIN_TOT!=0,(LIN_TOT/" + conta + ")*" + qnt + ",0), lin_lot=?,lin_val=?,estado=9,dtalt='" + doctimestamp + "' where lin_chv=? ;";
                        params.add(lote);
                        params.add(validade);
                        params.add(fatref);
                    } else {
                        SqlConnectionClass.sqlquery = " Update lie set lin_int='" + linint + "',lin_tal='1',lin_lot=?,lin_val=?,estado=9,dtalt='" + doctimestamp + "' where lin_chv=? ";
                        params.add(lote);
                        params.add(validade);
                        params.add(fatref);
                    }


                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = " update SaleTransactionDetails set comments = CASE WHEN TRY_CONVERT(decimal, Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, Comments),0)+? ELSE ? END where SaleTransactionDetails.TransSerial+' | '+SaleTransactionDetails.TransDocument+' ['+CAST(SaleTransactionDetails.TransDocNumber as varchar(10))+']'+CAST(LineItemID as varchar(10))+'#'=?;";
                    params.add(qnt);
                    params.add(qnt);
                    params.add(fatref);


                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";


                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    if (Float.parseFloat(qnt) <= Float.parseFloat(conta)) {
                            SqlConnectionClass.sqlquery = " Update Mov_Venda_Lin set CA_Campo10=CA_Campo10+"+qnt+",CA_Campo08=? where id=? ;DECLARE @conta DECIMAL(4,0) ; select @conta=count(*) FROM Mov_Venda_Lin WHERE Mov_Venda_Lin.fltQuantidade-(Mov_Venda_Lin.CA_Campo10)>0 and bitNaoMovStk=0 and strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) and intNumero=SUBSTRING(?,21,7) ; IF (@conta=0) begin  update Mov_Venda_Cab set  strCodEstadoDoc=3 where strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(?,11,7) and intNumero=SUBSTRING(?,21,7) end;";
                            params.add(LoginActivity.utilizador);
                            params.add(fatref);
                            params.add(doc);
                            params.add(doc);
                            params.add(doc);
                            params.add(doc);
                            params.add(doc);
                            params.add(doc);
                    }

                }

                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                bindParams(params);
                ps.executeUpdate();
                ps.close();
                if(LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("eticadata")) {
                    con.commit();
                    LogtoFile.add(" : Linha Atualizada ");
                }
                con.close();
                statusMessage = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            statusMessage = "Erro ao atualizar";
            LogtoFile.add(" : Erro ao atualizar - "+ ex.getMessage());
            if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("eticadata"))) {
                try {con.rollback();} catch (SQLException e) { e.printStackTrace(); }
                try {con.setAutoCommit(true);} catch (SQLException e) {e.printStackTrace();}
            }
        }
        if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc") || LoginActivity.dbconnector.startsWith("eticadata")))
            try {con.setAutoCommit(true);} catch (SQLException e) {e.printStackTrace();}

        return statusMessage;
    }

    private void bindParams(ArrayList<String> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
    }



public ArrayList<HashMap<String, String>> getProdutosEmPromo(String referencia,String adjunto) {
	connectionClass = new SqlConnectionClass();
	Connection con = connectionClass.CONN();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	try{
     if (con == null) {
            statusMessage="Erro ao ligar ao SQL server";
        } else {
				// single quotes doubled so the value stays inside its SQL string literal
				String ref = referencia == null ? null : referencia.replace("'", "''");

				 if (LoginActivity.dbconnector.startsWith("3bc.pt")
						   || LoginActivity.dbconnector.startsWith("3bcmysql")){

				SqlConnectionClass.sqlquery = "XXX";

				}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

             SqlConnectionClass.sqlquery ="select 'Pro' as doc,arp.ART_DIP as ini, arp.ART_DIF as fim,arp.art_pro as num,art.art_ven as prca,arp.art_tip as tipo,arp.art_ppp as ppp,"
             			+"CASE WHEN arp.art_tip=1 THEN arp.art_ppp ELSE "
             			+"CAST(ROUND(art.art_ven-(art.art_ven-(art.art_ven/(1+(art.art_ppp/100)))),2) as DECIMAL(10,3)) END"
             			+" as prc from art,arp where art.art_ref=arp.art_ref and art.art_ref='"+ref+"' and ((arp.art_dip<=getdate()"
					+" and arp.art_dif>=getdate()) or arp.art_dip>=getdate())";

				}else if (LoginActivity.dbconnector.startsWith("sage")) {

				SqlConnectionClass.sqlquery  ="SELECT ItemSellingPrices.TaxIncludedPrice as prca,'Pro' as doc,DiscountEligibleItem.DiscountID as num,DiscountEligibleItem.ItemID as referencia,"
						+"CAST(round(CAST(100 as float)-((((DiscountEligibleItem.TaxIncludedPrice)*100)/ItemSellingPrices.TaxIncludedPrice)),2) as decimal(10,2)) as mrgdesconto,"
						+"CASE WHEN Discount1>0 THEN Discount1 ELSE CASE WHEN DiscountEligibleItem.UnitPrice>0 THEN Round(DiscountEligibleItem.UnitPrice+0.001,5) ELSE 0 END END as ppp,"
						+"CASE WHEN DiscountDefinition.PriceFlags>0 and UseTaxIncludedValues=1 THEN Round(ItemSellingPrices.TaxIncludedPrice-DiscountEligibleItem.TaxIncludedPrice,5) ELSE 0 END as prc,"
						+"Case WHEN DiscountDefinition.PriceFlags=0 THEN '%' ELSE 'V' END as tipo,"
						+"CASE WHEN StartDate is not null THEN CONVERT(VARCHAR, StartDate, 120) ELSE '' END as ini,"
						+"CASE WHEN EndDate is not null THEN CONVERT(VARCHAR, DATEADD(SECOND,-1,EndDate+1), 120) ELSE '' END as fim "
						+ "FROM   DiscountEligibleItem with (noLock) INNER JOIN DiscountDefinition   with (noLock) ON DiscountDefinition.DiscountID = DiscountEligibleItem.DiscountID and CriteriaType=1 and offertypeFlags=1 "
						+ "and ScalingMode=0 and inactive=0 and EndDate>=getdate() and ("
						+ "(DiscountPriceFlags=16 and discountFlags=16 and PriceFlags=0) or (DiscountPriceFlags=1 and discountFlags=0 and PriceFlags=1)) INNER JOIN ItemSellingPrices with (noLock) "
						+"ON DiscountEligibleItem.ItemID = ItemSellingPrices.ItemID AND ItemSellingPrices.SizeID=0 and ItemSellingPrices.PriceLineID=1"
						+" where DiscountEligibleItem.ItemID='"+ref+"' order by DiscountEligibleItem.ItemID";
		
				}else if (LoginActivity.dbconnector.startsWith("phc")) {
		
			SqlConnectionClass.sqlquery ="XXX";
		
				}

            Log.e("Query",SqlConnectionClass.sqlquery);
           	ps = con.prepareStatement(SqlConnectionClass.sqlquery);
	        rs = ps.executeQuery();
	  
    	   size=0;

		if (LoginActivity.dbconnector.startsWith("3bc.pt")
				|| LoginActivity.dbconnector.startsWith("3bcmysql")){
		size=0;
				if(rs.next()){
					size=1;
					rs.previous();
				}
					
		}else{
				if (rs.isBeforeFirst()) {
										size=1;
										}
		}

			Log.e("Registos devolvidos:", String.valueOf(size));

    	   if (size==0){
    		   
    		   HashMap<String, String> map = new HashMap<String, String>();
               map.put("doc", "");
               map.put("ini", "SEM");
               map.put("fim", "INFO");
			   map.put("num", "");
			   map.put("prc", "");
               map.put("prca", "");
               map.put("tipo", "");
               map.put("ppp", "");
               list.add(map);
    		   
    	   }else{
           while (rs.next()){
            HashMap<String, String> map = new HashMap<String, String>();
               
               map.put("doc", rs.getString("doc"));
               map.put("ini", rs.getString("ini"));
               map.put("fim", rs.getString("fim"));
			   map.put("num", rs.getString("num"));
               map.put("prc", rs.getString("prc"));
               map.put("prca", rs.getString("prca"));
               map.put("tipo", rs.getString("tipo"));
               map.put("ppp", rs.getString("ppp"));
			   
               
               
               list.add(map);
        	}
    	   }  
            rs.close();
	        ps.close();
	        con.close();
	        
	        statusMessage="Dados Atualizados";
        }
	}
    catch (Exception ex)
    {
        statusMessage="Não foram devolvidos resultados";
    }  

return list;
}

public ArrayList<HashMap<String, String>> getProdutosEmLocais(String referencia,String estab,String cortam) {
	connectionClass = new SqlConnectionClass();
	Connection con = connectionClass.CONN();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	try{
     if (con == null) {
            statusMessage="Erro ao ligar ao SQL server";
        } else {
				// single quotes doubled so the values stay inside their SQL string literals
				String ref = referencia == null ? null : referencia.replace("'", "''");
				String loja = LoginActivity.loja == null ? null : LoginActivity.loja.replace("'", "''");

				if (LoginActivity.dbconnector.startsWith("3bc.pt")
						   || LoginActivity.dbconnector.startsWith("3bcmysql")){
						   SqlConnectionClass.sqlquery = "XXX";
						}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}else if (LoginActivity.dbconnector.startsWith("sage")) {
               if (LoginActivity.cortam.startsWith("S")){
	               if (cortam.equals("1")){
	             SqlConnectionClass.sqlquery = "select top 10 Item.ItemID as art_ref,ItemNames.Description as art_dcr,'' as art_cor,'' as art_tam,"
	             +"binlocation as art_loc,AvailableQty as art_qnt from Item "
	             +"inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG' "
	             +"left join POSIdentity on Item.ItemID=POSIdentity.ItemID where (Item.ItemID='"+ref+"' or  POSItemID='"+ref+"' ) "
	             +"Group By Item.ItemID,ItemNames.Description,Item.AvailableQty,binlocation"; 	
	               
	               }else if (cortam.equals("2")){
						  SqlConnectionClass.sqlquery ="select top 10 Stock.ItemID as art_ref,ItemNames.Description as art_dcr,Stock.colorID as art_cor,'' as art_tam,binlocation as art_loc,"
	             +"AvailableQty as art_qnt from stock "
	             +"inner join Color on Stock.colorid=color.colorid "
	             +"inner join ItemNames on Stock.ItemID=ItemNames.ItemID and LanguageID='PTG' "
	             +"left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and Stock.ColorID=POSIdentity.ColorID "
	             +"where WarehouseID='"+loja+"' and (Stock.ItemID='"+ref+"' or  POSItemID='"+ref+"' ) "
		          +"Group By Stock.ItemID,ItemNames.Description,Stock.ColorID,Stock.AvailableQty,binlocation "
		          +"order by art_dcr,art_cor,art_tam";	
	               
	               }else{
				SqlConnectionClass.sqlquery ="select top 10 Stock.ItemID as art_ref,ItemNames.Description as art_dcr,Stock.colorID as art_cor,Stock.SizeID as art_tam,binlocation as art_loc,"
	             +"AvailableQty as art_qnt from stock "
	             +"inner join Color on Stock.colorid=color.colorid inner join Size on Stock.Sizeid=Size.Sizeid "
	             +"inner join ItemNames on Stock.ItemID=ItemNames.ItemID and LanguageID='PTG' "
	             +"left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and Stock.ColorID=POSIdentity.ColorID and Stock.SizeID=POSIdentity.SizeID "
	             +"where WarehouseID='"+loja+"' "
	             +"and (Stock.ItemID='"+ref+"' or  POSItemID='"+ref+"' ) "
		          +"Group By Stock.ItemID,ItemNames.Description,Stock.ColorID,Stock.AvailableQty,Stock.SizeID,binlocation "
		          +"order by art_dcr,art_cor,art_tam";	
	               
	               
	               }
	               
	             }else{	
		
						SqlConnectionClass.sqlquery ="select top 10 Stock.ItemID as art_ref,ItemNames.Description as art_dcr,'' as art_cor,'' as art_tam,binlocation as art_loc,"
	             +"AvailableQty as art_qnt from stock "
	             +"inner join ItemNames on Stock.ItemID=ItemNames.ItemID "
	             +"and LanguageID='PTG' left join "
	             +"POSIdentity on Stock.ItemID=POSIdentity.ItemID where WarehouseID='"+loja+"' and (Stock.ItemID='"+ref+"' or  POSItemID='"+ref+"' ) "
		          +"Group By Stock.ItemID,ItemNames.Description,Stock.AvailableQty,binlocation";
					}
				}else if (LoginActivity.dbconnector.startsWith("phc")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}else if (LoginActivity.dbconnector.startsWith("eticadata")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}

				Log.e("Query",SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
				rs = ps.executeQuery();
  
				size=0;

			if (LoginActivity.dbconnector.startsWith("3bc.pt")
				|| LoginActivity.dbconnector.startsWith("3bcmysql")){
				size=0;
				if(rs.next()){
					size=1;
					rs.previous();
				}
					
			}else{
				if (rs.isBeforeFirst()) {
				size=1;
				}
			}

				Log.e("Registos devolvidos:", String.valueOf(size));
    	   
    	   if (size==0){
    		   
    		   HashMap<String, String> map = new HashMap<String, String>();
               map.put("stkref", "");
			   map.put("stkloc", "SEM");
               map.put("stkqnt", "INFO");
               map.put("stklot", "");
               map.put("stkval", "");
               map.put("estado", "");
               list.add(map);
    		   
    	   }else{
           while (rs.next()){
            HashMap<String, String> map = new HashMap<String, String>();
               
               map.put("stkref", rs.getString("art_ref"));
               map.put("stkloc", rs.getString("art_loc"));
               map.put("stkqnt", rs.getString("art_qnt"));
               map.put("stklot", rs.getString("art_cor"));
               map.put("stkval", rs.getString("art_tam"));
			   map.put("estado","");
			   
               
               
               list.add(map);
        	}
    	   }  
            rs.close();
	        ps.close();
	        con.close();
	        
	        statusMessage="Dados Atualizados";
        }
	}
    catch (Exception ex)
    {
        statusMessage="Não foram devolvidos resultados";
    }  

return list;
}

public ArrayList<HashMap<String, String>> getProdutosEmArmazem(String referencia,String armazem) {
	connectionClass = new SqlConnectionClass();
	Connection con = connectionClass.CONN();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	try{
     if (con == null) {
            statusMessage="Erro ao ligar ao SQL server";
        } else {

				if (LoginActivity.dbconnector.startsWith("3bc.pt")
						   || LoginActivity.dbconnector.startsWith("3bcmysql")){
						   SqlConnectionClass.sqlquery = "XXX";
						}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
        	    
        	    String subquery="";
        	    
        	    		 if (armazem.equalsIgnoreCase("B4")) {subquery="";
        	    }else if (armazem.equalsIgnoreCase("B2")) {subquery=" and local='CE'";
        	    }else if (armazem.equalsIgnoreCase("B3")) {subquery=" and local not in ('CE','CS')";
		        	}else if (armazem.equalsIgnoreCase("B1")) {subquery=" and local='XXX'";

								}

						   // single quotes doubled so the value stays inside its SQL string literal
						   String ref = referencia == null ? null : referencia.replace("'", "''");
						   SqlConnectionClass.sqlquery ="select artigo as stkref, descricao as stkdcr,local as stkloc, quantidade as stkqnt,Lote as stklot,validade as stkval,'' as estado from ArmazemStk where artigo = '"+ref+"'"+subquery;
						   
						}else if (LoginActivity.dbconnector.startsWith("sage")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}else if (LoginActivity.dbconnector.startsWith("phc")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}
								Log.e("Query",SqlConnectionClass.sqlquery);
               ps = con.prepareStatement(SqlConnectionClass.sqlquery);
	             rs = ps.executeQuery();
  
    	           size=0;

		if (LoginActivity.dbconnector.startsWith("3bc.pt")
		|| LoginActivity.dbconnector.startsWith("3bcmysql")){
		size=0;
				if(rs.next()){
					size=1;
					rs.previous();
				}
					
		}else{
				size = rs.isBeforeFirst() ? 1 : 0;
				}

		Log.e("Registos devolvidos:", String.valueOf(size));
    	   
    	   if (size==0){
    		   
    		   HashMap<String, String> map = new HashMap<String, String>();
               map.put("stkref", "");
               map.put("stkdcr", "SEM LOCAIS");
               map.put("stkloc", "");
               map.put("stkqnt", "");
               map.put("stklot", "");
               map.put("stkval", "");
               map.put("estado", "");
               list.add(map);
    		   
    	   }else{
           while (rs.next()){
            HashMap<String, String> map = new HashMap<String, String>();
               map.put("stkref", rs.getString("stkref"));
               map.put("stkdcr", rs.getString("stkdcr").trim());
               map.put("stkloc", rs.getString("stkloc"));
               map.put("stkqnt", rs.getString("stkqnt").trim());
               map.put("stklot", rs.getString("stklot"));
               map.put("stkval", rs.getString("stkval"));
               map.put("estado",  rs.getString("estado"));
               
               
               list.add(map);
        	}
    	   }  
            rs.close();
	        ps.close();
	        con.close();
	        
	        statusMessage="Dados Atualizados";
        }
	}
    catch (Exception ex)
    {
        statusMessage="Não foram devolvidos resultados";
    }  

return list;
}

public ArrayList<HashMap<String, String>> getNecesidades(String lojatrab,String loja,String auto,String data) {
	connectionClass = new SqlConnectionClass();
	Connection con = connectionClass.CONN();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	try{
     if (con == null) {
            statusMessage="Erro ao ligar ao SQL server";
        } else {		   
			   
			   
			if (LoginActivity.dbconnector.startsWith("3bc.pt")
				|| LoginActivity.dbconnector.startsWith("3bcmysql")){
							  SqlConnectionClass.sqlquery = "XXX";

			}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

					   // values are bound as statement parameters below
					   SqlConnectionClass.sqlquery ="exec faltas_loja_pda ?,?,?,?";
				
			}else if (LoginActivity.dbconnector.startsWith("sage")) {
							  SqlConnectionClass.sqlquery = "XXX";
			}else if (LoginActivity.dbconnector.startsWith("phc")) {
							  SqlConnectionClass.sqlquery = "XXX";
			}

			Log.e("Query",SqlConnectionClass.sqlquery);
			ps = con.prepareStatement(SqlConnectionClass.sqlquery);
			if (!(LoginActivity.dbconnector.startsWith("3bc.pt")
					|| LoginActivity.dbconnector.startsWith("3bcmysql"))
					&& LoginActivity.dbconnector.startsWith("3bcsql")) {
				ps.setString(1, lojatrab);
				ps.setString(2, loja);
				ps.setString(3, auto);
				ps.setString(4, data);
			}
			rs = ps.executeQuery();

			   size=0;

						if (LoginActivity.dbconnector.startsWith("3bc.pt")
					|| LoginActivity.dbconnector.startsWith("3bcmysql")){
						      size=0;
						if(rs.next()){
							size=1;
							rs.previous();
						}
							
				}else{
						size = rs.getFetchSize();
						}
    	   
    	Log.e("Registos devolvidos:", String.valueOf(size));
    	   
    	   if (size==0){
    		   
    		   HashMap<String, String> map = new HashMap<String, String>();
               map.put("stkref", "");
               map.put("stkdcr", "SEM NECESSIDADES");
               map.put("stkloc", "");
               map.put("stkcxa", "");
               map.put("stkqnt", "");
               map.put("stklot", "");
               map.put("stkval", "");
               map.put("estado", "");
               list.add(map);
    		   
    	   }else{
           while (rs.next()){
            HashMap<String, String> map = new HashMap<String, String>();
               
               map.put("stkref", rs.getString("CODIGO"));
               map.put("stkdcr", rs.getString("DESCRICAO").replace(rs.getString("LOCAL").trim()+"--","").trim()); 
               map.put("stkloc", rs.getString("LOCAL"));
               map.put("stkcxa", "("+rs.getString("CAIXA").replace(".0","")+")");
               map.put("stkqnt", rs.getString("QNTAENVIAR")); 
               map.put("stklot", "");
               map.put("stkval", rs.getString("validade"));
               map.put("estado",  "");
              
               list.add(map);
        	}
    	   }  
            rs.close();
	        ps.close();
	        con.close();
	        
	        statusMessage="Dados Atualizados";
        }
	}
    catch (Exception ex)
    {
        statusMessage="Não foram devolvidos resultados";
    }  

return list;
}

/*
 * Runs the stock queries for the back end named in LoginActivity.dbconnector and turns each row
 * into a map of strings. The status of the last call is left in statusMessage. ps, rs and size are overwritten
 * on every call.
 */

    /**
     * Lists articles to reorder, filtered by supplier and family ("0" for all). Returns an empty
     * list if no connection could be made, a single "SEM DADOS" row when nothing matches, and a
     * single "ERRO" row if any step throws.
     */
    public ArrayList<HashMap<String, String>> getFaltas(String doc, String fornecedor, String familia) {

        connectionClass = new SqlConnectionClass();

        Connection conn = connectionClass.CONN();
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        try {
            if (conn == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                String querybcconf;
                String querysageconf;
                // values bound to the '?' placeholders, in order
                ArrayList<String> params = new ArrayList<>();
                // "0" means no filter: "%" makes the LIKE below match every value.
                if ("0".equals(familia)) {
                    familia = "%";
                }
                if ("0".equals(fornecedor)){fornecedor="%";}

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // comprar = (tier factor * ART_VSC/7 - ART_QNT), doubled while a promotion
                    // runs (ART_DIP < today < ART_DFP). The tier factor is chosen by comparing
                    // ART_VSC with SEA_VBF and SEA_VMF. Example: factor 14, ART_VSC 70, ART_QNT 40
                    // gives 14*10-40 = 100, or 200 in promotion. ACOMPRAR rounds that up to a
                    // whole number of ART_EBI: 100 with ART_EBI 12 gives 9*12 = 108. References
                    // already in ficpdt with LIN_MOV='C' are left out.
                    querybcconf = "SELECT art.ART_REF AS pid ,art.ART_DCR as name,art.ART_EBI AS CAIXA,art.ART_VSC AS VENDASTOT,ROUND(art.ART_QNT,1) AS stk, IF(art.ART_EBI>0,CEILING ((( IF(art.ART_VSC<B.SEA_VBF,B.SEA_REB,IF(art.ART_VSC<B.SEA_VMF,B.SEA_REM,B.SEA_REA))* ( art.ART_VSC/ 7 )) - art.ART_QNT)*IF(art.ART_DIP<CURDATE() AND art.ART_DFP>CURDATE(),2,1) / MAX(art.ART_EBI) )*art.ART_EBI,0) AS ACOMPRAR, art.ART_VSC AS VENDAS, ROUND(art.ART_PCU,2) AS price,IF(art.ART_DIP<CURDATE() AND art.ART_DFP>CURDATE(),1,1) AS PROMO,ROUND((( IF(art.ART_VSC<B.SEA_VBF,B.SEA_REB,IF(art.ART_VSC<B.SEA_VMF,B.SEA_REM,B.SEA_REA))* ( art.ART_VSC/ 7 )) - art.ART_QNT)*IF(art.ART_DIP<CURDATE() AND art.ART_DFP>CURDATE(),2,1),1) AS comprar FROM art,rfo,sea AS B WHERE  (art.ART_QNT<=art.ART_VSC/7*IF(art.ART_VSC<B.SEA_VBF,B.SEA_EBR,IF(art.ART_VSC<B.SEA_VMF,B.SEA_EMR,B.SEA_REA)) OR art.ART_QNT<art.ART_MIN) AND art.ART_VSC>0 AND art.ART_SIT<=2 AND ART_TIP<2 AND B.SEA_COD=art.ART_SEC  and (B.sea_saz<=1 OR B.sea_rep>=CURDATE()) and art.ART_REF=rfo.ART_REF and rfo.RFO_FOR LIKE ? and art.ART_FAM LIKE ? AND art.ART_REF NOT IN (SELECT ART_REF as ART_REF from ficpdt where LIN_MOV='C') GROUP BY art.ART_REF ORDER BY art.ART_FAM,art.ART_REF";
                    // Supplier first, family second, matching the '?' order in the query.
                    params.add(fornecedor);
                    params.add(familia);
                    SqlConnectionClass.sqlquery = querybcconf;

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    querysageconf="SELECT  art.ART_REF AS pid ,art.ART_DCR as name,art.ART_EBI AS CAIXA,art.ART_VSC AS VENDASTOT,CAST(art.ART_QNT AS DECIMAL(10,1)) AS stk,CASE WHEN art.ART_EBI>0 THEN (CEILING ((( CASE WHEN art.ART_VSC<sea.SEA_VBF THEN sea.SEA_REB ELSE CASE WHEN art.ART_VSC<sea.SEA_VMF THEN sea.SEA_REM ELSE sea.SEA_REA END END * ( art.ART_VSC/ 7 ) ) - art.ART_QNT)* (CASE WHEN (art.ART_DIP<GETDATE() AND art.ART_DFP>GETDATE()) THEN 2 ELSE 1 END) / MAX(art.ART_EBI) )*art.ART_EBI) ELSE 0 END AS ACOMPRAR, art.ART_VSC AS VENDAS,CAST(ROUND(art.ART_PCU,3) AS DECIMAL(5,3)) AS price,CASE WHEN (art.ART_DIP<GETDATE() AND art.ART_DFP>GETDATE()) THEN 1 ELSE 1 END AS PROMO,CAST(COALESCE(ROUND((( (CASE WHEN art.ART_VSC<sea.SEA_VBF THEN sea.SEA_REB ELSE CASE WHEN art.ART_VSC<sea.SEA_VMF THEN sea.SEA_REM ELSE sea.SEA_REA END END) * ( art.ART_VSC/ 7 )) - art.ART_QNT) * (CASE WHEN (art.ART_DIP<GETDATE() AND art.ART_DFP>GETDATE()) THEN 2 ELSE 1 END),1),0.0) AS DECIMAL(5,1))  AS comprar FROM art,rfo,sea WHERE  ((art.ART_QNT<=art.ART_VSC/7* CASE WHEN art.ART_VSC<sea.SEA_VBF THEN sea.SEA_EBR ELSE CASE WHEN art.ART_VSC<sea.SEA_VMF THEN sea.SEA_EMR ELSE sea.SEA_REA END END) OR art.ART_QNT<art.ART_MIN) AND art.ART_VSC>0 AND art.ART_SIT<=2 AND ART_TIP<2 and (sea.sea_saz<=1 OR sea.sea_rep>=GETDATE()) AND sea.SEA_COD=art.ART_SEC  and art.ART_REF=rfo.ART_REF and rfo.RFO_FOR LIKE ?  and art.ART_FAM LIKE ?  AND art.ART_REF NOT IN (SELECT ART_REF as ART_REF from ficpdt where LIN_MOV='C') GROUP BY art.ART_REF,art.ART_DCR,art.ART_EBI,art.ART_VSC,art.ART_QNT,sea.SEA_REA,sea.SEA_VBF,sea.SEA_REB,sea.SEA_VMF,sea.SEA_REM,art.ART_DIP,art.ART_DFP,art.ART_PCU,art.ART_FAM ORDER BY art.ART_FAM,art.ART_REF";
                    params.add(fornecedor);
                    params.add(familia);
                    SqlConnectionClass.sqlquery = querysageconf;

                }  else if (LoginActivity.dbconnector.startsWith("sage")) {
                // Both branches currently send the same query, bound only to the supplier.
                if(LoginActivity.cortam.startsWith("S")) {
                    querysageconf = "SELECT Item.ItemID AS pid, ItemNames.Description as name,ROUND(Item.AvailableQty,1) AS stk, Item.RestockLevel AS comprar,CAST(ROUND(UNITPRICE,3) AS DECIMAL(20,3)) AS price, Item.ReorderPoint FROM Item,ItemNames,ItemSellingPrices,Supplier,ItemSupplier WHERE AvailableQty<ReorderPoint and Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PriceLineID=0 and ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSupplier.ItemID and ItemSupplier.SupplierID=Supplier.SupplierID and Supplier.SupplierID Like ? Group by Item.ItemID,ItemNames.Description,UNITPRICE,Item.AvailableQty,Item.RestockLevel,Item.ReorderPoint having Item.ReorderPoint>0";
                    params.add(fornecedor);
                    SqlConnectionClass.sqlquery = querysageconf;
                } else{
                    querysageconf = "SELECT Item.ItemID AS pid, ItemNames.Description as name,ROUND(Item.AvailableQty,1) AS stk, Item.RestockLevel AS comprar,CAST(ROUND(UNITPRICE,3) AS DECIMAL(20,3)) AS price, Item.ReorderPoint FROM Item,ItemNames,ItemSellingPrices,Supplier,ItemSupplier WHERE AvailableQty<ReorderPoint and Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PriceLineID=0 and ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSupplier.ItemID and ItemSupplier.SupplierID=Supplier.SupplierID and Supplier.SupplierID Like ? Group by Item.ItemID,ItemNames.Description,UNITPRICE,Item.AvailableQty,Item.RestockLevel,Item.ReorderPoint having Item.ReorderPoint>0";
                    params.add(fornecedor);
                    SqlConnectionClass.sqlquery = querysageconf;
                    }

                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    // doc is bound three times and sliced by position: characters 1-4 are compared
                    // with the year of rdata, 8-27 with nmdoc, and 31-40 (left-trimmed) with fno.
                    // doc must keep that fixed layout.
                    querysageconf = "SELECT 'X' AS LIN_DAD,fi.ref AS ART_REF,fi.design AS LIN_DCR,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS LIN_TOT from fi where cast(year(rdata) as varchar(4))=Cast(Substring(?,1,4) as varchar(4)) and cast(nmdoc as varchar(20))=Cast(Substring(?,8,20) as varchar(20)) and cast(fno as varchar(10))=ltrim(Cast(Substring(?,31,10) as varchar(10)))   order by lordem ";
                    params.add(doc);
                    params.add(doc);
                    params.add(doc);
                    SqlConnectionClass.sqlquery = querysageconf;
                }
                // The query is logged before execution, so it appears even when preparing or
                // running it fails.
                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();

                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // Peeks at the first row to learn whether any exist, then steps back so the
                    // while loop below starts on that first row. Only zero versus non-zero matters
                    // here.
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size=0;
                    }
                } else {
                    // For the other back ends, only whether this value is 0 decides between the
                    // placeholder row and reading the result set.
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));
                if (size == 0) {
                    // placeholder row when there are no results
                    HashMap<String, String> datanum = new HashMap<>();
                    datanum.put("pid", "");
                    datanum.put("stk", "");
                    datanum.put("name", "SEM DADOS");
                    datanum.put("price", "");
                    datanum.put("compras", "");
                        data.add(datanum);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> datanum = new HashMap<>();
                        // A null pid or name throws here, and the catch then returns the single
                        // ERRO row in place of any rows already read.
                        datanum.put("pid", rs.getString("pid").trim());
                        datanum.put("stk", rs.getString("stk"));
                        datanum.put("name", rs.getString("name").trim());
                        datanum.put("price", rs.getString("price"));
                        // comprar is read for every back end, so each query must return a column
                        // with that alias, as well as pid, stk, name and price.
                        datanum.put("comprar", rs.getString("comprar"));
                        data.add(datanum);
                    }

                }
                // Closed only on the success path. When an exception jumps to the catch, these
                // calls are skipped.
                rs.close();
                ps.close();
                conn.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            // Any failure, from SQL or from a null column, ends here. statusMessage then reports that no
            // results were returned.
            HashMap<String, String> datanum = new HashMap<>();
            datanum.put("pid", "");
            datanum.put("stk", "");
            datanum.put("name", "ERRO");
            datanum.put("price", "");
            datanum.put("compras", "");
            data.add(datanum);
            statusMessage = "N\u00e3o foram devolvidos resultados";
        }
        return data;
    }

    //Gestão de compras: necessidades

    public ArrayList<HashMap<String, String>> getNecessidades(String doc, String fornecedor, String familia, String sadays) {

        connectionClass = new SqlConnectionClass();

        Connection conn = connectionClass.CONN();
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        try {
            if (conn == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                String querybcconf;
                String querysageconf;
                // values bound to the '?' placeholders, in order
                ArrayList<String> params = new ArrayList<>();
                if ("0".equals(familia)) {
                    familia = "%";
                }
                if ("0".equals(fornecedor)){
                    fornecedor="%";
                }

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    querybcconf="";
                    SqlConnectionClass.sqlquery = querybcconf;
                   } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // sadays is the number of days to look back
                    querysageconf="SELECT mvd_ref as pid,art_dcr as name,(select top 1 mvd_qnt from mvd as mvendas where mvendas.mvd_ref=mvd.mvd_ref and mvendas.mvd_loj=99 and mvendas.mvd_dat<CAST(getdate()-CAST(? AS float) as date) order by mvd_dat desc) as qntant," +
                            "sum(mvd_venq)-sum(mvd_creq) as vendas,sum(mvd_comq)-sum(mvd_devq) as compras," +
                            "(select top 1 mvd_qnt from mvd as mvendas where mvendas.mvd_ref=mvd.mvd_ref and mvendas.mvd_loj=99 and mvendas.mvd_dat<CAST(getdate()-CAST(? AS float) as date) order by mvd_dat desc) -sum(mvd_venq)+sum(mvd_comq) as stock," +
                            "CAST(avg(mvd_med) as decimal(5,2)) as prcmed,CAST(avg(mvd_pcu) as decimal(5,2)) as prcpcu,CAST(avg(mvd_ven) as decimal(5,2)) as prcven," +
                            "sum(mvd_venq)-sum(mvd_creq)-((select top 1 mvd_qnt from mvd as mvendas where mvendas.mvd_ref=mvd.mvd_ref and mvendas.mvd_loj=99 and mvendas.mvd_dat<CAST(getdate()-CAST(? AS float) as date) order by mvd_dat desc) -sum(mvd_venq)+sum(mvd_comq)) as comprar" +
                                    " FROM MVD"+
                                    " inner join art on mvd_ref=art.art_ref"+
                                    " where mvd_ref in (select art_ref from lin where lin_ent like ? and lin_mov='C' and lin_dat>=CAST(getdate()-CAST(? AS float) as date))" +
                                    "  and mvd_loj=99" +
                                    " and mvd_dat>=CAST(getdate()-CAST(? AS float) as date)" +
                                    " and art_cnt=''" +
                                    " and art_fam like ?" +
                            " group by mvd_ref,art.art_dcr" +
                            " having (select top 1 mvd_qnt from mvd as mvendas where mvendas.mvd_ref=mvd.mvd_ref and mvendas.mvd_loj=99 and mvendas.mvd_dat<CAST(getdate()-CAST(? AS float) as date) order by mvd_dat desc) -sum(mvd_venq)+sum(mvd_comq)<sum(mvd_venq)-sum(mvd_creq)";
                    // Binding order must match the '?' order in the query: three sadays for the
                    // column subqueries, then fornecedor for lin_ent, sadays for lin_dat, sadays
                    // for mvd_dat, familia, and sadays for the HAVING subquery. Each sadays is
                    // cast to float in SQL, so it must be numeric text.
                    params.add(sadays);
                    params.add(sadays);
                    params.add(sadays);
                    params.add(fornecedor);
                    params.add(sadays);
                    params.add(sadays);
                    params.add(familia);
                    params.add(sadays);

                    SqlConnectionClass.sqlquery = querysageconf;
                  }  else if (LoginActivity.dbconnector.startsWith("sage")) {
                    if(LoginActivity.cortam.startsWith("S")) {
                        querysageconf = "SELECT Item.ItemID AS pid, ItemNames.Description as name,ROUND(Item.AvailableQty,1) AS stk, Item.RestockLevel AS comprar,CAST(ROUND(UNITPRICE,3) AS DECIMAL(20,3)) AS price, Item.ReorderPoint FROM Item,ItemNames,ItemSellingPrices,Supplier,ItemSupplier WHERE AvailableQty<ReorderPoint and Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PriceLineID=0 and ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSupplier.ItemID and ItemSupplier.SupplierID=Supplier.SupplierID and Supplier.SupplierID Like ? Group by Item.ItemID,ItemNames.Description,UNITPRICE,Item.AvailableQty,Item.RestockLevel,Item.ReorderPoint having Item.ReorderPoint>0";
                        params.add(fornecedor);
                        SqlConnectionClass.sqlquery = querysageconf;
                    } else{
                        querysageconf = "SELECT Item.ItemID AS pid, ItemNames.Description as name,ROUND(Item.AvailableQty,1) AS stk, Item.RestockLevel AS comprar,CAST(ROUND(UNITPRICE,3) AS DECIMAL(20,3)) AS price, Item.ReorderPoint FROM Item,ItemNames,ItemSellingPrices,Supplier,ItemSupplier WHERE AvailableQty<ReorderPoint and Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PriceLineID=0 and ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSupplier.ItemID and ItemSupplier.SupplierID=Supplier.SupplierID and Supplier.SupplierID Like ? Group by Item.ItemID,ItemNames.Description,UNITPRICE,Item.AvailableQty,Item.RestockLevel,Item.ReorderPoint having Item.ReorderPoint>0";
                        params.add(fornecedor);
                        SqlConnectionClass.sqlquery = querysageconf;
                    }

                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                querysageconf = "SELECT 'X' AS LIN_DAD,fi.ref AS ART_REF,fi.design AS LIN_DCR,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS LIN_TOT from fi where cast(year(rdata) as varchar(4))=Cast(Substring(?,1,4) as varchar(4)) and cast(nmdoc as varchar(20))=Cast(Substring(?,8,20) as varchar(20)) and cast(fno as varchar(10))=ltrim(Cast(Substring(?,31,10) as varchar(10)))   order by lordem ";
                params.add(doc);
                params.add(doc);
                params.add(doc);
                SqlConnectionClass.sqlquery = querysageconf;
            }
                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();

                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size=0;
                    }
                } else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));
                if (size == 0) {
                    // placeholder row when there are no results
                    HashMap<String, String> datanum = new HashMap<>();
                    datanum.put("pid", "");
                    datanum.put("stk", "");
                    datanum.put("name", "SEM DADOS");
                    datanum.put("price", "");
                    datanum.put("compras", "");
                    data.add(datanum);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> datanum = new HashMap<>();
                        datanum.put("pid", rs.getString("pid").trim());
                        // This query returns stock and prcmed. They are stored under stk and price
                        // so callers read the same keys as getFaltas.
                        datanum.put("stk", rs.getString("stock"));
                        datanum.put("name", rs.getString("name").trim());
                        datanum.put("price", rs.getString("prcmed"));
                        datanum.put("comprar", rs.getString("comprar"));
                        data.add(datanum);
                    }

                }
                rs.close();
                ps.close();
                conn.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            HashMap<String, String> datanum = new HashMap<>();
            datanum.put("pid", "");
            datanum.put("stk", "");
            datanum.put("name", "ERRO");
            datanum.put("price", "");
            datanum.put("compras", "");
            data.add(datanum);
            statusMessage = "N\u00e3o foram devolvidos resultados";
        }
        return data;
    }

/*
 * Runs the purchase-document list query for whichever backend LoginActivity.dbconnector names by
 * prefix. The outcome is reported through statusMessage rather than by throwing, so callers read statusMessage after each
 * call.
 */

    /**
     * With an empty str it lists recent documents: two months for the 3bc connectors and one month
     * for the rest. With a non-empty str and visto starting with "1", it matches name, tax number
     * or code. With any other visto it matches one field only. A null str, or a null visto with a
     * non-empty str, throws inside the try and ends in the catch.
     */
    public ArrayList<HashMap<String, String>> getAllCompras(String pesquisa,String visto) {
        // The query text lives in the static SqlConnectionClass.sqlquery. Each branch overwrites
        // it, and it is read back right away below. If no prefix matches, it keeps whatever an
        // earlier call left there, and params stays empty.
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();        // Connect to database
        ArrayList<HashMap<String, String>> companyList = new ArrayList<HashMap<String, String>>();
        // Values bound to the '?' placeholders of the query, in order
        ArrayList<String> params = new ArrayList<String>();
            try {
                if (con == null) {
                    statusMessage = "Erro ao ligar ao SQL server";
                } else {
                    // An empty string skips the search branches entirely and binds no parameters.
                    if (pesquisa.length() > 0) {
                        if (visto.startsWith("1")) {
                            // The two 3bc branches differ only in dialect: SUBSTR and DATE_SUB
                            // here, SUBSTRING and DATEADD/GETDATE for 3bcsql.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where (FOR_NOM LIKE ? or FOR_NCO LIKE ? or FOR_COD LIKE ?) " +
                                        "AND DAD_ENT=FOR_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                                // The first two values are wrapped for substring matching, and the
                                // third is bound as typed. For pesquisa "ab" the binds are "%ab%",
                                // "%ab%" and "ab", so the code only matches exactly unless the
                                // user types wildcards.
                                params.add("%" + pesquisa + "%");
                                params.add("%" + pesquisa + "%");
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where (FOR_NOM LIKE ? or FOR_NCO LIKE ? or FOR_COD LIKE ?) " +
                                        "AND DAD_ENT=FOR_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                                params.add("%" + pesquisa + "%");
                                params.add("%" + pesquisa + "%");
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                // PID and DAD_CHV are the same composite key. Serial "ABCD",
                                // document "FCO" and number 123456789 give "ABC / FCO - 123456".
                                // Only 3 and 6 characters are kept, so longer values can collide.
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID," +
                                        "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV," +
                                        "PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS FOR_NOM " +
                                        "FROM BuyTransaction,Documents where BuyTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and  " +
                                        "(PARTYNAME LIKE ? or PartyFederalTaxID LIKE ? or PARTYID LIKE ?) " +
                                        " ORDER BY CREATEDATE DESC,TRANSSERIAL DESC,TRANSDOCUMENT DESC, TRANSDOCNUMBER DESC ";
                                // Only the name gets wildcards. The tax id and party id must match
                                // exactly.
                                params.add("%" + pesquisa + "%");
                                params.add(pesquisa);
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                // Here PID is fostamp, a different column from the displayed
                                // DAD_CHV. DAD_TOT is cast to DECIMAL(15,2), so getString returns
                                // exactly two decimals, e.g. 12.5 gives "12.50".
                                SqlConnectionClass.sqlquery = "SELECT fostamp as PID,SUBSTRING(CAST(year(data) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(docnome AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(adoc AS CHAR(20)),1,20) AS  DAD_CHV," +
                                        "no AS DAD_ENT,CONVERT(VARCHAR(10),data,105) AS DAD_DAT,CAST(ROUND(etotal,2) AS DECIMAL(15,2)) AS DAD_TOT,nome AS FOR_NOM " +
                                        "FROM fo where (nome LIKE ? or ncont LIKE ? or no LIKE ?) " +
                                        " ORDER BY data DESC ";
                                params.add("%" + pesquisa + "%");
                                params.add(pesquisa);
                                params.add(pesquisa);
                            } else if  (LoginActivity.dbconnector.startsWith("eticadata")) {
                                // fltTotal is multiplied by intsinal, so the sign of DAD_TOT
                                // follows intsinal. The join keeps document types with
                                // bitAfectaVolumeCmp=1, plus those with 0 only while the document
                                // is not converted.
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID," +
                                        "'' as mrg,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(strNumExterno AS CHAR(20)),1,20) AS  DAD_CHV," +
                                        "intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT," +
                                        "CAST(ROUND(fltTotal*intsinal,2) AS DECIMAL(10,2)) AS DAD_TOT," +
                                        "strFCDNome as FOR_NOM FROM Mov_Compra_Cab inner join Tbl_Tipos_Documentos on Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeCmp=1 or (bitAfectaVolumeCmp=0 and Mov_Compra_Cab.bitConvertido=0)) where Mov_Compra_Cab.intTpEntidade=2 and bitAnulado=0 " +
                                        "and (strFCDNome LIKE ? or intCodEntidade LIKE ?) ORDER BY DtmData DESC,strNumero DESC ";
                                // This query has two placeholders, not three. Name gets wildcards
                                // and entity code is matched as typed.
                                params.add("%" + pesquisa + "%");
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("primavera")){
                                SqlConnectionClass.sqlquery = "SELECT ID as PID,'' as mrg,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDocExterno AS CHAR(7)),1,7) AS  DAD_CHV," +
                                        "Entidade AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT," +
                                        "CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_TOT," +
                                        "CabecCompras.Nome as FOR_NOM FROM CabecCompras inner join CabecComprasStatus on CabecCompras.Id=CabecComprasStatus.IdCabecCompras inner join Fornecedores on Entidade=Fornecedores.Fornecedor " +
                                        "where Anulado=0 and (Entidade LIKE ? or CabecCompras.NumContribuinte like ? or CabecCompras.Nome like ? ) ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                                // The placeholder order here is Entidade, NumContribuinte, Nome.
                                // The wildcarded value therefore goes to Entidade, and the name is
                                // matched exactly.
                                params.add("%" + pesquisa + "%");
                                params.add(pesquisa);
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+" +
                                        "SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) AS  DAD_CHV," +
                                        "wgcdoccab.cliente AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT," +
                                        "CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_TOT," +
                                        "Nome as FOR_NOM from wgcdoccab inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('C','PF','RF') where Anulado=0 " +
                                        "and (nome LIKE ? or Contribuinte like ? or wgcdoccab.Nome like ? ) ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                                // nome gets wildcards, while Contribuinte and wgcdoccab.Nome are
                                // matched as typed.
                                params.add("%" + pesquisa + "%");
                                params.add(pesquisa);
                                params.add(pesquisa);
                            }
                        } else {
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {
                                SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where (FOR_COD LIKE ?) " +
                                        "AND DAD_ENT=FOR_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                                // Code-only search binds pesquisa without wildcards, so it is an exact
                                // match unless pesquisa carries its own % or _.
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where (FOR_COD LIKE ?) " +
                                        "AND DAD_ENT=FOR_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID," +
                                        "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV," +
                                        "PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS FOR_NOM " +
                                        "FROM BuyTransaction,Documents where BuyTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and  " +
                                        "(PARTYID LIKE ?) " +
                                        " ORDER BY CREATEDATE DESC,TRANSSERIAL DESC,TRANSDOCUMENT DESC, TRANSDOCNUMBER DESC ";
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = "SELECT fostamp as PID,SUBSTRING(CAST(year(data) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(docnome AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(adoc AS CHAR(20)),1,20) AS  DAD_CHV," +
                                        "no AS DAD_ENT,CONVERT(VARCHAR(10),data,105) AS DAD_DAT,CAST(ROUND(etotal,2) AS DECIMAL(15,2)) AS DAD_TOT,nome AS FOR_NOM " +
                                        "FROM fo where (no LIKE ?) " +
                                        " ORDER BY data DESC ";
                                params.add(pesquisa);
                            } else if  (LoginActivity.dbconnector.startsWith("eticadata")) {
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+'" +
                                        " / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(strNumExterno AS CHAR(20)),1,20) AS  DAD_CHV,intCodEntidade AS DAD_ENT," +
                                        "CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal*intsinal,2) AS DECIMAL(10,2)) AS DAD_TOT,strFCDNome as FOR_NOM " +
                                        "FROM Mov_Compra_Cab inner join Tbl_Tipos_Documentos on Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeCmp=1 or (bitAfectaVolumeCmp=0 and Mov_Compra_Cab.bitConvertido=0)) where Mov_Compra_Cab.intTpEntidade=2 and bitAnulado=0 " +
                                        "and (intCodEntidade LIKE ?) ORDER BY DtmData DESC,strNumero DESC ";
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("primavera")){
                                SqlConnectionClass.sqlquery = "SELECT ID as PID,'' as mrg,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(NumDocExterno AS CHAR(7)),1,7) AS  DAD_CHV,Entidade AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT," +
                                        "CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_TOT,CabecCompras.Nome as FOR_NOM FROM CabecCompras inner join CabecComprasStatus on CabecCompras.Id=CabecComprasStatus.IdCabecCompras inner join Fornecedores on Entidade=Fornecedores.Fornecedor " +
                                        "where Anulado=0 and (Entidade LIKE ?) ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                                params.add(pesquisa);
                            } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) as PID,'' as mrg," +
                                        "SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7)" +
                                        " +' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) AS  DAD_CHV,wgcdoccab.cliente AS DAD_ENT," +
                                        "CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT,CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_TOT," +
                                        "Nome as FOR_NOM from wgcdoccab inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('C','PF','RF') where Anulado=0 and (nome LIKE ?) " +
                                        "ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                                // In the wintouch code-only search the single placeholder filters
                                // nome, not an entity code.
                                params.add(pesquisa);
                            }
                        }
                    } else {
                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {
                            // This is the only branch with a two-month window. Every other
                            // connector below uses one month.
                            SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where DAD_ENT=FOR_COD " +
                                    "AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' AND DAD_DAT>= DATE_SUB(CURRENT_DATE, INTERVAL 2 MONTH) " +
                                    "ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                        } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                            // GETDATE includes the time of day, so the window starts at this same
                            // clock time two months back, not at midnight.
                            SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where DAD_ENT=FOR_COD " +
                                    "AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' AND DAD_DAT>= DATEADD(month, -2, GETDATE()) " +
                                    "ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                        } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID," +
                                        "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV," +
                                        "PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS FOR_NOM " +
                                        "FROM BuyTransaction,Documents where BuyTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and CREATEDATE>= DATEADD(month, -1, GETDATE()) " +
                                        " ORDER BY CREATEDATE DESC,TRANSSERIAL DESC,TRANSDOCUMENT DESC, TRANSDOCNUMBER DESC ";
                        } else if (LoginActivity.dbconnector.startsWith("phc")) {
                            SqlConnectionClass.sqlquery = "SELECT fostamp as PID,SUBSTRING(CAST(year(data) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(docnome AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(adoc AS CHAR(20)),1,20) AS  DAD_CHV," +
                                    "no AS DAD_ENT,CONVERT(VARCHAR(10),data,105) AS DAD_DAT,CAST(ROUND(etotal,2) AS DECIMAL(15,2)) AS DAD_TOT,nome AS FOR_NOM " +
                                    "FROM fo where data>= DATEADD(month, -1, GETDATE()) ORDER BY data desc";
                        } else if  (LoginActivity.dbconnector.startsWith("eticadata")) {
                            SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +" +
                                    "' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+" +
                                    "' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(strNumExterno AS CHAR(20)),1,20) AS  DAD_CHV,intCodEntidade AS DAD_ENT," +
                                    "CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal*intsinal,2) AS DECIMAL(10,2)) AS DAD_TOT,strFCDNome as FOR_NOM " +
                                    "FROM Mov_Compra_Cab inner join Tbl_Tipos_Documentos on Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeCmp=1 or (bitAfectaVolumeCmp=0 and Mov_Compra_Cab.bitConvertido=0)) where Mov_Compra_Cab.intTpEntidade=2 and bitAnulado=0 " +
                                    "and dtmData>= DATEADD(month, -1, GETDATE()) ORDER BY DtmData DESC,strNumero DESC ";
                        } else if (LoginActivity.dbconnector.startsWith("primavera")){
                                SqlConnectionClass.sqlquery = "SELECT ID as PID,'' as mrg,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(NumDocExterno AS CHAR(7)),1,7) AS  DAD_CHV,Entidade AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT," +
                                        "CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_TOT,CabecCompras.Nome as FOR_NOM FROM CabecCompras inner join CabecComprasStatus on CabecCompras.Id=CabecComprasStatus.IdCabecCompras inner join Fornecedores on Entidade=Fornecedores.Fornecedor " +
                                        "where Anulado=0 and DataDoc>= DATEADD(month, -1, GETDATE()) ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                        } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) as PID,'' as mrg," +
                                        "SUBSTRING(CAST(wgcdoccab.Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(wgcdoccab.TipoDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(wgcdoccab.NumDoc AS CHAR(7)),1,7) AS  DAD_CHV,wgcdoccab.cliente AS DAD_ENT," +
                                        "CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT,CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_TOT," +
                                        "Nome as FOR_NOM from wgcdoccab inner join wGCTiposDocumentos on wgcdoccab.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('C','PF','RF') where Anulado=0 and datadoc >= DATEADD(month, -1, GETDATE()) " +
                                        "ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                        }
                    }
                // The full query text is logged at error level on every call.
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // JDBC parameter indexes start at 1, hence i + 1.
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();
                // size is a field that outlives the call, so it must be reset before each result
                // set.
                size = 0;
                    // MySQL connectors: probe for a first row, then step back to before it
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        if (rs.next()) {
                            size = 1;
                            // The cursor must be back before the first row, because the loop below
                            // starts with rs.next(). Without this the first record would be
                            // skipped.
                            rs.previous();
                        }
                    } else {
                        // getFetchSize returns the driver's fetch size for this result set. Only
                        // zero versus non-zero matters below.
                        size = rs.getFetchSize();
                    }
                Log.e("Registos devolvidos:", String.valueOf(size));
                // A single placeholder row stands in for an empty result, so the caller's list is
                // never empty here. Its text sits under clinom and it adds mrg, while data rows
                // use fornom and carry no mrg. Any list binding must handle both shapes.
                if (size == 0) {
                    HashMap<String, String> temp = new HashMap<String, String>();
                    temp.put("pid", "");
                    temp.put("dadchv", "");
                    temp.put("clinom", "SEM DADOS");
                    temp.put("data", "");
                    temp.put("total", "");
                    temp.put("mrg", "");
                    companyList.add(temp);
                    } else {
                    // Columns are read by alias, so every query above must expose PID, DAD_CHV,
                    // FOR_NOM, DAD_DAT and DAD_TOT. A SQL NULL comes through as a null map value.
                    while (rs.next()) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("pid", rs.getString("PID"));
                        temp.put("dadchv", rs.getString("DAD_CHV"));
                        temp.put("fornom", rs.getString("FOR_NOM"));
                        temp.put("data", rs.getString("DAD_DAT"));
                        temp.put("total", rs.getString("DAD_TOT"));
                        companyList.add(temp);
                    }
                    }
                    // This point is reached only after every row has been copied. statusMessage reports
                    // success only in that case.
                    rs.close();
                    ps.close();
                    con.close();
                    statusMessage = "Dados Atualizados";
                }
        } catch (Exception ex) {
            // Any failure, including a null argument, a bind mismatch or a numeric overflow, ends
            // here. Rows already added stay in the returned list.
            statusMessage = "N\u00e3o foram devolvidos resultados";
        }
        // When con is null, the list comes back empty and only statusMessage tells why.
        return companyList;
    }

/*
 * Runs the purchase queries for the connector chosen at login. Results come back as lists of
 * string maps, and the outcome message is left in statusMessage.
 */

    /**
     * Returns the lines of one purchase document as maps keyed pid, ref, dcr, qnt, prc, dsc and
     * tot. The id format the query expects depends on the connector.
     */
    public ArrayList<HashMap<String, String>> getDetalhesCompras(String id) {

        connectionClass = new SqlConnectionClass();        // Connection Class Initialization
        Connection con = connectionClass.CONN();        // Connection Object

        ArrayList<HashMap<String, String>> dadosList = new ArrayList<>();
        try {
            // Without a connection an empty list is returned, and only statusMessage tells the caller why.
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                // The query is picked by the prefix of LoginActivity.dbconnector and stored in the
                // shared static SqlConnectionClass.sqlquery. When no prefix matches, whatever
                // query was stored last is the one executed.
                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery="SELECT LIN_DAD,ART_REF,LIN_DCR,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS LIN_TOT FROM lin WHERE LIN_DAD= ?"
                            + " order by LIN_CHV ";
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // DECIMAL(10,2) fixes two decimals on SQL Server. A value of 100000000 or more
                    // does not fit and raises an error that ends in the catch.
                    SqlConnectionClass.sqlquery = "SELECT LIN_DAD,ART_REF,LIN_DCR,CAST(ROUND(LIN_QNT,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((LIN_TOT),2) AS DECIMAL(10,2)) AS LIN_TOT FROM lin WHERE LIN_DAD= ?"
                            + " order by LIN_CHV";

                }else if(LoginActivity.dbconnector.startsWith("sage")) {
                    if (LoginActivity.cortam.startsWith("S")) {
                        // The id is cut at fixed positions that follow the sage DAD_CHV layout
                        // built in getDetalhesPendenteFor. For "ABC / XYZ - 123456" the serial is
                        // at 1-3, the document at 7-9 and the number at 13-18.
                        SqlConnectionClass.sqlquery = "SELECT '' AS LIN_DAD,ItemId AS ART_REF,BuyTransactionDetails.Description+' : '+SUBSTRING(CAST(Size.Description AS CHAR),1,2)+' - '+SUBSTRING(CAST(Color.Description AS CHAR),1,15) AS LIN_DCR,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) " +
                                "AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT FROM BuyTransactionDetails,Size,Color " +
                                "WHERE BuyTransactionDetails.SizeID=Size.SizeID and BuyTransactionDetails.ColorID=Color.ColorID " +
                                "and TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) " +
                                "order by LineItemID ";

                    } else {
                        SqlConnectionClass.sqlquery = "SELECT '' AS LIN_DAD,ItemId AS ART_REF,BuyTransactionDetails.Description AS LIN_DCR,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2))" +
                                " AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) " +
                                "AS LIN_TOT FROM BuyTransactionDetails " +
                                "WHERE TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) " +
                                "and TransDocNumber=Substring(?,13,6) " +
                                "order by LineItemID ";

                    }
                }
                else if (LoginActivity.dbconnector.startsWith("phc")) {

                    SqlConnectionClass.sqlquery = "SELECT '' AS LIN_DAD,ref AS ART_REF,design AS LIN_DCR,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS LIN_TOT "
                            + "FROM fn "
                            + "WHERE fostamp=? "
                            + "order by lordem" ;

                }

                else if (LoginActivity.dbconnector.startsWith("eticadata")) {

                    // The id is cut into three 7-character fields starting at positions 1, 11 and
                    // 21, so each field is followed by three separator characters.
                    SqlConnectionClass.sqlquery = "SELECT '' as LIN_DAD,strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT "
                            + "FROM Mov_Compra_Lin "
                            + "WHERE strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(? ,11,7) and intNumero=SUBSTRING(?,21,7)  "
                            + "order by intNumLinha" ;

                }
                else if (LoginActivity.dbconnector.startsWith("primavera")) {

                    // With LIKE, "%" or "_" in the id act as wildcards; an id without them matches
                    // exactly. Lines with a null Artigo are left out, and the mrg column is never
                    // read below.
                    SqlConnectionClass.sqlquery = "SELECT '' as mrg,'' as LIN_DAD,Artigo as ART_REF,Descricao as LIN_DCR,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT "
                            + "FROM LinhasCompras "
                            + "WHERE IdCabecCompras like ? and Artigo is not null "
                            + "order by NumLinha" ;
                }
                else if (LoginActivity.dbconnector.startsWith("wintouch")) {

                    // LIN_TOT is derived as price times (100 minus discount%)/100 times quantity;
                    // 10.00 at 20% for 3 units gives 24.00. Casting 100 to float keeps the
                    // division out of integer arithmetic.
                    SqlConnectionClass.sqlquery =  "SELECT '' as mrg,'' as LIN_DAD,Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS LIN_TOT "
                            + "from wgcdoclinhas inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc "
                            + "where wgcdoclinhas.Serie=SUBSTRING(?,1,7) and wgcdoclinhas.TipoDoc=SUBSTRING(?,11,7) and wgcdoclinhas.NumDoc=SUBSTRING(?,21,7)" ;
                }

                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // every placeholder of these queries takes the document id
                int params = SqlConnectionClass.sqlquery.split("\\?", -1).length - 1;
                // split with limit -1 keeps trailing empty pieces, so a final "?" is still
                // counted. The sage queries hold three "?", split into four pieces, and so take
                // three parameters, all bound to the same id.
                for (int i = 1; i <= params; i++) {
                    ps.setString(i, id);
                }
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size=0;
                         // One row is read to test for emptiness, and previous() steps back so the
                         // while loop below starts again at the first row. JDBC allows previous()
                         // only on a scrollable result set; if the driver throws, the catch is
                         // reached with an empty list.
                         if (rs.next())
                            {
                            size =1;
                             rs.previous();
                            }
                }else {
                        size=rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));
                // With size 0 the list holds a single placeholder row with "SEM DADOS" under dcr
                // and empty strings under the other six keys. The result set is not read.
                if (size == 0){
                    HashMap<String, String> dados = new HashMap<String, String>();
                    dados.put("pid","");
                    dados.put("ref","");
                    dados.put("dcr","SEM DADOS");
                    dados.put("qnt","");
                    dados.put("prc","");
                    dados.put("dsc","");
                    dados.put("tot","");

                    dadosList.add(dados);
                }
                else {
                    while (rs.next()) {
                        HashMap<String, String> dados = new HashMap<String, String>();
                        dados.put("pid", rs.getString("LIN_DAD"));
                        dados.put("ref", rs.getString("ART_REF"));
                        dados.put("dcr", rs.getString("LIN_DCR"));
                        dados.put("qnt", rs.getString("LIN_QNT"));
                        dados.put("prc", rs.getString("LIN_PRC"));
                        dados.put("dsc", rs.getString("LIN_DSC"));
                        dados.put("tot", rs.getString("LIN_TOT"));

                        dadosList.add(dados);
                    }
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            // The list is returned with any rows added before the error, and statusMessage carries the failure
            // message.
            statusMessage = "N\u00e3o foram devolvidos resultados";
        }
        return dadosList;
    }



    /**
     * Returns the pending documents of one supplier. Each row also appends a formatted line to sb
     * and a shorter one to sbprinter, and a closing block is added to sb after the last row.
     */
    public ArrayList<HashMap<String, String>> getDetalhesPendenteFor(String id) {

        connectionClass = new SqlConnectionClass();        // Connection Class Initialization
        Connection con = connectionClass.CONN();        // Connection Object

        ArrayList<HashMap<String, String>> dadosList = new ArrayList<>();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {

                    // DAD_PEN is total minus paid, so 150.00 - 50.00 gives 100.00. This dialect
                    // uses SUBSTR; the SQL Server variant uses SUBSTRING for the same
                    // two-character type-code match.
                    SqlConnectionClass.sqlquery = "SELECT DAD_ENT,DAD_CHV,DAD_DAT,DAD_TDC,DAD_NUM,ROUND(DAD_TOT,2) AS DAD_TOT,ROUND(DAD_PGO,2) AS DAD_PGO,ROUND((DAD_TOT-DAD_PGO),2) AS DAD_PEN FROM dad,tdc " +
                            "WHERE DAD_MOV='C' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1'" +
                            " AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD'  order by DAD_DAT DESC";


                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT DAD_ENT,DAD_CHV,DAD_DAT,DAD_TDC,DAD_NUM,ROUND(DAD_TOT,2) AS DAD_TOT,ROUND(DAD_PGO,2) AS DAD_PGO,ROUND((DAD_TOT-DAD_PGO),2) AS DAD_PEN " +
                            "FROM dad,tdc WHERE DAD_MOV='C' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD'  order by DAD_DAT DESC";

                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    // DAD_CHV is serial, " / ", document, " - ", number, which is the layout
                    // getDetalhesCompras cuts apart. Style 105 gives dd-mm-yyyy. The paid amount
                    // is derived: a total of 150 with 100 pending gives 50.
                    SqlConnectionClass.sqlquery = "SELECT PartyID AS DAD_ENT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' / '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ," +
                            "1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT," +
                            "SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' / '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) " +
                            "AS DAD_TDC,SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS DAD_NUM,ROUND(TotalAmount,2) AS DAD_TOT,Round(TotalAmount-TotalPendingAmount,2) AS DAD_PGO,ROUND(TotalPendingAmount,2) AS DAD_PEN " +
                            "FROM SupplierLedgerAccount " +
                            "WHERE PartyID= ? AND TotalPendingAmount<>0 order by CREATEDATE DESC";

                } else if (LoginActivity.dbconnector.startsWith("phc")) {

                    // Pending is (ecred-edeb)-(ecredf-edebf); 200 credited with 50 settled leaves
                    // 150. Rows whose pending amount rounds to zero are excluded.
                    SqlConnectionClass.sqlquery = "SELECT fc.no AS DAD_ENT,\tSUBSTRING(CAST(year(dataven) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(fo.doccode AS CHAR(3)) ," +
                            "1,3) +' - '+SUBSTRING(CAST(fc.adoc AS CHAR(20)),1,20) AS  DAD_CHV,CONVERT(VARCHAR(10),dataven,105) AS DAD_DAT, " +
                            "SUBSTRING(CAST(year(dataven) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(fo.doccode AS CHAR(3)) ,1,3) " +
                            "AS DAD_TDC,SUBSTRING(CAST(fc.adoc AS CHAR(20)),1,20) AS DAD_NUM,Cast(ROUND(ecred-edeb,2) AS DECIMAL(15,2)) AS DAD_TOT," +
                            "Cast(Round(ecredf-edebf,2) AS DECIMAL(15,2)) AS DAD_PGO,Cast(ROUND((ecred-edeb)-(ecredf-edebf),2) AS DECIMAL(15,2)) AS DAD_PEN " +
                            "FROM fc,fo Where fc.fcstamp=fo.fostamp and fc.no= ? AND ROUND((ecred-edeb)-(ecredf-edebf),2)<>0 and edeb>=0 and ecred>=0 " +
                            "and recibado=0 " +
                            "order by dataven DESC";


                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {

                    // Multiplying by intsinal gives the amounts the document's sign: a total of
                    // 100 with intsinal -1 shows as -100.
                    SqlConnectionClass.sqlquery = "SELECT intCodEntidade AS DAD_ENT,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+'/'+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ," +
                            "1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT," +
                            "SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) " +
                            "AS DAD_TDC,SUBSTRING(CAST(intNumero AS CHAR(15)),1,15) AS DAD_NUM,ROUND(fltTotal*intsinal,2) AS DAD_TOT,Round(fltValorPago*intsinal,2) AS DAD_PGO,ROUND(fltValorPendente*intsinal,2) " +
                            "AS DAD_PEN, 'F' as TIPOENT " +
                            "FROM Mov_Compra_Cab " +
                            "WHERE intCodEntidade= ? and fltValorPendente<>0 and bitAnulado=0";

                }

                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // every placeholder of these queries takes the supplier id
                int params = SqlConnectionClass.sqlquery.split("\\?", -1).length - 1;
                for (int i = 1; i <= params; i++) {
                    ps.setString(i, id);
                }
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    size=0;
                     if (rs.next()){
                            size=1;
                            rs.previous();
                        }
                    } else {
                     size=rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));

                // With size 0 the list holds a single placeholder row with "SEM DADOS" under tdd
                // and empty strings elsewhere. Nothing is appended to sb or sbprinter.
                if (size == 0) {
                        HashMap<String, String> dados = new HashMap<String, String>();
                        dados.put("pid", "");
                        dados.put("date", "");
                        dados.put("tdd", "SEM DADOS");
                        dados.put("num", "");
                        dados.put("tot", "");
                        dados.put("pgo", "");
                        dados.put("pen", "");
                        dadosList.add(dados);
                 } else {

                    while (rs.next()){

                        HashMap<String, String> dados = new HashMap<String, String>();
                        dados.put("pid", rs.getString("DAD_ENT"));
                        dados.put("date", rs.getString("DAD_DAT"));
                        dados.put("tdd", rs.getString("DAD_TDC"));
                        dados.put("num", rs.getString("DAD_CHV"));
                        dados.put("tot", rs.getString("DAD_TOT"));
                        dados.put("pgo", rs.getString("DAD_PGO"));
                        dados.put("pen", rs.getString("DAD_PEN"));

                        dadosList.add(dados);

                        String date = rs.getString("DAD_DAT");
                        String tdd = rs.getString("DAD_TDC");
                        String num = rs.getString("DAD_CHV");
                        String tot = rs.getString("DAD_TOT");
                        String pgo = rs.getString("DAD_PGO");
                        String pen = rs.getString("DAD_PEN");

                        String xt1 = String.format("%8s", tot);
                        String xt2 = String.format("%8s", pgo);
                        String xt3 = String.format("%8s", pen);

                        // sb and sbprinter are static and are only appended to here. The caller
                        // must create them beforehand and clear them between calls, or text
                        // accumulates across suppliers. A null builder throws
                        // NullPointerException, which reaches the catch after the first row was
                        // already added to the list.
                        sb.append("\n");
                        // Float.parseFloat trims whitespace, so the %8s padding does not matter: "
                        // 12.5" parses as 12.5 and prints right-aligned in 15 columns. A null
                        // amount becomes "    null" and throws NumberFormatException.
                        // String.format without a Locale uses the device default, so a Portuguese
                        // locale prints "12,50".
                        sb.append(String.format("%-20s", date)).append("").append(String.format("%-20s", num)).append("").append(String.format("%15.2f", Float.parseFloat(xt1))).append("").append(String.format("%18.2f", Float.parseFloat(xt2))).append("").append(String.format("%22.2f", Float.parseFloat(xt3)));
                        sb.append("\n");
                        // The printer line keeps only the date, key, total and pending amount, as
                        // the raw strings padded to 8 characters.
                        sbprinter.append(date).append(" ").append(num).append(" ").append(xt1).append("   ").append(xt3).append("\n");
                        sbprinter.append("\n\n");
                        }
                    sb.append("\n");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append(".................");
                    sb.append("\n");
                    sb.append("Cumprimentos.");
                    sb.append("\n");
                    sb.append("\n");

                    }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
                }
            } catch (Exception ex) {
            statusMessage = "N\u00e3o foram devolvidos resultados";
             }

        return dadosList;
    }

/*
 * Builds and runs one read query per method. The SQL used depends on the prefix of
 * LoginActivity.dbconnector. Each call opens its own connection and closes it after a successful
 * read.
 */


    /**
     * Returns the documents with an open balance for entity pid, one map per document with the
     * keys pid, date, tdd, num, tot, pgo and pen. It also appends a text statement of those
     * documents to sb and sbprinter.
     */
    public ArrayList<HashMap<String, String>> getDetalhesPendenteCli(String pid) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                // The prefix checks run in this order, and each connector uses its own SQL
                // dialect: SUBSTR for 3bc.pt/3bcmysql and SUBSTRING for 3bcsql. If no prefix
                // matches, sqlquery is not set here and params stays empty.
                if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    connectionClass.sqlquery = "SELECT DAD_ENT,DAD_CHV,DAD_DAT,DAD_TDC,DAD_NUM,ROUND(DAD_TOT,2) AS DAD_TOT,ROUND(DAD_PGO,2) AS DAD_PGO,ROUND((DAD_TOT-DAD_PGO),2) AS DAD_PEN FROM dad,tdc WHERE DAD_MOV='V' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD'  order by DAD_DAT DESC";
                    params.add(pid);
                }  else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "SELECT DAD_ENT,DAD_CHV,DAD_DAT,DAD_TDC,DAD_NUM,ROUND(DAD_TOT,2) AS DAD_TOT,ROUND(DAD_PGO,2) AS DAD_PGO,ROUND((DAD_TOT-DAD_PGO),2) AS DAD_PEN FROM dad,tdc WHERE DAD_MOV='V' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD'  order by DAD_DAT DESC";
                    params.add(pid);
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    // Here paid is derived as total minus pending. For example, TotalAmount 100
                    // and TotalPendingAmount 30 give DAD_PGO 70. CONVERT style 105 returns the
                    // date as dd-mm-yyyy.
                    connectionClass.sqlquery = "SELECT PartyID AS DAD_ENT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' / '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' / '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) AS DAD_TDC,SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS DAD_NUM,ROUND(TotalAmount,2) AS DAD_TOT,Round(TotalAmount-TotalPendingAmount,2) AS DAD_PGO,ROUND(TotalPendingAmount,2) AS DAD_PEN FROM CustomerLedgerAccount WHERE PartyID= ? AND TotalPendingAmount<>0 order by CREATEDATE DESC";
                    params.add(pid);
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                // Total is edeb-ecred, paid is edebf-ecredf, and pending is their difference. For
                // example, edeb 100, ecred 0, edebf 40 and ecredf 0 give 100, 40 and 60. Only
                // documents with a non-zero rounded pending amount are listed.
                connectionClass.sqlquery = "SELECT cc.no AS DAD_ENT," +
                        "	SUBSTRING(CAST(year(dataven) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(nrdoc AS CHAR(10)),1,10) AS  DAD_CHV," +
                        "	CONVERT(VARCHAR(10),datalc,105) AS DAD_DAT," +
                        "	SUBSTRING(CAST(year(dataven) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) AS DAD_TDC,SUBSTRING(CAST(nrdoc AS CHAR(10)),1,10) AS DAD_NUM," +
                        " CAST(ROUND(edeb-ecred,2) AS DECIMAL(15,2)) AS DAD_TOT,Cast(Round(edebf-ecredf,2) AS DECIMAL(15,2)) AS DAD_PGO,Cast(ROUND((edeb-ecred)-(edebf-ecredf),2) AS DECIMAL(15,2)) AS DAD_PEN" +
                        " FROM cc,ft WHERE cc.ccstamp=ft.ftstamp and cc.no= ? AND ROUND((edeb-ecred)-(edebf-ecredf),2)<>0 and edeb>=0 and ecred>=0 and recibado=0 order by datalc DESC";
                params.add(pid);}
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        // Every amount is multiplied by intsinal, so the sign of each amount
                        // follows intsinal. This query has no ORDER BY, unlike the other
                        // connectors, and its TIPOENT column is not read below.
                        connectionClass.sqlquery = "SELECT intCodEntidade AS DAD_ENT,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) AS DAD_TDC,SUBSTRING(CAST(intNumero AS CHAR(15)),1,15) AS DAD_NUM,Cast(Round(fltTotal*intsinal,2) AS DECIMAL(15,2)) AS DAD_TOT,Cast(Round(fltvalorPago*intsinal,2) AS DECIMAL(15,2)) AS DAD_PGO,Cast(Round(fltValorPendente*intsinal,2) AS DECIMAL(15,2)) AS DAD_PEN, 'C' as TIPOENT FROM Mov_Venda_Cab WHERE intCodEntidade= ?  and fltValorPendente<>0 and bitAnulado=0";
                        params.add(pid);
                }

                Log.e("Query", connectionClass.sqlquery);

                // Placeholders are bound by position, so the order of params.add calls in each
                // branch must match the order of the ? marks in that branch's query.
                ps = connect.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();

                size = 0;
                // The cursor is only advanced to test for a first row, so size here means "at
                // least one row" (1) or none (0), not a count. The rs.previous() call moves the
                // cursor back before that row; without it the while loop below would start at the
                // second row and drop the first.
                if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    // Only checks whether there is at least one row, then moves back before it
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    }
                }else
                    size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));

                // The rows and the sb/sbprinter text are built only on this path. The footer is
                // appended only here, so an empty result adds nothing to sb or sbprinter.
                if (size != 0) {


                        while (rs.next()) {
                            HashMap<String, String> reg = new HashMap<String, String>();
                            reg.put("pid", rs.getString("DAD_ENT"));
                            reg.put("date", rs.getString("DAD_DAT"));
                            reg.put("tdd", rs.getString("DAD_TDC"));
                            reg.put("num", rs.getString("DAD_CHV"));
                            reg.put("tot", rs.getString("DAD_TOT"));
                            reg.put("pgo", rs.getString("DAD_PGO"));
                            reg.put("pen", rs.getString("DAD_PEN"));

                            dadosObj.add(reg);


                            String dat= rs.getString("DAD_DAT");
                            rs.getString("DAD_TDC");
                            String docum= rs.getString("DAD_CHV");
                            String TOT=rs.getString("DAD_TOT");
                            String PGO=rs.getString("DAD_PGO");
                            String PEN=rs.getString("DAD_PEN");

                            // This right-aligns the value in 8 characters, so "12.5" becomes "
                            // 12.5". Float.parseFloat below ignores the leading spaces. A NULL
                            // amount becomes "    null", and parsing it throws, which jumps to the
                            // catch.
                            TOT = String.format("%8s", TOT);

                            PGO = String.format("%8s", PGO);

                            PEN = String.format("%8s", PEN);

                            // sb and sbprinter are static, so text from every call and every
                            // instance accumulates in the same buffers. This method only appends
                            // and never clears them.
                            sb.append("\n");

                            sb.append(String.format("%-20s", dat));
                            sb.append("");
                            sb.append(String.format("%-20s", docum));
                            sb.append("");
                            // The column widths are 20, 20, 15, 18 and 22 characters. For example,
                            // a total of 12.5 is printed as "12.50", right-aligned in 15
                            // characters.
                            sb.append(String.format("%15.2f", Float.parseFloat(TOT)));
                            sb.append("");
                            sb.append(String.format("%18.2f", Float.parseFloat(PGO)));
                            sb.append("");
                            sb.append(String.format("%22.2f", Float.parseFloat(PEN)));
                            sb.append("\n");

                            // The printer text uses the 8-wide padded strings as returned, not the
                            // two-decimal reformat. It skips the paid amount and puts three line
                            // breaks after each document.
                            sbprinter.append(dat + " " + docum+ " " + TOT+ "   " + PEN);
                            sbprinter.append("\n");
                            sbprinter.append("\n");
                            sbprinter.append("\n");
                        }

                        sb.append("\n");
                        sb.append("\n");
                        sb.append("\n");

                        sb.append(".................");
                        sb.append("\n");
                        sb.append("Cumprimentos.");
                        sb.append("\n");
                        sb.append("\n");


                } else {
                    // No data found

                    HashMap<String, String> reg = new HashMap<String, String>();
                    // This placeholder row keeps the list from being empty when no rows are read:
                    // callers get one row with "SEM DADOS" under "tdd" and empty strings under
                    // every other key.
                    reg.put("pid", "");
                    reg.put("date", "");
                    reg.put("tdd", "SEM DADOS");
                    reg.put("num", "");
                    reg.put("tot", "");
                    reg.put("pgo", "");
                    reg.put("pen", "");

                    dadosObj.add(reg);
                }
                rs.close();
                ps.close();
                connect.close(); // Close connection

                statusMessage = "Dados Atualizados";

            }
        } catch (Exception ex) {
            // Every exception lands here, including one from a null param or a failed parse. The
            // list is still returned, holding any rows added before the failure.
            statusMessage = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }


        /**
         * Returns clients as maps with the keys codigo, nome and contrib. An empty param lists all
         * clients with no bound values, and a null param ends in the catch.
         */
        public ArrayList<HashMap<String, String>> getAllClientes(String param) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {


                if (param.length() > 0) {   // Parametro de procura
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ? OR CLI_NCO LIKE ? OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        // Name and CLI_NCO match anywhere in the text (%param%). The code is bound
                        // without wildcards, so it matches only the whole value unless param
                        // itself contains % or _.
                        params.add("%" + param + "%");
                        params.add("%" + param + "%");
                        params.add(param);
                    }   else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ? OR CLI_NCO LIKE ? OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + param + "%");
                        params.add("%" + param + "%");
                        params.add(param);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // For sage only the organization name is searched, and only active
                        // customers (ActiveParty=1) are returned.
                        connectionClass.sqlquery = "SELECT CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE ? and ActiveParty=1 order by OrganizationName";
                        params.add("%" + param + "%");
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM cl where nome LIKE ? or no LIKE ? or ncont LIKE ? order by nome ";
                        params.add("%" + param + "%");
                        // For this connector only the name is a substring match; no and ncont must
                        // equal param.
                        params.add(param);
                        params.add(param);}
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE ? or intCodigo LIKE ? or strNumContrib LIKE ? order by strNome ";
                        params.add("%" + param + "%");
                        params.add(param);
                        params.add(param);}
                } else {
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }  else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }  else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // Only the unfiltered sage query converts OrganizationName to VARCHAR(50);
                        // the filtered one returns it as stored.
                        connectionClass.sqlquery = "SELECT CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer WHERE ActiveParty=1 order by OrganizationName";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM cl order by nome";}
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";}
                }

                Log.e("Query", connectionClass.sqlquery);

                ps = connect.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();


                        while (rs.next()) {
                            HashMap<String, String> reg = new HashMap<String, String>();
                            reg.put("codigo", rs.getString("CLI_COD"));
                            reg.put("nome", rs.getString("CLI_NOM"));
                            reg.put("contrib", rs.getString("CLI_CON"));

                            dadosObj.add(reg);
                        }

                rs.close();
                ps.close();
                connect.close(); // Close connection

                statusMessage = "Dados Atualizados";

            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }

    /**
     * The query is chosen only when param is non-empty. The map uses Destino as "local", and the
     * other selected columns are not read.
     */
    public ArrayList<HashMap<String, String>> getAllMovimentosStk(String  param) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {


                if (param.length() > 0) {   // Parametro de procura
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave from ArmazemMov where artigo LIKE ? ";
                        // param is bound without wildcards, so LIKE matches only the whole article
                        // code unless the caller passes % or _.
                        params.add(param);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "XXX";
                    }
                }

                    Log.e("Query", connectionClass.sqlquery);

                    ps = connect.prepareStatement(connectionClass.sqlquery);
                    for (int i = 0; i < params.size(); i++) {
                        ps.setString(i + 1, params.get(i));
                    }
                    rs = ps.executeQuery();


                        while (rs.next()) {
                            HashMap<String, String> reg = new HashMap<String, String>();
                            reg.put("artigo", rs.getString("Artigo"));
                            reg.put("local", rs.getString("Destino"));
                            reg.put("qnt", rs.getString("Quantidade"));
                            reg.put("lote", rs.getString("Lote"));
                            reg.put("validade", rs.getString("Validade"));

                            dadosObj.add(reg);
                        }

                    rs.close();
                    ps.close();
                    connect.close(); // Close connection

                    statusMessage = "Dados Recebidos";


            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }


    /**
     * Returns the lines whose LIN_NUM equals param exactly, newest LIN_CHV first. Each map is
     * keyed by the column names themselves.
     */
    public ArrayList<HashMap<String, String>> getPickingDetalhes(String  param) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT LIN_REQ, LIN_QNT, LIN_DCR, ART_REF, LIN_NUM FROM ficpdt WHERE LIN_NUM= ? order by LIN_CHV DESC ";
                        params.add(param);
                    }  else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT LIN_REQ, LIN_QNT, LIN_DCR, ART_REF, LIN_NUM FROM ficpdt WHERE LIN_NUM= ? order by LIN_CHV DESC ";
                        params.add(param);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "XXX";}
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "XXX";}
                    else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        connectionClass.sqlquery = "XXX";}

                Log.e("Query", connectionClass.sqlquery);

                ps = connect.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();


                    while (rs.next()) {
                        HashMap<String, String> reg = new HashMap<String, String>();
                        reg.put("LIN_REQ", rs.getString("LIN_REQ"));
                        reg.put("LIN_QNT", rs.getString("LIN_QNT"));
                        reg.put("LIN_DCR", rs.getString("LIN_DCR"));
                        reg.put("ART_REF", rs.getString("ART_REF"));
                        reg.put("LIN_NUM", rs.getString("LIN_NUM"));

                        dadosObj.add(reg);
                    }

                rs.close();
                ps.close();
                connect.close(); // Close connection

                statusMessage = "Dados Atualizados";

            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }


    /**
     * Returns suppliers as maps with the keys codigo, nome and contrib, the same keys
     * getAllClientes uses. Unlike getAllClientes, every search here is a substring match and the
     * code is never searched.
     */
    public ArrayList<HashMap<String, String>> getAllFornecedores(String param) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {


                if (param.length() > 0) {   // Parametro de procura
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON FROM tfo where (FOR_NOM LIKE ? OR FOR_NCO LIKE ?) ORDER BY FOR_NOM";
                        params.add("%" + param + "%");
                        params.add("%" + param + "%");
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON FROM tfo where (FOR_NOM LIKE ? OR FOR_NCO LIKE ?) ORDER BY FOR_NOM";
                        params.add("%" + param + "%");
                        params.add("%" + param + "%");
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT SupplierID AS FOR_COD,OrganizationName As FOR_NOM,FederalTaxID AS FOR_CON FROM Supplier where OrganizationName LIKE ? and ActiveParty=1 order by OrganizationName";
                        params.add("%" + param + "%");
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON FROM fl where nome LIKE ? order by nome";
                        params.add("%" + param + "%");}
                } else {
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON FROM tfo ORDER BY FOR_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON FROM tfo ORDER BY FOR_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT SupplierID AS FOR_COD,CONVERT(VARCHAR(50), OrganizationName) As FOR_NOM,FederalTaxID AS FOR_CON FROM Supplier WHERE ActiveParty=1 order by OrganizationName";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON FROM fl order by nome ";}
                }

                Log.e("Query", connectionClass.sqlquery);

                ps = connect.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();


                    while (rs.next()) {
                        HashMap<String, String> reg = new HashMap<String, String>();
                        reg.put("codigo", rs.getString("FOR_COD"));
                        reg.put("nome", rs.getString("FOR_NOM"));
                        reg.put("contrib", rs.getString("FOR_CON"));

                        dadosObj.add(reg);

                    }

                rs.close();
                ps.close();
                connect.close(); // Close connection

                statusMessage = "Dados Atualizados";

            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }

/*
 * Query methods that load suppliers, families and articles from the
 * configured database and return them as lists for the screens to show.
 */

	/**
	 * Loads families as maps with pidfam holding the code and namefam the description, sorted by
	 * description.
	 */
	public ArrayList<HashMap<String, Object>> getAllFamiliasList() {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		try {

			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
			} else {

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
		            SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
		                "FROM fam " +
		                "order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
		            SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
		                "FROM fam " +
		                "order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("sage")) {
		            SqlConnectionClass.sqlquery = "SELECT FamilyID AS FAM_COD,Fullpath AS FAM_DCR " +
				                "FROM family " +
				                "where parentid>'0' and ParentID<>'862' " +
				                "order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("phc")) {
		            SqlConnectionClass.sqlquery ="SELECT ref AS FAM_COD,nome AS FAM_DCR " +
		                "FROM stfami " +
		                "order by FAM_DCR";
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = con.prepareStatement(SqlConnectionClass.sqlquery);

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {

					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("pidfam", rs.getString("FAM_COD"));
					map.put("namefam", rs.getString("FAM_DCR"));

					list.add(map);			

				}

				//Closing connection

				rs.close();
				ps.close();
				con.close();
				statusMessage = "Dados Atualizados";
			}
		} catch (Exception ex) {

			statusMessage = "Não foram devolvidos resultados";

		}

		// Returns an empty list, never null, when the connection or query fails.
		return list;
	}

	public List<String> getAllFornecedoresList(String searchfornecedores,String fieldname) {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		List<String> list = new ArrayList<String>();
		list.add( "Todos" );

		try {

			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
			} else {

				// Search values bound to the query placeholders, in order
				List<String> params = new ArrayList<String>();

				// Changing According to Database
				if (searchfornecedores.length()>0) {

					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){						
		                // 3bc matches the text against FOR_NOM or FOR_NCO, so the same value is
		                // bound twice.
		                SqlConnectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON " +
		                    "FROM tfo " +
		                    "where (FOR_NOM LIKE ? OR FOR_NCO LIKE ?) ORDER BY FOR_NOM";
		                params.add("%"+searchfornecedores+"%");
		                params.add("%"+searchfornecedores+"%");
					} else if (LoginActivity.dbconnector.startsWith("3bcsql")){						
		                SqlConnectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON " +
		                    "FROM tfo " +
		                    "where (FOR_NOM LIKE ? OR FOR_NCO LIKE ?) ORDER BY FOR_NOM";
		                params.add("%"+searchfornecedores+"%");
		                params.add("%"+searchfornecedores+"%");
					} else if (LoginActivity.dbconnector.startsWith("sage")){
						SqlConnectionClass.sqlquery = "SELECT SupplierID AS FOR_COD," +
								             "OrganizationName As FOR_NOM," +
								             "FederalTaxID AS FOR_CON " +
			                    "FROM Supplier " +
			                    "where OrganizationName LIKE ? and ActiveParty=1 " +
			                    "order by OrganizationName";
						params.add("%"+searchfornecedores+"%");
					} else if (LoginActivity.dbconnector.startsWith("phc")){
						SqlConnectionClass.sqlquery = "SELECT no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON "+ 
										"FROM fl "+ 
										"where nome LIKE ? "+
										"order by nome";
						params.add("%"+searchfornecedores+"%");
					}

				} else {

					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
		                SqlConnectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON " +
		                    "FROM tfo " +
		                    "ORDER BY FOR_NOM";
					} else if (LoginActivity.dbconnector.startsWith("3bcsql")){
		                SqlConnectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON " +
		                    "FROM tfo " +
		                    "ORDER BY FOR_NOM";
					}else if (LoginActivity.dbconnector.startsWith("sage")){
						// Only the unfiltered Sage query converts OrganizationName to VARCHAR(50);
						// the search query returns it as stored.
						SqlConnectionClass.sqlquery ="SELECT SupplierID AS FOR_COD," +
			                    "CONVERT(VARCHAR(50), OrganizationName) As FOR_NOM," +
			                    "FederalTaxID AS FOR_CON " +
			                    "FROM Supplier WHERE ActiveParty=1 " +
			                    "order by OrganizationName";
					} else if (LoginActivity.dbconnector.startsWith("phc")){						
						SqlConnectionClass.sqlquery ="SELECT no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON "+ 
							"FROM fl "+
							"order by nome ";
					}


				}

				ps = con.prepareStatement(SqlConnectionClass.sqlquery);
				// Placeholders are numbered from 1, so params must be added in the same order as
				// the ? marks. The unfiltered queries have none, and the loop does nothing.
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {
					// fieldname must be one of the aliases FOR_COD, FOR_NOM or FOR_CON. Any other
					// name throws on the first row.
					list.add(rs.getString(fieldname));
				}

				//Closing connection

				rs.close();
				ps.close();
				con.close();
				statusMessage = "Dados Atualizados";
			}
		} catch (Exception ex) {

			statusMessage = "Não foram devolvidos resultados";

		}

		return list;
	}

	/**
	 * Same queries and keys as getAllFamiliasList; only the map value type differs, here String.
	 */
	public ArrayList<HashMap<String, String>> getAllFamilias() {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		try {

			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
			} else {

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
					SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
							"FROM fam " +
							"order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
					SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
							"FROM fam " +
							"order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("sage")) {
					SqlConnectionClass.sqlquery = "SELECT FamilyID AS FAM_COD,Fullpath AS FAM_DCR " +
							"FROM family " +
							"where parentid>'0' and ParentID<>'862' " +
							"order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("phc")) {
					SqlConnectionClass.sqlquery ="SELECT ref AS FAM_COD,nome AS FAM_DCR " +
							"FROM stfami " +
							"order by FAM_DCR";
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = con.prepareStatement(SqlConnectionClass.sqlquery);

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {

					HashMap<String, String> map = new HashMap<String, String>();

					map.put("pidfam", rs.getString("FAM_COD"));
					map.put("namefam", rs.getString("FAM_DCR"));

					list.add(map);			

				}

				//Closing connection

				rs.close();
				ps.close();
				con.close();
				statusMessage = "Dados Atualizados";
			}
		} catch (Exception ex) {

			statusMessage = "Não foram devolvidos resultados";

		}

		return list;
	}

	/**
	 * Returns one family column, chosen by fieldname, after a leading "Todas" entry.
	 */
	public List<String> getAllFamiliasSpinnerList(String fieldname) {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		List<String> list = new ArrayList<String>();
		list.add( "Todas" );

		try {

			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
			} else {

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
					SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
							"FROM fam " +	            
							"order by FAM_DCR";
				}
				else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
					SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
							"FROM fam " +	            
							"order by FAM_DCR";
				}
				else if(LoginActivity.dbconnector.startsWith("sage")) {
					SqlConnectionClass.sqlquery = "SELECT FamilyID AS FAM_COD,Fullpath AS FAM_DCR " +
							"FROM family " +
							"where parentid>'0' and ParentID<>'862' " +
							"order by FAM_DCR";
				}
				else if(LoginActivity.dbconnector.startsWith("phc")) {
					SqlConnectionClass.sqlquery = "SELECT ref AS FAM_COD,nome AS FAM_DCR " +
							"FROM stfami " +
							"order by FAM_DCR";
				}

				ps = con.prepareStatement(SqlConnectionClass.sqlquery);

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {
					// fieldname must be FAM_COD or FAM_DCR. Any other name throws on the first row
					// and leaves only "Todas".
					list.add(rs.getString(fieldname));
				}


				rs.close();
				ps.close();
				con.close();
				statusMessage = "Dados Atualizados";
			}
		} catch (Exception ex) {

			statusMessage = "Não foram devolvidos resultados";

		}

		return list;
	}

	/**
	 * Loads the articles of one family. 3bc matches ART_FAM exactly. Sage and PHC use LIKE with
	 * the bare value, so they also match exactly unless the value holds wildcards.
	 */
	public ArrayList<HashMap<String, Object>> getAllArtigosFamList(String search) {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		try {

			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
			} else {

				// Search values bound to the query placeholders, in order
				List<String> params = new ArrayList<String>();

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
					SqlConnectionClass.sqlquery = "SELECT ART_REF,ROUND(ART_VEN,2) AS ART_VEN, " +
							" ROUND(ART_VEN,2) AS ART_SIVA, " +
							"ART_DCR,ART_FAM, " +
							" ART_QNT,FAM_DCR " +
							"FROM art,fam " +
							"WHERE ART_FAM=FAM_COD and art_sit<2 " +
							" AND ART_FAM = ? "+ 
							"order by ART_DCR";
					params.add(search);
				} else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
					SqlConnectionClass.sqlquery = "SELECT ART_REF,ROUND(ART_VEN,2) AS ART_VEN, " +
							" ROUND(ART_VEN,2) AS ART_SIVA, " +
							"ART_DCR,ART_FAM, " +
							" ART_QNT,FAM_DCR " +
							"FROM art,fam " +
							"WHERE ART_FAM=FAM_COD and art_sit<2 " +
							" AND ART_FAM = ? "+ 
							"order by ART_DCR";
					params.add(search);
				}else if(LoginActivity.dbconnector.startsWith("sage")) {
					SqlConnectionClass.sqlquery ="select Item.ItemID AS ART_REF, "+
							" Round(ItemSellingPrices.TaxIncludedPrice,2) AS ART_VEN, "+
							"ROUND(ItemSellingPrices.UnitPrice,3) AS ART_SIVA, "+
							"ItemNames.Description AS ART_DCR,"+
							"Item.FamilyID AS ART_FAM,"+
							"Item.AvailableQty AS ART_QNT,"+
							"Family.FullPath AS FAM_DCR," +
							"Barcode AS ART_CBA "+
							" from Item with (noLock) "+
							"INNER JOIN  ItemSellingPrices with (noLock) ON Item.ItemID = ItemSellingPrices.ItemID AND ItemSellingPrices.SizeID=0 AND ItemSellingPrices.PriceLineID='1' "+
							" INNER JOIN  Family  with (noLock) ON Item.FamilyID = Family.FamilyID "+
							" INNER JOIN \tItemNames with (noLock) ON Item.ItemID = ItemNames.ItemID "+
							" where Item.FamilyID LIKE ? "+ 
							" order by ItemNames.Description";
					params.add(search);
				}else if(LoginActivity.dbconnector.startsWith("phc")) {
					// Same price rule as the name search: with the flag at 1, an epv of 12.3 and
					// taxa 23 give ART_VEN 12.300 and ART_SIVA 10.000. An empty familia is
					// reported as family '0' named 'SEM FAMILIA'.
					SqlConnectionClass.sqlquery = "select st.ref AS ART_REF, "+
							" CASE WHEN iva"+LoginActivity.dbprice+"incl=1 THEN CAST(Round(st.epv"+LoginActivity.dbprice+",3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv"+LoginActivity.dbprice+"*(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) END AS ART_VEN,"+ 
							" \tCASE WHEN iva"+LoginActivity.dbprice+"incl=1 THEN CAST(Round(st.epv"+LoginActivity.dbprice+"/(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv"+LoginActivity.dbprice+",3) AS DECIMAL(15,3)) END AS ART_SIVA, "+
							" st.design AS ART_DCR,"+
							" \tCASE WHEN st.familia='' THEN '0' ELSE st.familia END AS ART_FAM, "+
							" CASE WHEN st.faminome='' THEN 'SEM FAMILIA' ELSE st.faminome END AS FAM_DCR, "+
							" CAST(ROUND(st.stock,2) AS DECIMAL(15,2)) AS ART_QNT,st.codigo AS ART_CBA "+ 
							" from \tst inner join taxasiva on st.tabiva=taxasiva.codigo where st.familia LIKE ? "+ 
							" order by st.design";
					params.add(search);
				}				

				Log.e("Query", SqlConnectionClass.sqlquery);

				ps = con.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					// artcod and pidart both carry ART_REF.
					map.put("artcod", rs.getString("ART_REF"));
					map.put("pidart", rs.getString("ART_REF"));
					map.put("artdcr", rs.getString("ART_DCR"));
					// The price goes through a float, which holds about seven significant digits,
					// and df then gives two decimals: 1234.5 becomes "1,234.50" with English
					// number symbols. A null price throws, and the catch returns the rows built so
					// far.
					map.put("artven", df.format(Float.parseFloat(rs.getString("ART_VEN"))));
					map.put("artqnt",rs.getString("ART_QNT"));
					map.put("artsiva", df.format(Float.parseFloat(rs.getString("ART_SIVA"))));
					// decodeFile returns null when the file is missing or cannot be decoded, so
					// ART_FOTO may be null. A reference "A01 " looks for comfotos/A01.jpg on
					// external storage.
					map.put("ART_FOTO",BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/comfotos/"+(rs.getString("ART_REF")).trim()+".jpg"));	

					list.add(map);			

				}

				//Closing connection

				rs.close();
				ps.close();
				con.close();
				statusMessage = "Dados Atualizados";
			}
		} catch (Exception ex) {

			statusMessage = "Não foram devolvidos resultados";

		}

		return list;
	}

	/**
	 * Searches articles by description, reference or barcode. The row keys are the same as in
	 * getAllArtigosFamList.
	 */
	public ArrayList<HashMap<String, Object>> getAllArtigosFamListbyname(String searchartigos) {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		try {

			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
			} else {

				// Search values bound to the query placeholders, in order
				List<String> params = new ArrayList<String>();

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
					SqlConnectionClass.sqlquery = "select a.ART_REF,ROUND(a.ART_VEN,2) AS ART_VEN,ROUND(ART_VEN,2) AS ART_SIVA,a.ART_DCR,a.ART_FAM,a.ART_QNT,a.FAM_DCR,b.ART_CBA "+ 
							"from"+ 
							"(SELECT art.ART_REF,ROUND(ART_VEN,2) AS ART_VEN,ART_DCR,ART_FAM,ART_QNT,FAM_DCR " +
							"FROM art,fam " +
							"where ART_FAM=FAM_COD " +
							"AND (ART_DCR LIKE ? " +
							"OR art.ART_REF LIKE ? " +
							"OR ART_CBP LIKE ?)) as a "+
							"left join "+ 
							"(select art_cba,art_ref from cba where art_cba=?)  as b "+ 
							"on a.art_ref=b.art_ref "+ 
							"order by ART_DCR";
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
				} else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
					SqlConnectionClass.sqlquery = "select a.ART_REF,a.ART_VEN,a.ART_SIVA,a.ART_DCR,a.ART_FAM,a.ART_QNT,a.FAM_DCR,b.ART_CBA "+ 
							"from"+ 
							"(SELECT art.ART_REF,ROUND(ART_VEN,2) AS ART_VEN,ROUND(ART_VEN,2) AS ART_SIVA,ART_DCR,ART_FAM,ART_QNT,FAM_DCR " +
							"FROM art,fam " +
							"where ART_FAM=FAM_COD " +
							"AND (ART_DCR LIKE  ? " +
							"OR art.ART_REF LIKE ? " +
							"OR ART_CBP LIKE ?)) as a "+
							"left join "+ 
							"(select art_cba,art_ref from cba where art_cba= ?)  as b "+ 
							"on a.art_ref=b.art_ref "+ 
							"order by ART_DCR";
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
				}else if(LoginActivity.dbconnector.startsWith("sage")) {
					SqlConnectionClass.sqlquery ="select Item.ItemID AS ART_REF,"+
							"Round(ItemSellingPrices.TaxIncludedPrice,2) AS ART_VEN, "+
							"ROUND(ItemSellingPrices.UnitPrice,3) AS ART_SIVA,"+
							"ItemNames.Description AS ART_DCR,"+
							"Item.FamilyID AS ART_FAM,"+
							"Item.AvailableQty AS ART_QNT,"+
							"Family.FullPath AS FAM_DCR," +
							"Barcode AS ART_CBA "+
							" from"+
							"\tItem with (noLock) INNER JOIN "+
							" ItemSellingPrices with (noLock) ON Item.ItemID = ItemSellingPrices.ItemID AND ItemSellingPrices.SizeID=0 "+
							"AND ItemSellingPrices.PriceLineID='1' "+
							" INNER JOIN Family  with (noLock) ON Item.FamilyID = Family.FamilyID "+
							" INNER JOIN "+ 
							"ItemNames with (noLock) ON Item.ItemID = ItemNames.ItemID "+
							"\twhere (ItemNames.Description LIKE  ? or Item.Barcode = Substring( ?,1,7) or Item.Barcode LIKE  ? or Item.ItemID LIKE  ? or Item.ItemID=(Select ItemID as ART_REF3 from POSIdentity where PosItemID=?)) "+ 
							" order by ItemNames.Description";
					// The five values follow the five placeholders in order. They are the
					// description with wildcards, the bare text cut to seven characters by
					// Substring, the bare text for Barcode LIKE, the reference with wildcards, and
					// the bare text for PosItemID. Without % the bare LIKE tests only match the
					// exact text.
					params.add("%"+searchartigos+"%");
					params.add(searchartigos);
					params.add(searchartigos);
					params.add("%"+searchartigos+"%");
					params.add(searchartigos);
				}else if(LoginActivity.dbconnector.startsWith("phc")) {
					// PHC prices: dbprice is spliced into the column names to pick one epv price
					// and its iva...incl flag. When the flag is 1 the stored price already
					// includes tax, so ART_SIVA divides the tax out. Otherwise ART_VEN adds it.
					// With epv 10, taxa 23 and the flag 0, ART_VEN is 12.300 and ART_SIVA is
					// 10.000.
					SqlConnectionClass.sqlquery ="select st.ref AS ART_REF, "+
							" CASE WHEN iva"+LoginActivity.dbprice+"incl=1 THEN CAST(Round(st.epv"+LoginActivity.dbprice+",3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv"+LoginActivity.dbprice+"*(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) END AS ART_VEN,"+ 
							" \tCASE WHEN iva"+LoginActivity.dbprice+"incl=1 THEN CAST(Round(st.epv"+LoginActivity.dbprice+"/(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv"+LoginActivity.dbprice+",3) AS DECIMAL(15,3)) END AS ART_SIVA, "+
							" st.design AS ART_DCR,"+
							" \tCASE WHEN st.familia='' THEN '0' ELSE st.familia END AS ART_FAM, "+
							" CASE WHEN st.faminome='' THEN 'SEM FAMILIA' ELSE st.faminome END AS FAM_DCR,"+
							" \tCAST(ROUND(st.stock,2) AS DECIMAL(15,2)) AS ART_QNT,"+
							" \tst.codigo AS ART_CBA "+ 
							"from "+
							"\tst where (st.ref LIKE  ? or st.codigo LIKE  ? or st.design LIKE  ?) "+ 
							" order by st.design";
					// PHC binds three values: st.ref and st.design get wildcards, but st.codigo
					// gets the bare text, so a code must be typed in full.
					params.add("%"+searchartigos+"%");
					params.add(searchartigos);
					params.add("%"+searchartigos+"%");
				}

				Log.e("Query", SqlConnectionClass.sqlquery);

				ps = con.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("artcod", rs.getString("ART_REF"));
					map.put("pidart", rs.getString("ART_REF"));
					map.put("artdcr", rs.getString("ART_DCR"));
					// As in the family list, a null price or a null ART_REF throws and ends the
					// loop, and the rows already added are still returned.
					map.put("artven", df.format(Float.parseFloat(rs.getString("ART_VEN"))));
					map.put("artqnt",rs.getString("ART_QNT"));
					map.put("artpenfor", "");
					map.put("artsiva", df.format(Float.parseFloat(rs.getString("ART_SIVA"))));
					map.put("ART_FOTO",BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/comfotos/"+(rs.getString("ART_REF")).trim()+".jpg"));

					list.add(map);			

				}
				//Closing connection
				rs.close();
				ps.close();
				con.close();
				statusMessage = "Dados Atualizados";
			}
		} catch (Exception ex) {
			statusMessage = "Não foram devolvidos resultados";
		}
		return list;
	}

    public ArrayList<HashMap<String, String>> getStocksLoja(String artigo) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();

        try {
            if (con == null) { statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "select ART_REF,ART_QNT,CONCAT(CAST(ART_LOJ AS CHAR)) AS LOJAID,CONCAT(CAST(ART_LOJ AS CHAR),' - ',SUBSTR(loj.LOJ_DCR,1,20)) AS  ART_LOJ from exs,loj WHERE ART_LOJ=LOJ_COD AND ART_REF = ? order by ART_LOJ";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "select ART_REF,ROUND(ART_QNT,1) AS ART_QNT,SUBSTRING(CAST(ART_LOJ AS CHAR),1,2) AS LOJAID,SUBSTRING(CAST(ART_LOJ AS CHAR),1,2)+' - '+SUBSTRING(loj.LOJ_DCR,1,20) AS  ART_LOJ from exs,loj WHERE ART_LOJ=LOJ_COD AND ART_REF = ? order by ART_LOJ DESC";
                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "select Stock.ItemID AS ART_REF,Stock.WarehouseID AS LOJAID,ROUND(Sum(AvailableQty),1) AS ART_QNT,SUBSTRING(CAST(Stock.WareHouseID AS CHAR),1,2)+' - '+SUBSTRING(Warehouse.Description,1,20) AS  ART_LOJ from Stock,Warehouse WHERE Stock.WareHouseID=WareHouse.WareHouseID AND Stock.ItemID = ? GROUP BY Stock.ItemID,Stock.WarehouseID,Warehouse.Description order by Stock.WareHouseID";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "select ref AS ART_REF,SUBSTRING(CAST(armazem AS CHAR),1,3) as LOJAID,CAST(ROUND(Sum(stock),1) AS DECIMAL(10,2)) AS ART_QNT,SUBSTRING(CAST(armazem AS CHAR),1,3)+' - '+SUBSTRING(nome,1,20) AS  ART_LOJ from sa,sz where sa.armazem=sz.no AND ref = ? GROUP BY ref,armazem,nome order by armazem";
                }

                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);
                ps.setString(1, artigo);

                rs = ps.executeQuery();

                while (rs.next()) {
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("pid", rs.getString("LOJAID"));
                    map.put("loja", rs.getString("ART_LOJ"));
                    map.put("qnt", rs.getString("ART_QNT"));

                    contactList.add(map);
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception e) { statusMessage = "Não foram devolvidos resultados"; }

        return contactList;
    }

    public String InsereLinhasMovSQL(String docid,String referencia,String serie,String lote,String validade,String origem,String destino,String quantidade,String tipomov,String operador,String doc) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { statusMessage = "Erro ao ligar ao SQL server";}

            else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date today = new Date();
                String pickingTime = df.format(today);
                DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                Date today1 = new Date();
                String pickingTimeid = df1.format(today1);
                ArrayList<Object> params = new ArrayList<Object>();

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    if (doc.toString().trim().startsWith("0")) {
                        connectionClass.sqlquery = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60); "
                                + " SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE ART_REF='"
                                + referencia + "' OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA='"
                                + referencia + "'); "
                                + " IF (@artigo is null) begin "
                                + " set @artigo = '" + referencia + "' " + " end; "
                                + "if (@descricao is null) begin "
                                + " set @descricao = 'ARTIGO INEXISTENTE' " + " end; "
                                + " INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) "
                                + " VALUES(@artigo,@descricao,'" + lote + "','" + validade + "','" + origem
                                + "','" + destino + "','" + quantidade + "','" + tipomov + "',9,'" + operador
                                + "','" + pickingTime + "',newid()); " + " SET @artigo='*'; SET @descricao='*'; ";
                    } else {
                        String nlinha = String.format("%6s", doc);
                        connectionClass.sqlquery = "DECLARE @artigo CHAR(15) ; DECLARE @descricao CHAR(60); "
                                + " SELECT @artigo= ART_REF, @descricao= ART_DCR FROM ART WHERE ART_REF='"
                                + referencia + "' OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA='"
                                + referencia + "'); "
                                + " IF (@artigo is null) begin "
                                + " set @artigo = '" + referencia + "' " + " end; "
                                + "if (@descricao is null) begin "
                                + " set @descricao = 'ARTIGO INEXISTENTE' " + " end; "
                                + " INSERT INTO ficpdt(LIN_DCR,LIN_FUN,LIN_DAD,LIN_QNT, ART_REF, LIN_TAL, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO, LIN_LIN) "
                                + "\tVALUES(@descricao,'"
                                + LoginActivity.dbvendedor.trim()
                                + "','"
                                + doc
                                + "','"
                                + quantidade
                                + "', @artigo,'"
                                + referencia
                                + "','"
                                + lote
                                + "', '"
                                + quantidade
                                + "', '"
                                + pickingTimeid
                                + "', '"
                                + pickingTimeid
                                + "', '"
                                + doc
                                + "', '"
                                + nlinha
                                + "'+SUBSTRING(CAST((select COALESCE(max(lin_lin)+1,1) from ficpdt where lin_num='1') AS CHAR),1,4), '9', (select COALESCE(max(lin_lin)+1,1) from ficpdt where lin_num='"
                                + doc
                                + "')); "
                                + " INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) "
                                + " VALUES(@artigo,@descricao,'" + lote + "','" + validade + "','" + origem
                                + "','" + destino + "','" + quantidade + "','" + tipomov + "',9,'" + operador
                                + "','" + pickingTime + "',newid()); " + " SET @artigo='*'; SET @descricao='*'; ";
                    }

                    // the stored procedure call replaces the query built above
                    connectionClass.sqlquery = "if (select count(*) as conta from armazem where CHAVE in (?))=0" + "\n" +
                                               "SELECT 1 as valor"+"\n" +
                                               "else if (select count(*) as conta from armazem where CHAVE in (?))=0"+"\n"+
                                               "SELECT 2 as valor"+"\n" +
                                               "else if (select count(*) as conta from armazemstk where local = ? and Quantidade<? )=0"+"\n"+
                                               "SELECT 3 as valor"+"\n" +
                                               "else"+"\n"+
                                               "begin"+"\n"+
                                               "exec loja_pda_movimenta ?,?,?,?,?,?,0,?,"+LoginActivity.lojatrab +",?,?" +
                                               "select 0 as valor" + "\n" +
                                               "end";
                    // the quantity was written as a number: it is bound as one
                    java.math.BigDecimal qnt = new java.math.BigDecimal(quantidade.trim());
                    params.addAll(Arrays.asList(origem, destino, origem, qnt, docid, serie, lote, validade, origem, destino, qnt, doc, referencia));

                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }
                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, params.get(i));
                }

                rs = ps.executeQuery();

                while (rs.next()) {
                       statusMessage = rs.getString("valor");
                }
                rs.close();
                ps.close();
                con.close();
            }
        } catch (Exception e) { System.out.println(e); statusMessage = "Erro ao inserir dados no ERP";}
        return statusMessage;
    }

    public String InsereLinhasMovSQL2(String docid,String referencia,String serie,String lote,String validade,String origem,String destino,String quantidade,String tipomov,String operador,String doc) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { statusMessage = "Erro ao ligar ao SQL server";}

            else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date today = new Date();
                String pickingTime = df.format(today);
                DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                Date today1 = new Date();
                String pickingTimeid = df1.format(today1);
                ArrayList<String> params = new ArrayList<String>();

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "exec loja_pda_armazem ?,?,?,?,?,?,?,?,?,?,?";
                    params.addAll(Arrays.asList(docid, referencia, serie, lote, validade, origem, destino, quantidade, tipomov, operador, doc));
                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }
                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                ps.executeUpdate();

                ps.close();
                con.close();
                statusMessage = "OK";
            }
        } catch (Exception e) { System.out.println(e); statusMessage = "Não foram devolvidos resultados";}
        return statusMessage;
    }

    public String InsereLinhasPickingSQL(String identificador,String referencia,String quantidade,String codbar,String caixadestino,String lote,String validade,String custo,String referenciacaixa,String quantidadecaixa,String caixa) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { statusMessage = "Erro ao ligar ao SQL server";}
            else {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date today = new Date();
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                String pickingTime = df.format(today);
                String cbareltarnativo="";
                if (ArmazemPickingActivity.piksede.startsWith("1")) {
                    cbareltarnativo="0";
                } else {
                    cbareltarnativo=LoginActivity.loja.trim();
                }
                String ident = identificador.replace(".","").replace(",","");
                ArrayList<String> params = new ArrayList<String>();

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "INSERT INTO ficpdt(LIN_VAL,LIN_DCR,LIN_FUN,LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO, LIN_LIN) \tSELECT ?,(select art.art_dcr from art where art.art_ref=? limit 1) ,'"+ LoginActivity.dbvendedor.trim()+ "',?,?, ?,?, ?, '"+pickingTime+ "', '"+pickingTime+ "', ?, COALESCE(max(lin_chv)+1,1), '9',COALESCE(max(lin_lin)+1,1) from ficpdt ";
                    params.addAll(Arrays.asList(validade, referencia, ident, quantidade, referencia, lote, quantidade, ident));
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "INSERT INTO ficpdt(LIN_CST,LIN_VAL,LIN_DCR,LIN_FUN,LIN_DAD,LIN_QNT, ART_REF, LIN_REQ, LIN_QN2, LIN_DAT, LIN_DMO, LIN_NUM, LIN_CHV, ESTADO, LIN_LIN, LIN_LOJ, LIN_ALT,LIN_LOT) " +
                            "VALUES(?,?,(select top 1 substring(art.art_dcr,1,59) from art left join cba on  art.art_ref=cba.art_ref where art.art_ref=? or cba.art_cba=?) " +
                            ",'" + LoginActivity.dbvendedor.trim()+ "',?,?, ?,?" +
                            ", ?, '"+pickingTime+ "', '"+pickingTime+ "', ?" +
                            ", (select COALESCE(max(lin_chv)+1,1) from ficpdt), '9'," +
                            "(select COALESCE(max(lin_lin)+1,1) from ficpdt where lin_num=?),'"+cbareltarnativo+"',0,? )";
                    params.addAll(Arrays.asList(custo, validade, referencia, referencia, ident, quantidade, referencia, referencia, quantidade, ident, ident, lote));

                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                  if (ArmazemPickingActivity.codarm.trim().length()!=0) {
                      connectionClass.sqlquery = "INSERT INTO Mega_Picking ([Imei],[PickingID],[Tipo],[Data],[Armazem],[Armazem2],[Caixa],[Referencia],[Descricao],[Cor],[Tam],[Lote],[CBarras],[Quantidade],[Stock],[Diferenca],[Processado],[DataProcessado],[Utilizador],[Dtalt],[QuantidadeCxa],[Validade]) VALUES "
                              + "('" + LoginActivity.meuimei + "',?,?,CAST(getdate() as DATE),?,?,?,?,'','','',?,?,?,0,0,0,'1900-01-01','" + LoginActivity.dbvendedor + "',getdate(),?,?)";
                      params.addAll(Arrays.asList(ArmazemPickingActivity.identificador, ArmazemPickingActivity.newdir, ArmazemPickingActivity.codarm, ArmazemPickingActivity.codarmdestino, caixa, referenciacaixa, lote, referencia, quantidade, quantidadecaixa, validade));
                  } else {
                      connectionClass.sqlquery = "XXX";
                  }
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }

                ps = con.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                ps.executeUpdate();

                ps.close();
                con.close();
                statusMessage = "OK";
                MainScreenActivity.success = 1;
            }
        } catch (Exception e) { System.out.println(e); statusMessage = "Erro ao inserir os dados na Base de dados"; MainScreenActivity.success = 0;}

        return statusMessage;
    }

    public String AlteraPVPSQL(String artigo,String pvpvenda) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { statusMessage = "Erro ao ligar ao SQL server";
            } else {

                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date today = new Date();
                String pickingTime = df.format(today);
                ArrayList<String> params = new ArrayList<String>();

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "UPDATE art SET art_ven=?,estado=9,dtalt='" + pickingTime+ "' WHERE art_ref=?; "+
                                               " UPDATE prc SET prc_prc=?,estado=9 WHERE art_ref=? and prc_loj=0 and prc_lin=0;";
                    params.addAll(Arrays.asList(pvpvenda, artigo, pvpvenda, artigo));
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "UPDATE art SET ART_VEN=?,estado=9,dtalt='" + pickingTime+ "' WHERE art_ref=?; "+
                                               " UPDATE prc SET prc_prc=?,estado=9 WHERE art_ref=? and prc_loj=0 and prc_lin=0; ";
                    params.addAll(Arrays.asList(pvpvenda, artigo, pvpvenda, artigo));
                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "update Item set Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where ItemID=?; "
                                            +"update ItemSellingprices set dtalt=cast(getdate() as date),hralt=CAST(CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)),TAXINCLUDEDPRICE=?,UnitPrice=(select ?/(1+(taxrate/100)) from  TaxTable,taxablegrouprules,Item where Item.ItemID=? and taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' and item.TaxableGroupID=TaxableGroupRules.TaxableGroupID) where ItemID=? and PriceLineID='"+LoginActivity.dbprice+"' and SizeID=0";
                    params.addAll(Arrays.asList(artigo, pvpvenda, pvpvenda, artigo, artigo));
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }
                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                ps.executeUpdate();
                ps.close();
                con.close();
                statusMessage = "OK";
            }
        } catch (Exception e) { System.out.println(e); statusMessage = "Não foram devolvidos resultados";}
        return statusMessage;
    }

    public String AlteraDataLote(String artigo,String lotes,String data) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) { statusMessage = "Erro ao ligar ao SQL server";
            } else {

                if ((LoginActivity.dbconnector).startsWith("3bc.pt") || (LoginActivity.dbconnector).startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
                    connectionClass.sqlquery = "XXX";
                } else if ((LoginActivity.dbconnector).startsWith("sage")) {
                    connectionClass.sqlquery = "UPDATE StockProperty SET ExpirationDate='"+data+"' , Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) "
                            + "where itemid='"+artigo+"' and PropertyValue1='"+lotes+"'; "
                            + "\nUPDATE TransactionPropDetails SET ExpirationDate='"+data+"' where itemid='"+artigo+"' and PropertyValue1='"+lotes+"';";
                } else if ((LoginActivity.dbconnector).startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                }

                Log.e("Query", connectionClass.sqlquery);
                ps = con.prepareStatement(connectionClass.sqlquery);
                ps.executeUpdate();
                ps.close();
                con.close();
                statusMessage = "OK";
            }
        } catch (Exception e) { System.out.println(e); statusMessage = "Não foram devolvidos resultados";}
        return statusMessage;
    }

// Methods that build and run SQL update and insert statements for the article, stock,
// location, GPS and production records of the configured back office.

	/**
	 * Returns "OK", the connection error message, or the failure message. The back office is
	 * chosen by the prefix of LoginActivity.dbconnector.
	 */
	public String AlteraLocalArmSQL(String ref, String colorId, String sizeId,
			String location, String extra, String mode) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				statusMessage = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{
				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// dtalt comes from the device clock and is written as a literal. The sage and phc
				// statements take their dates from the server's getdate() instead.
				Date date = new Date();
				String dtalt = sdf.format(date);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bc.pt")
						|| (LoginActivity.dbconnector).startsWith("3bcmysql")) {
					SqlConnectionClass.sqlquery = "UPDATE art SET art_loc=?,estado=9,dtalt='" + dtalt
							+ "' WHERE art_ref=?;";
					params.add(location);
					params.add(ref);
				} else {
					if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "UPDATE art SET ART_LOC=?,estado=9,dtalt='"
								+ dtalt
								+ "' WHERE art_ref=?;";
						params.add(location);
						params.add(ref);
					}
					if ((LoginActivity.dbconnector).startsWith("sage")) {

						// With cortam "S", the location is kept per stock row. Otherwise it is
						// kept once on the item.
						if ((LoginActivity.cortam).startsWith("S")) {
							// Mode "1" sets the item's location. Mode "2" sets it for every size
							// of the colour in the current store. Any other mode sets one colour
							// and size.
							if (mode.equals("1")) {
								// HrAlt stores the time of day as a fraction of a day. The
								// time-only datetime cast to decimal gives, for example, 12:00:00
								// as 0.5 and 18:00:00 as 0.75.
								SqlConnectionClass.sqlquery = "update Item set binlocation=?"
										+ ",Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where ItemID=?"
										+ "; ";
								params.add(location);
								params.add(ref);
							} else if (mode.equals("2")) {
								SqlConnectionClass.sqlquery = "update Stock set dtalt=cast(getdate() as date),hralt=CAST(CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)),BinLocation=?"
										+ " where WarehouseID=?"
										+ " and Stock.ItemID=?"
										+ " and Stock.ColorID=?"
										+ " ";
								params.add(location);
								// WarehouseID is the logged-in store, bound as text.
								params.add(String.valueOf(LoginActivity.loja));
								params.add(ref);
								params.add(colorId);
							} else {
								SqlConnectionClass.sqlquery = "update Stock set dtalt=cast(getdate() as date),hralt=CAST(CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)),BinLocation=?"
										+ " where WarehouseID=?"
										+ " and Stock.ItemID=?"
										+ " and Stock.ColorID=?"
										+ " and Stock.SizeID=? ";
								params.add(location);
								params.add(String.valueOf(LoginActivity.loja));
								params.add(ref);
								params.add(colorId);
								params.add(sizeId);
							}
						} else {
							SqlConnectionClass.sqlquery = "update Item set binlocation=?"
									+ ",Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where ItemID=?"
									+ "; ";
							params.add(location);
							params.add(ref);
						}

					}
					if ((LoginActivity.dbconnector).startsWith("phc")) {
						SqlConnectionClass.sqlquery = "XXX";
					}
				}
				// The logged text shows the "?" placeholders, not the bound values.
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				// JDBC indexes start at 1. Every value is bound as a string, and the server
				// converts it to the column's type.
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}
				// The whole text, with several statements where present, goes to the server in one
				// call.
				ps.executeUpdate();
				ps.close();
				conn.close();
				statusMessage = "OK";

			}
		} catch (Exception e) {
			// Any failure while preparing, binding or running ends here and returns the message
			// instead of throwing.
			System.out.println(e);
			statusMessage = "Não foram devolvidos resultados";
		}

		return statusMessage; // Return the message
	}

	/**
	 * Only 3bcsql is written. An empty minStock leaves the minimum stock untouched.
	 */
	public String AlteraUnidadesSQL(String ref, String description, String unit,
			String ebi, String emb, String rep, String height,
			String weight, String minStock) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				statusMessage = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{

				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bcsql")) {

					// sqlquery is a static field shared by every call. It is reset here because
					// the art update below is appended to it.
					SqlConnectionClass.sqlquery = "";
					// minimum stock: through STOCK_MIN when the head office server is linked, else directly
					if (minStock.length() > 0) {
						// The key is the ref right-padded to 15 characters, then 'S/LOTE' padded
						// to 15, then the store number right-aligned in 2 characters. For example,
						// ref "A12" and store 1 give "A12" followed by 12 spaces, then "S/LOTE"
						// plus 9 spaces, then " 1". With a ref over 15 characters, SPACE gets a
						// negative count and yields NULL, so no row matches.
						SqlConnectionClass.sqlquery = " if exists(select * from sys.servers where name = N'server_sede') \n EXEC STOCK_MIN ?,"
								+ "?,?"
								+ "\n else\n "
								+ "UPDATE EXS set art_min=?"
								+ ",estado=9,DtAlt=getdate() where exs_chv=rtrim(?"
								+ ") + space(15 - len(?"
								+ "))+'S/LOTE         '+str(?,2);";
						// The order is ref, store and minimum for STOCK_MIN, then the minimum,
						// ref, ref and store for the fallback UPDATE.
						params.add(ref);
						params.add(String.valueOf(LoginActivity.lojatrab));
						params.add(minStock);
						params.add(minStock);
						params.add(ref);
						params.add(ref);
						params.add(String.valueOf(LoginActivity.lojatrab));
					}

					// These placeholders continue after any minimum-stock ones, so the art values
					// are always bound last.
					SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery
							+ " UPDATE art SET ART_DCR=?"
							+ ",ART_UNM=?,ART_EBI=?"
							+ ",ART_EMB=?,ART_REP=?"
							+ ",ART_ALT=?,ART_PSO=?"
							+ ",estado=9,dtalt='" + dtalt
							+ "' WHERE art_ref=?;"; // Create a sql query
					params.add(description);
					params.add(unit);
					params.add(ebi);
					params.add(emb);
					params.add(rep);
					params.add(height);
					params.add(weight);
					params.add(ref);

				} else {
					SqlConnectionClass.sqlquery = "XXX";
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}
				ps.executeUpdate();
				ps.close();
				conn.close();
				statusMessage = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			statusMessage = "Não foram devolvidos resultados";
		}

		return statusMessage; // Return the message
	}

	public String AtualizaGPSSQL(String latitude, String longitude, String stamp) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				statusMessage = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// getting current date
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date date1 = new Date();
				String dataatual = sdf1.format(date1);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bc.pt")
						|| (LoginActivity.dbconnector).startsWith("3bcmysql")) {
					SqlConnectionClass.sqlquery = "xxx";
				} else {
					if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "xxx";
					}
					if ((LoginActivity.dbconnector).startsWith("sage")) {
						SqlConnectionClass.sqlquery = "xxx";
					}

					if ((LoginActivity.dbconnector).startsWith("phc")) {

						// The row is found by its szadrsstamp. Latitude and longitude are bound as
						// text.
						SqlConnectionClass.sqlquery = "update szadrs set latitude=?"
								+ ",longitude=?"
								+ " where szadrs.szadrsstamp=?";
						params.add(latitude);
						params.add(longitude);
						params.add(stamp);
					}

					if ((LoginActivity.dbconnector).startsWith("eticadata")) {

						SqlConnectionClass.sqlquery = "xxx";
					}

				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}
				ps.executeUpdate();
				ps.close();
				conn.close();
				statusMessage = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			statusMessage = "Não foram devolvidos resultados";
		}

		return statusMessage; // Return the message
	}

	public String AlteraArtigoSQL(String ref, String barcode, String local,
			String pvp, String descricao) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				statusMessage = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{
				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// getting current date
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				Date date1 = new Date();
				// Item and Itemnames take only the date in Dtalt; the time goes in HrAlt.
				String dtalt1 = sdf1.format(date1);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bc.pt")
						|| (LoginActivity.dbconnector).startsWith("3bcmysql")) {
					// This back office gets description and barcode only. The location is written
					// for 3bcsql.
					SqlConnectionClass.sqlquery = "UPDATE art SET art_dcr=?"
							+ ",ART_CBP=?,estado=9,dtalt='"
							+ dtalt + "' WHERE art_ref=?"; // Create a sql query
					params.add(descricao);
					params.add(barcode);
					params.add(ref);
				} else {

					if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "UPDATE art SET art_dcr=?"
								+ ",ART_CBP=?"
								+ ",art_loc=?"
								+ ",estado=9,dtalt='"
								+ dtalt
								+ "' WHERE art_ref=?"; // Create a sql query
						params.add(descricao);
						params.add(barcode);
						params.add(local);
						params.add(ref);
					}

					if ((LoginActivity.dbconnector).startsWith("sage")) {

						// price with tax (preco1) and unit price without tax (przvenda): the one not
						// typed in is derived from the item's VAT rate
						String preco1 = "?";
						String przvenda = "?";
						String[] precoParams;
						// With "S", pvp is taken as tax-included and the unit price is derived
						// from it. At a 23 rate, 12.30 gives 12.30/1.23 = 10.00. Otherwise pvp is
						// the unit price and 10.00 gives 12.30 tax-included.
						if ((LoginActivity.ivaempresa).startsWith("S")) {
							przvenda = "(select ?/(1+(taxrate/100))"
									+ " from  TaxTable,taxablegrouprules,Item where Item.ItemID=?"
									+ " and "
									+ "taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' "
									+ "and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' and "
									+ "item.TaxableGroupID=TaxableGroupRules.TaxableGroupID)";
							// The order must follow the placeholders: the tax-included price is
							// the bare "?" (pvp), then the subquery's "?" (pvp) and ItemID (ref).
							precoParams = new String[] { pvp, pvp, ref };
						} else {
							preco1 = "(select ?*(1+(taxrate/100))"
									+ " from  TaxTable,taxablegrouprules,Item where Item.ItemID=?"
									+ " and "
									+ "taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' "
									+ "and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' and "
									+ "item.TaxableGroupID=TaxableGroupRules.TaxableGroupID)";
							// Here the subquery comes first, so the order is pvp, ref, then pvp
							// for the bare UnitPrice "?".
							precoParams = new String[] { pvp, ref, pvp };
						}

						// There are three statements in one call: item barcode and location, the
						// PTG names (description bound twice), and the selling price. Only the
						// price row with SizeID 0 on the PriceLineID from dbprice is changed.
						SqlConnectionClass.sqlquery = "update Item set Barcode=?"
								+ ",BinLocation=?"
								+ ",Dtalt='"
								+ dtalt1
								+ "',"
								+ "HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where ItemID=?"
								+ ";  update Itemnames set ShortDescription=?"
								+ ",Description=?"
								+ ",Dtalt='"
								+ dtalt1
								+ "',"
								+ "HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where LanguageID='PTG' and ItemID=?"
								+ ";  update ItemSellingprices set dtalt=cast(getdate() as date),hralt=CAST(CAST"
								+ "(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)),TAXINCLUDEDPRICE="
								+ preco1
								+ ",UnitPrice="
								+ przvenda
								+ " where ItemID=?"
								+ " and PriceLineID=?"
								+ " and SizeID=0";
						params.add(barcode);
						params.add(local);
						params.add(ref);
						params.add(descricao);
						params.add(descricao);
						params.add(ref);
						for (String precoParam : precoParams) {
							params.add(precoParam);
						}
						params.add(ref);
						params.add(String.valueOf(LoginActivity.dbprice));
					}

					if ((LoginActivity.dbconnector).startsWith("phc")) {
						// Only the barcode and change date are written for phc. The other
						// arguments are not used.
						SqlConnectionClass.sqlquery = "update st set codigo=?"
								+ ",usrdata=cast(getdate() as date),usrhora=cast(getdate() as time) where ref=?";
						params.add(barcode);
						params.add(ref);
					}

					if ((LoginActivity.dbconnector).startsWith("eticadata")) {
						SqlConnectionClass.sqlquery = "update Tbl_Gce_Artigos set strDescricao=?"
								+ ",strCodBarras=?"
								+ ",strPosicao=?"
								+ ",CA_DtAlt=getdate() where strCodigo=?";
						params.add(descricao);
						params.add(barcode);
						params.add(local);
						params.add(ref);
					}
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}
				ps.executeUpdate();
				ps.close();
				conn.close();
				statusMessage = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			statusMessage = "Não foram devolvidos resultados";
		}

		return statusMessage; // Return the message
	}

	public String InsereCbaSQL(String val_ref, String val_cod,
			String val_qpe, String val_ven) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				statusMessage = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{
				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bc.pt")
						|| (LoginActivity.dbconnector).startsWith("3bcmysql")) {
					// There is no prior DELETE here, unlike the 3bcsql branch.
					SqlConnectionClass.sqlquery = "INSERT INTO cba (ART_CBA,ART_REF,ART_QPE,CBA_VEN,ESTADO,DTALT) values(?"
							+ ",?"
							+ ",?"
							+ ",?,'9','" + dtalt + "')";
					params.add(val_cod);
					params.add(val_ref);
					params.add(val_qpe);
					params.add(val_ven);
				} else {
					if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
						// The barcode's rows are deleted before the insert, so repeating a call
						// leaves one row linking val_cod to val_ref.
						SqlConnectionClass.sqlquery = "DELETE FROM CBA where ART_CBA=?"
								+ "; INSERT INTO cba (ART_CBA,ART_REF,ART_QPE,CBA_VEN,ESTADO,CBA_FAC,CBA_DCR,CBA_DPDA,DTALT,LOJA) values(?"
								+ ",?"
								+ ",?"
								+ ",?"
								+ ",9,0,'',0,'"
								+ dtalt
								+ "',0) ";
						params.add(val_cod);
						params.add(val_cod);
						params.add(val_ref);
						params.add(val_qpe);
						params.add(val_ven);
					}

					if ((LoginActivity.dbconnector).startsWith("sage")) {
						// val_cod is both the deleted key and the inserted POSItemID. Colour and
						// size are fixed at 0.
						SqlConnectionClass.sqlquery = "DELETE FROM POSIdentity where POSItemID=?"
								+ " ;INSERT INTO POSIdentity (ItemID,ColorID,SizeID,Description,POSItemID,BarCodeType,UnitOfMeasure,"
								+ "Quantity,SalePrice,TaxIncludedSalePrice,ExportToTouch,CurrencyID,CurrencyExchange,CurrencyFactor,"
								+ "WorkstationID,SessionID,UserAlt,DtAlt,HrAlt) VALUES (?"
								+ ",0,0,'',?"
								+ ",0,'UNI',?"
								+ ","
								+ "0,0,0,'EUR',1,1,1,0,1,CAST(getdate() as date),CAST (CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15))); ";
						params.add(val_cod);
						params.add(val_ref);
						params.add(val_cod);
						params.add(val_qpe);
					}

					if ((LoginActivity.dbconnector).startsWith("phc")) {
						// unique stamp for the new barcode record
						String num = String.valueOf(System.currentTimeMillis());
						// The stamp is "CG-BC", the seller code and the current milliseconds, with
						// no separator.
						String uid = "CG-BC" + LoginActivity.dbvendedor + num;

						// design and ststamp are looked up from st by ref. The initials fall back
						// to 'CG' when the user code has no row in us.
						SqlConnectionClass.sqlquery = "DELETE from BC where codigo=?"
								+ ";INSERT into BC ([bcstamp],[ref],[design],[codigo],[ststamp],[defeito],[emb],[qtt],[ousrinis],[ousrdata],[ousrhora],[usrinis],[usrdata],[usrhora],[marcada]) values (?"
								+ ","
								+ "?,"
								+ "(select design from st where ref=?"
								+ ")"
								+ ",?,"
								+ "(select ststamp from st where ref=?"
								+ ")"
								+ ","
								+ "0,"
								+ "'',1.000,ISNULL((select iniciais from us where usercode=?"
								+ "),'CG'),CAST(GETDATE() as date),cast(getdate() as time),'CG',"
								+ "CAST(GETDATE() as date),cast(getdate() as time),0"
								+ ")";
						params.add(val_cod);
						params.add(uid);
						params.add(val_ref);
						params.add(val_ref);
						params.add(val_cod);
						params.add(val_ref);
						params.add(String.valueOf(LoginActivity.utilizador));
					}

					if ((LoginActivity.dbconnector).startsWith("eticadata")) {
						// IDENTITY_INSERT is switched on so Id can be given as the current maximum
						// plus 1 (1 on an empty table). It is switched back off after the insert.
						SqlConnectionClass.sqlquery = "DELETE FROM Tbl_Gce_ArtigosCodigoBarras where strCodBarras=?"
								+ "; SET IDENTITY_INSERT Tbl_Gce_ArtigosCodigoBarras ON;"
								+ "INSERT INTO Tbl_Gce_ArtigosCodigoBarras (strCodArtigo,strCodBarras,fltQuantidade,Id,intLinhaPreco) values(?"
								+ ",?"
								+ ",?"
								+ ","
								+ "(select COALESCE(MAX(id),0)+1 from Tbl_Gce_ArtigosCodigoBarras),1) SET IDENTITY_INSERT Tbl_Gce_ArtigosCodigoBarras OFF;";
						// The order is val_cod for the DELETE, then val_ref, val_cod and val_qpe
						// for the insert.
						params.add(val_cod);
						params.add(val_ref);
						params.add(val_cod);
						params.add(val_qpe);
					}

				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				ps.executeUpdate();
				ps.close();
				conn.close();
				statusMessage = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			statusMessage = "Não foram devolvidos resultados";
		}

		return statusMessage; // Return the message
	}

	public String FecharProducaoPri(String orderNumber) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				statusMessage = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{

				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				// when no operation of the order is running, closes every open operation of the
				// production order, creating a finished work diary entry where none exists
				if ((LoginActivity.dbconnector).startsWith("primavera")) {

					// Both "?" take the order number, which is compared with OrdemFabrico after
					// its dots are removed. For example, "OF.12.7" is matched by "OF127". Nothing
					// is closed while any operation of the order has a diary entry for operator 1
					// with no DataFim.
					SqlConnectionClass.sqlquery = "DECLARE @conta as int\nselect @conta=count(*) "
							+ " from (\nSELECT OP.[IDCentroTrabalho],OP.[IDOrdemFabrico],OP.[IDOrdemFabricoOperacao]\n,"
							+ "(select IDDiarioTrabalho from GPR_DiarioTrabalho as DT with (nolock) where OP.[IDCentroTrabalho]=DT.[IDCentroTrabalho] "
							+ "and OP.[IDOrdemFabrico]=DT.[IDOrdemFabrico] and OP.[IDOrdemFabricoOperacao]=DT.[IDOrdemFabricoOperacao] and DT.IDoperador="
							+ "1 and DataFim is null) as iniciada \n,(select count(*) from GPR_DiarioTrabalho "
							+ "as DT with (nolock) where OP.[IDCentroTrabalho]=DT.[IDCentroTrabalho] and OP.[IDOrdemFabrico]=DT."
							+ "[IDOrdemFabrico] and OP.[IDOrdemFabricoOperacao]=DT.[IDOrdemFabricoOperacao] and DT.IDoperador="
							+ "1 and DataFim is not null) as finalizada \n,OFA.QtOF-OP.QtFabricada "
							+ "as quantidade\nFROM [GPR_OrdemFabricoOperacoes] as OP with (nolock) \ninner join GPR_OrdemFabrico "
							+ "as OFC with (nolock) on OFC.IDOrdemFabrico=OP.IDOrdemFabrico  \ninner join GPR_OrdemFabricoArtigos "
							+ "as OFA with (nolock) on OFA.IDOrdemFabrico=OP.IDOrdemFabrico \ninner join ArtigoIdioma as AI with "
							+ "(nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' \nWHERE OFC.estado!=5 and Fechada=0 and Suspensa="
							+ "0 and OFC.Confirmada=1 and OP.estado!=9 \nAND REPLACE(OrdemFabrico,'.','')=? "
							+ ") as x where x.iniciada=1\nif @conta = 0\n BEGIN\n   DECLARE "
							+ "@IDCentroTrabalho int, @IDOrdemFabrico int, @IDOrdemFabricoOperacao int, @necessidade  int\n   DECLARE CCRIAREF CURSOR FAST_FORWARD"
							+ " FOR  \n    SELECT TOP 100 OP.[IDCentroTrabalho],OP.[IDOrdemFabrico],OP.[IDOrdemFabricoOperacao],CASE WHEN OFC.QtOrdemFabrico=0 "
							+ "THEN 0 ELSE 0 END as necessidade FROM [GPR_OrdemFabricoOperacoes] as OP with (nolock) \n    inner join GPR_OrdemFabrico as OFC"
							+ " with (nolock) on OFC.IDOrdemFabrico=OP.IDOrdemFabrico inner join GPR_OrdemFabricoArtigos as OFA with (nolock) on"
							+ " OFA.IDOrdemFabrico=OP.IDOrdemFabrico \n    inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' "
							+ "WHERE OFC.estado!=5 and Fechada=0 and Suspensa=0 and OFC.Confirmada=1 and OP.estado!=9 \n    AND REPLACE(OrdemFabrico,'.','')=? order "
							+ "by operacao ASC;\n   OPEN CCRIAREF;  \n   FETCH NEXT FROM CCRIAREF INTO @IDCentroTrabalho, @IDOrdemFabrico, @IDOrdemFabricoOperacao, "
							+ "@necessidade \n   WHILE @@FETCH_STATUS = 0  \n   BEGIN  \n   if (select COALESCE(max(IDDiarioTrabalho),0) as numero from GPR_DiarioTrabalho as DT "
							+ "with (nolock) where @IDCentroTrabalho=DT.[IDCentroTrabalho] and @IDOrdemFabrico=DT.[IDOrdemFabrico] and @IDOrdemFabricoOperacao=DT.[IDOrdemFabricoOperacao])=0 "
							+ "\n       INSERT into GPR_DiarioTrabalho (IDCentroTrabalho,IDOrdemFabrico,IDOrdemFabricoOperacao,IDTipoHora,DataIni,DataFim,TempoConsumido,"
							+ "QtFabricada,QtRejeitada,IDOperador,CustoHoraOperador,CustoHoraCentroTrabalho,OperacaoAcabada,QtFabricada2,AnoCBL,NumDiario,MovContab,"
							+ "IdCBL,TempoSobreposOper,TempoSobreposCT,TempoParagem,ID) select @IDCentroTrabalho,@IDOrdemFabrico,@IDOrdemFabricoOperacao,1,getdate(),getdate(),0,@necessidade,'0',1,0.00,0.00,1,0,0,0,"
							+ "0,CAST(NEWID() as varchar(36)),0,0,'0',CAST(NEWID() as varchar(37))\n   else \n       update GPR_DiarioTrabalho set OperacaoAcabada=1 where IDDiarioTrabalho=(select max(IDDiarioTrabalho) as numero from "
							+ "GPR_DiarioTrabalho as DT with (nolock) where @IDCentroTrabalho=DT.[IDCentroTrabalho] and @IDOrdemFabrico=DT.[IDOrdemFabrico] and @IDOrdemFabricoOperacao=DT.[IDOrdemFabricoOperacao] )\n"
							+ "   FETCH NEXT FROM CCRIAREF INTO @IDCentroTrabalho, @IDOrdemFabrico, @IDOrdemFabricoOperacao, @necessidade \n   END  \n   CLOSE CCRIAREF;  \n   DEALLOCATE CCRIAREF;"
							+ "\n END";
					// Both "?" take the same value: the first is in the count, the second in the
					// cursor.
					params.add(orderNumber);
					params.add(orderNumber);
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				ps.executeUpdate();
				ps.close();
				conn.close();
				statusMessage = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			// This method reports its own failure message, unlike the others.
			statusMessage = "Erro ao fechar a Produção";
		}

		return statusMessage; // Return the message
	}

/*
 * Each public method opens its own connection and chooses SQL by the prefix of
 * LoginActivity.dbconnector. The SQL is kept in SqlConnectionClass.sqlquery. The status string is
 * returned and also left in statusMessage.
 */

    public String DeleteCbaSQL(String codigo, String cba) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            // Without a connection, no query runs and only the message is returned.
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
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

                statusMessage = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            statusMessage = "Não foram devolvidos resultados";
        }
        return statusMessage;
    }

    public String InsereEtiquetaSQL(String codigo, String Qtd, String etqmod) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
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
                    if ((loopExec2 > 0) && (linhamov.trim().length() > 0)) {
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

                        if (vf.trim().length() == 0) {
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

                    if (vf.trim().length() > 0) {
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
                    statusMessage = "OK";
                } else {
                    statusMessage = "Erro ao inserir a etiqueta";
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
            statusMessage = "Erro: Não foram devolvidos resultados";
        }
        return statusMessage;
    }

    public String ApagaLinhaPikSQL(String numdoc, String tipodoc) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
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
                statusMessage = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            statusMessage = "Não foram devolvidos resultados";
        }
        return statusMessage;
    }

    /**
     * Deletes every line of the picking numdoc (the whole picking), as ApagaLinhaPikSQL deletes one.
     */
    public String ApagaPikSQL(String numdoc) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc")) {
                    SqlConnectionClass.sqlquery = "DELETE FROM ficpdt WHERE LIN_NUM = ?";
                } else {
                    SqlConnectionClass.sqlquery = "XXX";
                }

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                setParams(ps, numdoc);
                ps.executeUpdate();

                ps.close();

                con.close();

                statusMessage = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            statusMessage = "Não foram devolvidos resultados";
        }
        return statusMessage;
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

    @SuppressWarnings("ALL")
    public String AlteraClienteSQL(String Nome, String NCO, String Pai, String Nif, String Codigo, String Telefone, String Fax, String Telemovel, String Email, String Morada, String Atencao, String Localidade, String Codpostal, String dscpostal, String plafond, String bloqueado, String tarifario, String condpag, String AutoFaturacao, String Observacoes, int acao) {
        Connection con = (connectionClass = new SqlConnectionClass()).CONN();
        // This is the value returned when the insert batch yields no row.
        statusMessage = "Erro - Não iniciei o processo.";
        // Dtalt is bound as text in this pattern, from the device clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = formatter.format(new Date());
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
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
                                // back, statusMessage keeps its opening "Erro" message.
                                statusMessage = rs.getString("CLI_COD");
                            } catch (SQLException ex) {
                                LogtoFile.add(formatter.format(new Date()) + " : Erro ao inserir/atualizar o cliente - " + rs.getString("CLI_COD").trim() + " - " + ex.getMessage());
                            }
                        }
                    } catch (SQLException ex) {
                        // Failures here are only logged. statusMessage is not changed, and the statement is
                        // still closed below.
                        LogtoFile.add(formatter.format(new Date()) + " : Erro ao inserir/atualizar o cliente - " + ex.getMessage());
                    }
                } else {
                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    bind(ps, params);
                    ps.executeUpdate();
                    statusMessage = "OK";
                }


                ps.close();
                con.close();
            }
        } catch (Exception ex) {
            System.out.println(ex);
            LogtoFile.add(formatter.format(new Date()) + " : Erro ao inserir/atualizar o cliente - " + ex.getMessage());
            statusMessage = "Erro ao executar o pedido.";
        }

        return statusMessage;
    }


    /**
     * Updates contact fields of supplier Codigo and returns "OK" or an error text in statusMessage.
     */
    @SuppressWarnings("ALL")
    public String AlteraFornecedorSQL(String Codigo, String Telefone, String Fax, String Telemovel, String Email, String Morada, String ATencao) {
        Connection con = (connectionClass = new SqlConnectionClass()).CONN();
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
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
                statusMessage = "OK";
            }
        } catch (Exception ex) {
            System.out.println(ex);
            // Any failure, including a failed prepare, ends up as this message.
            statusMessage = "Não foram devolvidos resultados";
        }


        return statusMessage;
    }

    /**
     * Adds one purchase-order line for product CodProd to document NumFt.
     */
    @SuppressWarnings("ALL")
    public String LancaEncCompraSQL(String CodProd, String Descricao, String NumFt, String QTPedKG, String UserId, String VendCod) {
        Connection con = (connectionClass = new SqlConnectionClass()).CONN();
        try {
            if (con == null)
            {
                statusMessage = "Erro ao ligar ao SQL server";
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
                statusMessage = "OK";
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            statusMessage = "Não foram devolvidos resultados";
        }
        return statusMessage;
    }

    @SuppressWarnings("ALL")
    public List<String> getDocumentosProd(String Ordem, String Procura, String VendCod) {
        Connection con = (connectionClass = new SqlConnectionClass()).CONN();
        List<String> tiposDoc = new ArrayList<String>();
        // An empty search becomes "%" so every client matches. A null Procura throws before the
        // try block.
        if (Procura.length() == 0) {
            Procura = "%";
        }
        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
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
                tiposDoc.add("Todos");
                while (rs.next()) {
                    tiposDoc.add(rs.getString("tpdoc"));
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return tiposDoc;
    }

    /**
     * JDBC parameters are 1-based, so list element 0 binds to the first "?". Every value is bound
     * as a string and left to the driver to convert.
     */
    @SuppressWarnings("ALL")
    private void bind(PreparedStatement statement, List<String> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            statement.setString(i + 1, params.get(i));
        }
    }


    /**
     * Obter a lista de produção conforme o conector da base de dados.
     *
     * @param fseller  prefixo "B2" escolhe a consulta alternativa (phc / primavera)
     * @param prodcod  texto de pesquisa; vazio pesquisa tudo
     * @param estado   prefixo "PEN" escolhe as consultas de pendentes
     * @param contains tipo de documento; "Todos" pesquisa tudo
     * @return lista de registos; um registo "SEM DADOS" quando não há resultados
     */
    public ArrayList<HashMap<String, String>> getAllProducao(String fseller, String prodcod, String estado,
                                                             String contains) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        if (con == null) {
            try {
                statusMessage = "Erro ao ligar ao SQL server";
            } catch (Exception ex) {
                statusMessage = "Não foram devolvidos resultados";
            }
        } else {
            try {
                if (prodcod.length() == 0) {
                    prodcod = "%";
                }
                // escapar o texto de pesquisa antes de o juntar à consulta
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    prodcod = prodcod.replace("\\", "\\\\");
                }
                prodcod = prodcod.replace("'", "''");
                String doc = contains;
                if (doc.startsWith("Todos")) {
                    doc = "%";
                }
                String docIn = sqlInList(doc);
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    doc = doc.replace("\\", "\\\\");
                }
                doc = doc.replace("'", "''");
                if (estado.startsWith("PEN")) {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // pesquisa documentos de encomendas de venda
                        SqlConnectionClass.sqlquery = "SELECT 0 as idop,DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT," +
                                "ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '%' and" +
                                " (CLI_NOM LIKE '%"+prodcod+"%' or CLI_NCO LIKE '%"+prodcod+"%' or CLI_COD LIKE '"+prodcod+
                                "') AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V'" +
                                " AND TDC_DAD='ENC' AND DAD_TDC like '"+doc+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // pesquisa encomendas de venda com linhas por satisfazer
                        SqlConnectionClass.sqlquery = "SELECT 0 as idop,DAD_CHV as PID,DAD_ETG,DAD_PRO,DAD_CHV,DAD_ENT," +
                                "DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM cli,tdc,enc where CLI_VEN LIKE '%'" +
                                " and (CLI_NOM LIKE '%" + prodcod + "%' or CLI_NCO LIKE '%" + prodcod + "%' or " +
                                "CLI_COD LIKE '" + prodcod + "') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD" +
                                " AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND Substring(DAD_TDC,1,6) like '" +
                                doc + "' and dad_chv in " +
                                "(select top 1 lin_dad from  lie where  lin_dad=dad_chv and lin_qnt>lin_sat+lin_nsat and lin_qnt<>0) " +
                                "ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        if (fseller.startsWith("B2")) {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,bo.bostamp as pid,rtrim(bi.design) as artigo," +
                                    "CAST(bi.qtt-bi.qtt2 as decimal(5,2)) as quantidade," +
                                    "CAST(bo.boano as varchar(4))+' # '+rtrim(ltrim(bo.ndos))+'-'+rtrim(bo.nmdos)" +
                                    "+' - '+SUBSTRING(CAST(bo.obrano AS CHAR(10)),1,10) as documento," +
                                    "fase as datainicial,CONVERT(VARCHAR(10),datai,112) as datafinal," +
                                    "rtrim(bo.nome) as cliente,CAST( ROUND(bo.etotaldeb,2) AS DECIMAL(15,2)) as total " +
                                    "from bo inner join bi on bo.bostamp=bi.bostamp " +
                                    "inner join u_histstatus on bo.bostamp=u_histstatus.bostamp and dataf='1900-01-01' " +
                                    "where bo.fechada=0 and bi.ref<>'' and " +
                                    "bo.ndos in (" + docIn + ") and " +
                                    "bo.fechada=0 and (bo.bostamp  like '" + prodcod + "' or bi.design like '%" + prodcod + "%') " +
                                    "order by bo.dataobra desc, bo.obrano desc ,bi.lordem asc " + "";
                        } else {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,bo.bostamp as pid,rtrim(bi.design) as artigo," +
                                    "CAST(bi.qtt-bi.qtt2 as decimal(5,2)) as quantidade," +
                                    "CAST(bo.boano as varchar(4))+' # '+rtrim(ltrim(bo.ndos))+'-'+rtrim(bo.nmdos)" +
                                    "+' - '+SUBSTRING(CAST(bo.obrano AS CHAR(10)),1,10) as documento," +
                                    "CONVERT(VARCHAR(10),bo.dataobra,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),bo.datafinal,112) as datafinal," +
                                    "rtrim(bo.nome) as cliente," +
                                    "CAST( ROUND(bo.etotaldeb,2) AS DECIMAL(15,2)) as total " +
                                    "from bo inner join bi on bo.bostamp=bi.bostamp " +
                                    "where bo.ndos in (" + docIn + ") and bo.fechada=0 and bi.ref<>'' and " +
                                    "(bo.bostamp  like '" + prodcod + "' or bi.design like '%" + prodcod + "%') " +
                                    "order by bo.dataobra desc, bo.obrano desc ,bi.lordem asc " + "";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        //Esta pesquisa devolve as ENCOMENDAS do CLIENTE com quantidades pendentes
                        SqlConnectionClass.sqlquery = "" +
                                "SELECT 0 as idop,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '" +
                                "+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID," +
                                " CONVERT(VARCHAR(10),dtmDataentregacab,105) as DAD_PRO," +
                                "SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '"+
                                "+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) "+
                                "AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,"+
                                "CAST(ROUND(fltTotal,2) AS DECIMAL(10,2)) AS DAD_TOT,strECVDNome as CLI_NOM "+
                                "FROM Mov_Encomenda_Cab where "+
                                "(select sum(fltquantidadepend) from Mov_encomenda_Lin where Mov_Encomenda_Lin.strCodSeccao=Mov_Encomenda_Cab.strCodSeccao "+
                                "and Mov_Encomenda_Lin.strAbrevTpDoc=Mov_Encomenda_cab.strAbrevTpDoc "+
                                "and Mov_Encomenda_Lin.strCodExercicio=Mov_Encomenda_Cab.strCodExercicio "+
                                "and Mov_Encomenda_Lin.intNumero=Mov_Encomenda_Cab.intNumero)>0 "+
                                "and intCodVendedor LIKE '%' and (strECVDNome LIKE '%" + prodcod + "%' or " +
                                "intCodEntidade LIKE '" + prodcod + "' or strECVDNumContrib LIKE '" + prodcod + "') " +
                                "and bitAnulado=0 and bitquotation>=0 AND SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) "+
                                "like '" + doc + "' ORDER BY DtmData DESC,strNumero DESC";
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        if (fseller.startsWith("B2")) {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,REPLACE(OrdemFabrico,'.','') as pid,RTRIM(OFC.Artigo) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_OrdemFabrico as OFC with (nolock) " +
                                    "inner join GPR_OrdemFabricoArtigos as OFA with (nolock) on OFA.IDOrdemFabrico=OFC.IDOrdemFabrico " +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' " +
                                    " \n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%')" +
                                    "AND (select count(*) from GPR_DiarioTrabalho as DT with (nolock) where OFA.[IDOrdemFabrico]=DT.[IDOrdemFabrico]  and DataFim is null)!=0 "+
                                    "order by OrdemFabrico asc,IDOrdemFabricoArtigo asc";
                            // a consulta seguinte substitui a anterior
                            SqlConnectionClass.sqlquery = "" +
                                    "select DT.IDOperador as idop,REPLACE(OrdemFabrico,'.','') as pid,RTRIM(OFC.Artigo) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_DiarioTrabalho as DT with (nolock) \n" +
                                    "inner join GPR_OrdemFabricoArtigos as OFA  with (nolock) on OFA.[IDOrdemFabrico]=DT.[IDOrdemFabrico]  \n" +
                                    "inner join GPR_OrdemFabrico as OFC with (nolock) on OFA.IDOrdemFabrico=OFC.IDOrdemFabrico\n" +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT'  \n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%') " +
                                    "AND DataFim is null";
                        } else {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,REPLACE(OrdemFabrico,'.','') as pid,RTRIM(OFC.Artigo) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_OrdemFabrico as OFC with (nolock) " +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' " +
                                    "\n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%') " +
                                    "order by OrdemFabrico asc";
                        }
                    }
                } else {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // pesquisa todos os documentos de encomendas
                        SqlConnectionClass.sqlquery = "SELECT 0 as idop,DAD_CHV as PID,'' as DA_PRO,DAD_CHV,DAD_ENT,DAD_DAT,"+
                                "ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '%' and "+
                                "(CLI_COD LIKE '"+prodcod+"' or CLI_NCO LIKE '%"+prodcod+"%' or CLI_COD LIKE '"+prodcod+"') "+
                                "AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' "+
                                "AND TDC_DAD='ENC' AND DAD_TDC like '"+doc+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // pesquisa todos os documentos de encomendas
                        SqlConnectionClass.sqlquery = "SELECT 0 as idop,DAD_CHV as PID,DAD_ETG,DAD_PRO,DAD_CHV,DAD_ENT,"+
                                "DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM cli,tdc,enc where CLI_VEN "+
                                "LIKE '%' and (CLI_NOM LIKE '%"+prodcod+"%' or CLI_NCO LIKE '%"+prodcod+"%' or "+
                                "CLI_COD LIKE '"+prodcod+"') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD "+
                                "AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND DAD_TDC like '"+doc+"' "+
                                "ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        if (fseller.startsWith("B2")) {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,bo.bostamp as pid,rtrim(bi.design) as artigo," +
                                    "CAST(bi.qtt-bi.qtt2 as decimal(5,2)) as quantidade," +
                                    "CAST(bo.boano as varchar(4))+' # '+rtrim(ltrim(bo.ndos))+'-'+rtrim(bo.nmdos)" +
                                    "+' - '+SUBSTRING(CAST(bo.obrano AS CHAR(10)),1,10) as documento," +
                                    "fase as datainicial,CONVERT(VARCHAR(10),datai,112) as datafinal," +
                                    "rtrim(bo.nome) as cliente,CAST( ROUND(bo.etotaldeb,2) " +
                                    "AS DECIMAL(15,2)) as total from bo inner join bi on bo.bostamp=bi.bostamp " +
                                    "inner join u_histstatus on bo.bostamp=u_histstatus.bostamp and dataf='1900-01-01' " +
                                    "where bo.ndos in (" + docIn + ") and bo.fechada=0 and bi.ref<>'' " +
                                    "and (bo.bostamp  like '" + prodcod + "' or bi.design like '%" + prodcod + "%') " +
                                    "order by bo.dataobra desc, bo.obrano desc ,bi.lordem asc " + "";
                        } else {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,bo.bostamp as pid,rtrim(bi.design) as artigo," +
                                    "CAST(bi.qtt-bi.qtt2 as decimal(5,2)) as quantidade," +
                                    "CAST(bo.boano as varchar(4))+' # '+rtrim(ltrim(bo.ndos))+'-'+rtrim(bo.nmdos)" +
                                    "+' - '+SUBSTRING(CAST(bo.obrano AS CHAR(10)),1,10) as documento," +
                                    "CONVERT(VARCHAR(10),bo.dataobra,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),bo.datafinal,112) as datafinal," +
                                    "rtrim(bo.nome) as cliente," +
                                    "CAST( ROUND(bo.etotaldeb,2) AS DECIMAL(15,2)) as total " +
                                    "from bo inner join bi on bo.bostamp=bi.bostamp " +
                                    "where bo.ndos in (" + docIn + ") and bo.fechada=0 and bi.ref<>'' " +
                                    "and (bo.bostamp  like '" + prodcod + "' or bi.design like '%" + prodcod + "%') " +
                                    "order by bo.dataobra desc, bo.obrano desc ,bi.lordem asc " + "";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        //Esta pesquisa devolve todas as ENCOMENDAS DE CLIENTE do tipo de documento escolhido
                        SqlConnectionClass.sqlquery = "" +
                                "SELECT 0 as idop,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '"+
                                "+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID," +
                                " CONVERT(VARCHAR(10),dtmDataentregacab,105) as DAD_PRO,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '"+
                                "+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) "+
                                "AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,"+
                                "CAST(ROUND(fltTotal,2) AS DECIMAL(10,2)) AS DAD_TOT,strECVDNome as CLI_NOM "+
                                "FROM Mov_Encomenda_Cab where intCodVendedor like '%' and (strECVDNome LIKE '%" + prodcod + "%' or " +
                                "intCodEntidade LIKE '" + prodcod + "' or strECVDNumContrib LIKE '" + prodcod + "') " +
                                "and bitAnulado=0 and bitquotation>=0 AND SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) "+
                                "like '" + doc + "' ORDER BY DtmData DESC,strNumero DESC";
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        if (fseller.startsWith("B2")) {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,REPLACE(OrdemFabrico,'.','') as pid,rtrim(AI.Descricao) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_OrdemFabrico as OFC with (nolock) \tinner join GPR_OrdemFabricoArtigos as OFA with (nolock) on OFA.IDOrdemFabrico=OFC.IDOrdemFabrico " +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' " +
                                    " \n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%')" +
                                    "AND (select count(*) from GPR_DiarioTrabalho as DT with (nolock) where OFA.[IDOrdemFabrico]=DT.[IDOrdemFabrico]  and DataFim is null)!=0 "+
                                    "order by OrdemFabrico desc";
                            // a consulta seguinte substitui a anterior
                            SqlConnectionClass.sqlquery = "" +
                                    "select DT.IDOperador as idop,REPLACE(OrdemFabrico,'.','') as pid,RTRIM(OFC.Artigo) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_DiarioTrabalho as DT with (nolock) \n" +
                                    "inner join GPR_OrdemFabricoArtigos as OFA  with (nolock) on OFA.[IDOrdemFabrico]=DT.[IDOrdemFabrico]  \n" +
                                    "inner join GPR_OrdemFabrico as OFC with (nolock) on OFA.IDOrdemFabrico=OFC.IDOrdemFabrico\n" +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT'  \n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%') " +
                                    "AND DataFim is null";
                        } else {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,REPLACE(OrdemFabrico,'.','') as pid,rtrim(AI.Descricao) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_OrdemFabrico as OFC with (nolock) " +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' " +
                                    "\n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%') " +
                                    "order by OrdemFabrico desc";
                        }
                    }
                }
                Log.e("Query",SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
                 if (rs.next()){
                     size = 1;
                     rs.previous();
                 }
                }else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));
                if (size == 0) {
                    //devolve registo vazio "SEM DADOS"
                    HashMap<String, String> datanum = new HashMap<String, String>();
                    datanum.put("id", "");
                    datanum.put("artigo", "");
                    datanum.put("documento","SEM DADOS");
                    datanum.put("datainicial", "");
                    datanum.put("datafinal", "");
                    datanum.put("quantidade","");
                    datanum.put("idop", "");
                    mylist.add(datanum);

                } else {
                    while (rs.next()) {
                        // Prencher o array
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("id", rs.getString("pid"));
                        data.put("artigo", rs.getString("artigo"));
                        data.put("documento",rs.getString("documento"));
                        data.put("datainicial", (rs.getString("datainicial")));
                        data.put("datafinal", (rs.getString("datafinal")));
                        data.put("quantidade", (rs.getString("quantidade")));
                        data.put("idop", (rs.getString("idop")));
                        mylist.add(data);
                    }
                }
                rs.close();
                ps.close();
                con.close();
                statusMessage = "Dados Atualizados";

            } catch (Exception ex) {
                statusMessage = "Não foram devolvidos resultados";
            }
        }
        return mylist;
    }

    private static String sqlInList(String value) {
        StringBuilder sb = new StringBuilder();
        for (String item : value.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(item.replace("'", "").trim()).append('\'');
        }
        return sb.toString();
    }

/*
 * Builds connector-specific SQL to list parties or documents with quantities still pending. It
 * runs the SQL over a SqlConnectionClass connection and reports the outcome in statusMessage.
 */

    /**
     * Quotes each "','"-separated value and doubles embedded quotes. For example, A','O'X becomes
     * 'A','O''X'. The -1 limit keeps empty trailing items, and an empty input yields ''.
     */
    private static String listaSql(String valores) {
        StringBuilder sb = new StringBuilder();
        for (String v : valores.split("','", -1)) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append('\'').append(v.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    /**
     * Returns one "name # (entity)" row per party with open document lines. A tipomov of "Venda"
     * selects sales and anything else selects purchases. The list comes back empty when there is
     * no connection or the query fails, so check statusMessage.
     */
    public List<String> getListClientesSep(String condition, String series, String tipomov) {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); //Connection Object
        List<String> lista = new ArrayList<>();
        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // an unknown connector keeps the previous query
                String condicaofinal = SqlConnectionClass.sqlquery;
                // Prefixes are tested in order and the first match wins. "3bcsql" passes the
                // 3bc.pt and 3bcmysql tests because it begins with neither.
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    condicaofinal = "";
                } else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // Here series reaches listaSql unsplit on commas, so several values must
                    // already be joined by "','". A,B would become the single item 'A,B'.
                    if(series.length()!=0)
                        series = "AND substring(dad_chv,3,4) in ("+listaSql(series)+")";
                    // DAD_MOV 'V' is used for "Venda" and 'C' for everything else. Only lines
                    // whose LIN_QNT exceeds lin_sat+lin_nsat count as open.
                    if(tipomov.equalsIgnoreCase("Venda"))
                        condicaofinal = "select RTRIM(DAD_NOM)+' # ('+CAST(DAD_ENT as varchar(15))+')' as ID \n" +
                                "from ENC INNER JOIN lie ON dad_chv=lin_dad where DAD_MOV='V' and dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat AND substring(dad_chv,1,2) in ("+listaSql(condition)+") "+series+" \n" +
                                "group by DAD_NOM,DAD_ENT ORDER BY DAD_NOM,DAD_ENT";
                    else
                        condicaofinal = "select RTRIM(DAD_NOM)+' # ('+CAST(DAD_ENT as varchar(15))+')' as ID \n" +
                                "from ENC INNER JOIN lie ON dad_chv=lin_dad where DAD_MOV='C' and dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat AND substring(dad_chv,1,2) in ("+listaSql(condition)+") "+series+" \n" +
                                "group by DAD_NOM,DAD_ENT ORDER BY DAD_NOM,DAD_ENT";
                } else if(LoginActivity.dbconnector.startsWith("sage")) {
                    // Turns a comma list into listaSql's separator, for example A,B into A','B,
                    // which later becomes 'A','B'.
                    condition = condition.replace(",","','");
                    if(series.length()!=0)
                        series = "in ("+listaSql(series.replace(",","','").replace("'',''","','"))+")";
                    else
                        series = "like '%%'";
                    condition = condition.replace("'',''","','");
                    String coluna = "OrganizationName";
                    if(tipomov.equalsIgnoreCase("Venda")) {
                        // Only documents created in the last 365 days with a non-zero Quantity
                        // minus DestinationQuantity (rounded to 6 places) are listed.
                        condicaofinal = "SELECT Customer." + coluna + "+' # ('+CAST(SaleTransaction.PartyID as varchar(15))+')' as ID\n" +
                                "from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                "and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument and RectificationMotive='' \n" +
                                "inner join Customer on SaleTransaction.PartyID=Customer.PartyID WHERE SaleTransaction.TransSerial " + series + " \n" +
                                "and SaleTransaction.TransDocument in (" + listaSql(condition) + ") and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 AND SaleTransactionDetails.[TransactionDetailClosed] = 0 \n" +
                                "AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity],6) <> 0 AND SaleTransaction.CreateDate>getdate()-365 \n" +
                                "group by SaleTransaction.PartyID,Customer." + coluna + " order by " + coluna + " ASC";
                    } else {
                        condicaofinal = "SELECT Supplier." + coluna + "+' # ('+CAST(BuyTransaction.PartyID as varchar(15))+')' as ID \n" +
                                "from BuyTransaction inner join BuyTransactionDetails on BuyTransactionDetails.TransSerial=BuyTransaction.TransSerial and BuyTransactionDetails.TransDocNumber=BuyTransaction.TransDocNumber \n" +
                                "and BuyTransactionDetails.TransDocument=BuyTransaction.TransDocument and RectificationMotive='' \n" +
                                "inner join Supplier on BuyTransaction.PartyID=Supplier.SupplierID WHERE BuyTransaction.TransSerial " + series + " \n" +
                                "and BuyTransaction.TransDocument in (" + listaSql(condition) + ") and BuyTransaction.TransStatus!=1 and BuyTransaction.TransactionConverted=0 AND BuyTransactionDetails.[TransactionDetailClosed] = 0 \n" +
                                "AND ROUND(BuyTransactionDetails.[Quantity] - BuyTransactionDetails.[DestinationQuantity],6) <> 0 AND BuyTransaction.CreateDate>getdate()-365 \n" +
                                "group by BuyTransaction.PartyID,Supplier." + coluna + " order by " + coluna + " ASC";
                    }
                } else if(LoginActivity.dbconnector.startsWith("phc")) {
                    condicaofinal = "";
                }
                // The query is stored in the shared static field, so a later call whose connector
                // matches no branch runs this same text again.
                SqlConnectionClass.sqlquery = condicaofinal;
                Log.e("Query: ", condicaofinal);
                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();
                // This resets the shared document list on every successful query, even though this
                // method does not fill it.
                MainScreenActivity.ArrayDocumentos = new ArrayList<>();
                while (rs.next()) {
                    lista.add(rs.getString("ID"));
                }
                rs.close();
                ps.close();
                connect.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            // Any failure, including SQL errors, ends here. The list is returned with whatever
            // rows were read before the error.
            statusMessage = "Não foram devolvidos resultados";
        }
        return lista;
    }

    /**
     * Returns one display row per open document, for the document types in condition and the
     * series in series. The list comes back empty when there is no connection or the query fails,
     * so check statusMessage.
     */
    public List<String> getListDocSepDocumento(String condition, String series, String tipomov) {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); //Connection Object
        List<String> lista = new ArrayList<>();
        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                // an unknown connector keeps the previous query
                String condicaofinal = SqlConnectionClass.sqlquery;
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    condicaofinal = "XXX";
                } else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
                    if(series.length()!=0)
                        series = "AND substring(dad_chv,3,4) in ("+listaSql(series)+")";
                    // Each row reads TDC [NUM] - NAME (pending), where pending is the sum of
                    // LIN_QNT-lin_sat-lin_nsat. For example, 10-3-2 on one line and 5-0-0 on
                    // another give (10).
                    if(tipomov.equalsIgnoreCase("Venda"))
                        condicaofinal = "select DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+'] - '+RTRIM(DAD_NOM)+' ('+CAST(SUM(lie.LIN_QNT-lin_sat-lin_nsat) as VARCHAR(10))+')' as ID \n" +
                                "from ENC INNER JOIN lie ON dad_chv=lin_dad where DAD_MOV='V' and dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat AND substring(dad_chv,1,2) in ("+listaSql(condition)+") "+series+" \n" +
                                "group by DAD_TDC,DAD_NUM,DAD_NOM ORDER BY DAD_TDC,DAD_NUM,DAD_NOM";
                    else
                        condicaofinal = "select DAD_TDC+' ['+CAST(DAD_NUM as VARCHAR(10))+'] - '+RTRIM(DAD_NOM)+' ('+CAST(SUM(lie.LIN_QNT-lin_sat-lin_nsat) as VARCHAR(10))+')' as ID \n" +
                                "from ENC INNER JOIN lie ON dad_chv=lin_dad where DAD_MOV='C' and dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat AND substring(dad_chv,1,2) in ("+listaSql(condition)+") "+series+" \n" +
                                "group by DAD_TDC,DAD_NUM,DAD_NOM ORDER BY DAD_TDC,DAD_NUM,DAD_NOM";
                } else if(LoginActivity.dbconnector.startsWith("sage")) {
                    condition = condition.replace(",","','");
                    if(series.length()!=0)
                        series = "in ("+listaSql(series.replace(",","','").replace("'',''","','"))+")";
                    else
                        series = "like '%%'";
                    condition = condition.replace("'',''","','");
                    condicaofinal = "SELECT SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+'] - '+Customer.OrganizationName+' ('+(SaleTransactionDetails.Quantity-SaleTransactionDetails.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, SaleTransactionDetails.Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, SaleTransactionDetails.Comments),0)  ELSE 0 END+')'+ as ID from SaleTransaction " +
                            "inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument " +
                            ",Customer WHERE SaleTransaction.PartyID=Customer.PartyID and SaleTransaction.TransSerial like '%%' and SaleTransaction.TransDocument in ("+listaSql(condition)+") and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 AND SaleTransactionDetails.[TransactionDetailClosed] = 0 AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity],6) <> 0 " +
                            "group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,Customer.OrganizationName order by SaleTransaction.TransDocument,SaleTransaction.TransDocNumber ASC";
                    // Pending per document is Quantity minus DestinationQuantity minus Comments,
                    // when Comments parses as a decimal. Lines with ItemID 'PENVIO' are excluded.
                    // For example, 10 - 4 - 2 gives (4).
                    if(tipomov.equalsIgnoreCase("Venda")) {
                        condicaofinal = "SELECT * from (\n" +
                                "SELECT SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,SaleTransaction.TransSerial+' | '+SaleTransaction.TransDocument+' ['+CAST(SaleTransaction.TransDocNumber as varchar(10))+'] - '\n" +
                                "+Customer.OrganizationName+' ('+(\n" +
                                "select CAST(sum(TRY_CONVERT(decimal, qnt)) as varchar(10)) from (select \n" +
                                "CAST(sum(det.Quantity)-sum(det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN sum(COALESCE(TRY_CONVERT(decimal, det.Comments),0))  ELSE 0 END as VARCHAR(10)) as qnt\n" +
                                " from SaleTransactionDetails as det where det.TransSerial=SaleTransaction.TransSerial and det.TransDocNumber=SaleTransaction.TransDocNumber \n" +
                                "and det.TransDocument=SaleTransaction.TransDocument AND det.ItemID!='PENVIO' group by det.Comments ) as q )+')' as ID \n" +
                                "from SaleTransaction inner join SaleTransactionDetails on SaleTransactionDetails.TransSerial=SaleTransaction.TransSerial and SaleTransactionDetails.TransDocNumber=SaleTransaction.TransDocNumber and SaleTransactionDetails.TransDocument=SaleTransaction.TransDocument and RectificationMotive='' " +
                                ",Customer WHERE SaleTransaction.PartyID=Customer.PartyID and SaleTransaction.TransSerial "+series +" and SaleTransaction.TransDocument in ("+listaSql(condition)+") and SaleTransaction.TransStatus!=1 and SaleTransaction.TransactionConverted=0 AND SaleTransactionDetails.[TransactionDetailClosed] = 0 AND ROUND(SaleTransactionDetails.[Quantity] - SaleTransactionDetails.[DestinationQuantity],6) <> 0 AND SaleTransaction.CreateDate>getdate()-365 group by SaleTransaction.TransSerial,SaleTransaction.TransDocument,SaleTransaction.TransDocNumber,Customer.OrganizationName \n" +
                                ") as zz where ID not like '% (-%' order by TransDocument,TransDocNumber ASC";
                    } else {
                        condicaofinal = "SELECT * from (\n" +
                                "SELECT BuyTransaction.TransDocument,BuyTransaction.TransDocNumber,BuyTransaction.TransSerial+' | '+BuyTransaction.TransDocument+' ['+CAST(BuyTransaction.TransDocNumber as varchar(10))+'] - '\n" +
                                "+Supplier.OrganizationName+' ('+(\n" +
                                "select CAST(sum(TRY_CONVERT(decimal, qnt)) as varchar(10)) from (select \n" +
                                "CAST(sum(det.Quantity)-sum(det.DestinationQuantity)-CASE WHEN TRY_CONVERT(decimal, det.Comments) is not null THEN sum(COALESCE(TRY_CONVERT(decimal, det.Comments),0))  ELSE 0 END as VARCHAR(10)) as qnt\n" +
                                " from BuyTransactionDetails as det where det.TransSerial=BuyTransaction.TransSerial and det.TransDocNumber=BuyTransaction.TransDocNumber \n" +
                                "and det.TransDocument=BuyTransaction.TransDocument AND det.ItemID!='PENVIO' group by det.Comments ) as q )+')' as ID \n" +
                                "from BuyTransaction inner join BuyTransactionDetails on BuyTransactionDetails.TransSerial=BuyTransaction.TransSerial and BuyTransactionDetails.TransDocNumber=BuyTransaction.TransDocNumber and BuyTransactionDetails.TransDocument=BuyTransaction.TransDocument and RectificationMotive='' " +
                                ",Supplier WHERE BuyTransaction.PartyID=Supplier.SupplierID and BuyTransaction.TransSerial "+series +" and BuyTransaction.TransDocument in ("+listaSql(condition)+") and BuyTransaction.TransStatus!=1 and BuyTransaction.TransactionConverted=0 AND BuyTransactionDetails.[TransactionDetailClosed] = 0 AND ROUND(BuyTransactionDetails.[Quantity] - BuyTransactionDetails.[DestinationQuantity],6) <> 0 \n" +
                                "AND BuyTransaction.CreateDate>getdate()-365 group by BuyTransaction.TransSerial,BuyTransaction.TransDocument,BuyTransaction.TransDocNumber,Supplier.OrganizationName \n" +
                                ") as zz where ID not like '% (-%' order by TransDocument,TransDocNumber ASC";
                    }
                } else if(LoginActivity.dbconnector.startsWith("eticadata")) {
                    condition = condition.replace(",","','");
                    if(series.length()!=0)
                        series = "in ("+listaSql(series.replace(",","','").replace("'',''","','"))+")";
                    else
                        series = "like '%%'";
                    condition = condition.replace("'',''","','");
                    // The sale and purchase branches build the same text.
                    if(tipomov.equalsIgnoreCase("Venda")) {
                        // The pending sum is cast to decimal(5,0), so it must stay within five
                        // digits. A larger value makes SQL Server fail the query, and the call
                        // ends in the catch with an empty list.
                        condicaofinal = "SELECT cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+'] - '\n" +
                                "+cab.strECVDNome+' ('+CAST(CAST(sum(COALESCE(fltQuantidadePend,0)) as decimal(5,0)) as varchar(5))+')' as ID \n" +
                                "from Mov_Encomenda_Cab as cab inner join Mov_Encomenda_Lin as det on det.strCodExercicio=cab.strCodExercicio and det.intNumero=cab.intNumero and det.strAbrevTpDoc=cab.strAbrevTpDoc and det.strCodSeccao=cab.strCodSeccao \n" +
                                "WHERE cab.strCodSeccao='1' and cab.strCodExercicio "+series +" and cab.strAbrevTpDoc in ("+listaSql(condition)+") and strCodEstadoDoc is null and bitAnulado=0 \n" +
                                "AND intTpEntidade=2 AND cab.dtmData>getdate()-365 group by cab.strCodExercicio,cab.strAbrevTpDoc,cab.intNumero,cab.strECVDNome \n" +
                                "having sum(fltQuantidadePend) > 0 \n" +
                                "order by cab.strAbrevTpDoc,cab.intNumero ASC";
                    } else {
                        condicaofinal = "SELECT cab.strCodExercicio+' | '+cab.strAbrevTpDoc+' ['+CAST(cab.intNumero as varchar(10))+'] - '\n" +
                                "+cab.strECVDNome+' ('+CAST(CAST(sum(COALESCE(fltQuantidadePend,0)) as decimal(5,0)) as varchar(5))+')' as ID \n" +
                                "from Mov_Encomenda_Cab as cab inner join Mov_Encomenda_Lin as det on det.strCodExercicio=cab.strCodExercicio and det.intNumero=cab.intNumero and det.strAbrevTpDoc=cab.strAbrevTpDoc and det.strCodSeccao=cab.strCodSeccao \n" +
                                "WHERE cab.strCodSeccao='1' and cab.strCodExercicio "+series +" and cab.strAbrevTpDoc in ("+listaSql(condition)+") and strCodEstadoDoc is null and bitAnulado=0 \n" +
                                "AND intTpEntidade=2 AND cab.dtmData>getdate()-365 group by cab.strCodExercicio,cab.strAbrevTpDoc,cab.intNumero,cab.strECVDNome \n" +
                                "having sum(fltQuantidadePend) > 0 \n" +
                                "order by cab.strAbrevTpDoc,cab.intNumero ASC";
                    }
                } else if(LoginActivity.dbconnector.startsWith("phc")) {
                    // Here condition must parse as a number. Text that does not parse throws
                    // NumberFormatException, which the catch turns into an empty list. Values
                    // above 1000 query ft with ndoc = condition - 1000, so 1005 selects ndoc 5.
                    // Other values query bo with ndos = condition.
                    if(Float.parseFloat(condition) > 1000) {
                        // Rows are kept only while sum(qtt) differs from sum(u_qttcrg). The ID
                        // embeds matricula between # marks and the stamp inside |[...]|.
                        condicaofinal = "select ft.arno,CONCAT('#',ft.matricula,'# ',SUBSTRING(ft.nmdoc,1,30),' [',CAST(ft.fno as varchar(10)),'] - ',ft.nome,'|[',ft.ftstamp,']|') as ID,sum(fi.qtt) as qt,ft.ftstamp as stamp,ft.matricula as matricula from ft inner join fi on ft.ftstamp=fi.ftstamp \n" +
                                "where ft.ndoc = " + condition + "-1000 and ft.anulado=0 and stns=0 group by ft.ndoc,ft.fno,ft.nmdoc,ft.nome,ft.ftstamp,fi.ftstamp,ft.arno,ft.matricula having sum(fi.qtt)!=sum(fi.u_qttcrg) order by ft.matricula,ft.arno asc,ft.nome ";
                    } else {
                        // bo rows carry "#0# " where ft rows carry the matricula, so both kinds of
                        // ID share one layout.
                        condicaofinal = "select CONCAT('#0# ',SUBSTRING(bo.nmdos,1,30),' [',CAST(bo.no as varchar(10)),'] - ',bo.nome,'|[',bo.bostamp,']|') as ID,sum(bi.qtt) as qt,bo.bostamp as stamp,'' as matricula from bo inner join bi on bo.bostamp=bi.bostamp \n" +
                                "where bo.ndos = " + condition + " and stns=0 group by bo.ndos,bo.no,bo.nmdos,bo.nome,bo.bostamp,bi.bostamp having sum(bi.qtt)!=sum(bi.u_qttcrg) ";
                    }
                }
                SqlConnectionClass.sqlquery = condicaofinal;
                Log.e("Query: ", condicaofinal);
                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();
                MainScreenActivity.ArrayDocumentos = new ArrayList<>();
                while (rs.next()) {
                    lista.add(rs.getString("ID"));
                }
                rs.close();
                ps.close();
                connect.close();
                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return lista;
    }

/*
 * Each method opens its own connection and picks the SQL by the prefix of
 * LoginActivity.dbconnector. It writes that SQL to the shared static SqlConnectionClass.sqlquery
 * and reports its outcome in statusMessage. ps, rs and connectionClass are instance fields reused by every
 * call, so one instance must serve only one call at a time.
 */

    /**
     * Returns document IDs for the current connector; tiposaftdestino is bound only for sage and
     * phc. On a null connection or any exception, statusMessage holds an error text and the list keeps the
     * rows read before the failure, possibly none. A null serietrdocumento fails this way for
     * sage.
     */
    public List<String>getListDocTRDocumento(String tiposaftdestino,String serietrdocumento) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                // MySQL joins strings with CONCAT, while the 3bcsql branch targets SQL Server,
                // where '+' joins them. ID keeps the first 2 code characters and 20 description
                // characters, e.g. code "GTR" with "Guia de transporte" gives "GT - Guia de
                // transporte".
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery="select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='A' and tdc_stk='E' and tdc_dad='DAD'";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="select SUBSTRING(tdc_cod,1,2)+' - '+SUBSTRING(tdc_dcr,1,20) as ID from tdc where tdc_mov='A' and tdc_stk='N'";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    // Each row reads "serial | document [number] - party (pending)". Pending is
                    // Quantity minus DestinationQuantity minus CountedQuantity over lines other
                    // than PENVIO, grouped by CountedQuantity and then summed. For example, lines
                    // of 10 and 4 with 6 and 0 already moved and nothing counted give "(8)".
                    // Without a customer, the party part shows outgoing->receiving warehouse plus
                    // the receiving warehouse description. Listed documents must be under 365 days
                    // old, not converted, with status not 1 and comments not starting with "Ok",
                    // and must have at least one line whose remaining quantity, rounded to 6
                    // places, is non-zero.
                    SqlConnectionClass.sqlquery="SELECT StockTransaction.TransSerial+' | '+StockTransaction.TransDocument+' ['+CAST(StockTransaction.TransDocNumber as varchar(10))+'] - '" +
                            "+CASE WHEN Customer.OrganizationName is null THEN CONCAT(StockTransaction.WarehouseOutgoing,'->',StockTransaction.WarehouseReceipt,' ',(select warehouse.description from warehouse where warehouse.WarehouseID=StockTransaction.WarehouseReceipt)) " +
                            "ELSE Customer.OrganizationName END+' ('+(\n" +
                            "select CAST(sum(TRY_CONVERT(decimal, qnt)) as varchar(10)) from (select \n" +
                            "sum(det.Quantity)-sum(det.DestinationQuantity)-det.CountedQuantity as qnt \n" +
                            "from StockTransactionDetails as det where det.TransSerial=StockTransaction.TransSerial and det.TransDocNumber=StockTransaction.TransDocNumber \n" +
                            "and det.TransDocument=StockTransaction.TransDocument AND det.ItemID!='PENVIO' group by det.CountedQuantity ) as q )+')'" +
                            " as ID \n" +
                            "from StockTransaction inner join StockTransactionDetails on StockTransactionDetails.TransSerial=StockTransaction.TransSerial and " +
                            "StockTransactionDetails.TransDocNumber=StockTransaction.TransDocNumber \n" +
                            "and StockTransactionDetails.TransDocument=StockTransaction.TransDocument " +
                            "left join Customer on  StockTransaction.PartyID=Customer.PartyID " +
                            "WHERE StockTransaction.TransSerial "+(serietrdocumento.length()!=0?"in (?)":" like '%%'")+" \n" +
                            "and StockTransaction.TransDocument in (?) and StockTransaction.TransStatus!=1 and StockTransaction.TransactionConverted=0 AND Substring(StockTransaction.Comments,1,2) != 'Ok' AND ROUND(StockTransactionDetails.[Quantity] - StockTransactionDetails.[DestinationQuantity],6) <> 0 \n" +
                            "and (StockTransaction.TransDocument='ENL' OR (StockTransaction.PartyID!=0 and StockTransaction.PartyTypeCode=0)) AND StockTransaction.CreateDate>getdate()-365 group by StockTransaction.TransSerial,StockTransaction.TransDocument,StockTransaction.TransDocNumber,Customer.OrganizationName,StockTransaction.WarehouseOutgoing,StockTransaction.WarehouseReceipt order by StockTransaction.TransDocument,StockTransaction.TransDocNumber ASC";
                    // The serial placeholder exists only when serietrdocumento is non-empty.
                    // Otherwise the query uses like '%%' and has one placeholder, so the serial
                    // must be added before the document type to keep positions aligned. "in (?)"
                    // binds one value, so a comma-separated list is compared as a single string.
                    if(serietrdocumento.length()!=0){
                        params.add(serietrdocumento);
                    }
                    params.add(tiposaftdestino);
                }else if(LoginActivity.dbconnector.startsWith("phc")){
                    // ndos is matched with LIKE, so the caller may pass a pattern such as "%" for
                    // all types or an exact number. The text after -- is an SQL comment and not
                    // part of the filter. char(3) pads short numbers, so ndos 5 gives "5   -
                    // name".
                    SqlConnectionClass.sqlquery="select CAST(ndos as char(3))+' - '+SUBSTRING(nmdos,1,30) as ID,ndos,nmdos,nmdosa,preco2,qtt1,qtt2,qprecocusto,usaiva,producao,tiposaft,idserie,stocks,bdempresas,cmstocks,cm2stocks,rescli,resfor from ts where ndos like ? order by nmdos --where bdempresas='CL'";
                    params.add(tiposaftdestino);
                }
                Log.e("Query: ",SqlConnectionClass.sqlquery);
                // JDBC numbers placeholders from 1, hence i+1. params must follow the order of the
                // ? marks in the chosen query.
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                // ArrayDocumentos is reset on every call although this method never fills it, so
                // callers see it empty afterwards.
                MainScreenActivity.ArrayDocumentos = new ArrayList<>();
                while (rs.next()) {
                    results.add(rs.getString("ID"));
                }
                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
        }catch(Exception e){
            statusMessage="Não foram devolvidos resultados";
        }
        return results;
    }

    public List<String>getListDocSeparacao(String tiposaftdestino) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery="select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='A' and tdc_stk='E' and tdc_dad='DAD'";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="select SUBSTRING(tdc_cod,1,2)+' - '+SUBSTRING(tdc_dcr,1,20) as ID from tdc where tdc_mov='A' and tdc_stk='N'";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(Documents.TransDocumentID,1,3)+' - '+SUBSTRING(DocumentsName.Description,1,20) as ID," +
                            "Documents.TransDocumentID,DocumentsName.Description,TransactionNatureID,OperationID,StockBehavior,DefaultPrice FROM Documents " +
                            "inner join DocumentsName on Documents.TransDocumentID=DocumentsName.TransDocumentID and DocumentsName.LanguageID='PTG' where transdoctype=2 and stockbehavior in (0,5,6)" +
                            " and Operationid in (1,108,106,114,101,113) order by Description";
                }else if(LoginActivity.dbconnector.startsWith("phc")){
                    SqlConnectionClass.sqlquery="select CAST(ndos as char(3))+' - '+SUBSTRING(nmdos,1,30) as ID,ndos,nmdos,nmdosa,preco2,qtt1,qtt2,qprecocusto,usaiva,producao,tiposaft,idserie," +
                            "stocks,bdempresas,cmstocks,cm2stocks,rescli,resfor from ts where ndos like ? order by nmdos --where bdempresas='CL'";
                    params.add(tiposaftdestino);
                }
                Log.e("Query: ",SqlConnectionClass.sqlquery);
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                // Cleared before reading so it holds only this query's rows. It is filled for phc
                // only, one map per row in the same order as results, and stays empty for other
                // connectors.
                MainScreenActivity.ArrayDocumentos = new ArrayList<>();
                while (rs.next()) {
                    results.add(rs.getString("ID"));
                    if(LoginActivity.dbconnector.startsWith("phc")){
                        HashMap<String,String> documento=new HashMap<>();
                        documento.put("ID",rs.getString("ID"));
                        documento.put("TIPO",rs.getString("preco2"));
                        documento.put("STOCKS",rs.getString("stocks"));
                        documento.put("ENTIDADES",rs.getString("bdempresas"));
                        documento.put("SAISTOCKS",rs.getString("cmstocks"));
                        documento.put("ENTSTOCKS",rs.getString("cm2stocks"));
                        documento.put("RESCLI",rs.getString("rescli"));
                        documento.put("RESFOR",rs.getString("resfor"));
                        // A missing SAF-T type is stored as "--", so SAFT is never null; the other
                        // keys may hold null. TIPO carries preco2.
                        documento.put("SAFT",rs.getString("tiposaft")!=null?rs.getString("tiposaft"):"--");
                        MainScreenActivity.ArrayDocumentos.add(documento);
                    }
                }
                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
        }catch(Exception e){
            statusMessage="Não foram devolvidos resultados";
        }
        return results;
    }

    public List<String>getListDocProducao() {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery="select CONCAT(SUBSTRING(tdc_cod,1,2),' - ',SUBSTRING(tdc_dcr,1,20)) as ID from tdc where tdc_mov='A' and tdc_stk='E' and tdc_dad='DAD'";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="select SUBSTRING(tdc_cod,1,2)+' - '+SUBSTRING(tdc_dcr,1,20) as ID from tdc where tdc_mov='A' and tdc_stk='N'";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(Documents.TransDocumentID,1,3)+' - '+SUBSTRING(DocumentsName.Description,1,20) as ID," +
                            "Documents.TransDocumentID,DocumentsName.Description,TransactionNatureID,OperationID,StockBehavior,DefaultPrice FROM Documents " +
                            "inner join DocumentsName on Documents.TransDocumentID=DocumentsName.TransDocumentID and DocumentsName.LanguageID='PTG' where transdoctype=2 and stockbehavior in (0,5,6)" +
                            " and Operationid in (1,108,106,114,101,113) order by Description";
                }else if(LoginActivity.dbconnector.startsWith("phc")){
                    // rtrim strips the char(4) padding, so ndos 12 gives "[12] - name". The
                    // production type binds to the first placeholder and the transformation type
                    // to the second.
                    SqlConnectionClass.sqlquery="select '['+rtrim(CAST(ndos as char(4)))+'] - '+SUBSTRING(nmdos,1,30) as ID,ndos,nmdos,nmdosa,preco2,qtt1,qtt2,qprecocusto,usaiva,producao," +
                            "tiposaft,idserie,stocks,bdempresas,cmstocks,cm2stocks,rescli,resfor from ts where ndos like ? or ndos like ? order by nmdos --where bdempresas='CL'";
                    params.add(String.valueOf(MainScreenActivity.docproducao));
                    params.add(String.valueOf(MainScreenActivity.doctransformacao));
                }else if(LoginActivity.dbconnector.startsWith("primavera")){
                    // Returns one fixed row without reading any table.
                    SqlConnectionClass.sqlquery="select '['+rtrim(CAST('1' as char(4)))+'] - '+'Ordem de Produção' as ID";
                }
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                while (rs.next()) {
                    Log.e("ID-----",rs.getString("ID"));
                    results.add(rs.getString("ID"));
                }
                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
        }catch(Exception e){
            statusMessage="Não foram devolvidos resultados";
        }
        return results;
    }

    /**
     * Returns warehouse labels from column LOJ_COD. Only phc filters by allowedwarehouse, through
     * LIKE, so "%" lists all. Other connectors ignore it, and 3bc lists only rows with loj_pri=1.
     */
    public List<String>getArmazemOri(String allowedwarehouse) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    // The alias LOJ_COD replaces the raw code in the result. The label keeps the
                    // first 2 code characters followed by two spaces before the dash.
                    SqlConnectionClass.sqlquery="SELECT CONCAT(SUBSTRING(LOJ_COD,1,2),'  - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(convert(varchar, LOJ_COD ),1,2)+'  - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    // CAST to CHAR without a length pads the ID, and SUBSTRING keeps 3 characters.
                    // ID 7 gives "7   - Description", and ID 1234 is cut to "123".
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_COD,Description as LOJ_DCR FROM Warehouse order by WarehouseID";
                }
                else if(LoginActivity.dbconnector.startsWith("phc")){
                    SqlConnectionClass.sqlquery="select CAST(no as char(3))+' - '+SUBSTRING(nome,1,20) as LOJ_COD,no,nome from sz where no like ? " +
                            "order by no";
                    params.add(allowedwarehouse);
                }
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                while (rs.next()) {
                    results.add(rs.getString("LOJ_COD"));
                }
                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
        }catch(Exception e){
            statusMessage="Não foram devolvidos resultados";
        }
        return results;
    }

    /**
     * Runs the same queries as getArmazemOri; the two lists differ only when callers pass
     * different allowedwarehouse values.
     */
    public List<String>getArmazemDest(String allowedwarehouse) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    SqlConnectionClass.sqlquery="SELECT CONCAT(SUBSTRING(LOJ_COD,1,2),'  - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(convert(varchar, LOJ_COD ),1,2)+'  - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_COD,LOJ_DCR FROM loj where loj_pri=1 order by LOJ_COD";
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    SqlConnectionClass.sqlquery="SELECT SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_COD,Description as LOJ_DCR FROM Warehouse order by WarehouseID";
                }
                else if(LoginActivity.dbconnector.startsWith("phc")){
                    SqlConnectionClass.sqlquery="select CAST(no as char(3))+' - '+SUBSTRING(nome,1,20) as LOJ_COD,no,nome from sz where no like ? " +
                            "order by no";
                    params.add(allowedwarehouse);
                }
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                while (rs.next()) {
                    results.add(rs.getString("LOJ_COD"));
                }
                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
        }catch(Exception e){
            statusMessage="Não foram devolvidos resultados";
        }
        return results;
    }

    /**
     * Returns "name [code]" strings from column Cliente. With a non-empty filtro, names match
     * anywhere in the text. For 3bc and eticadata the code must equal filtro exactly, since no %
     * is added. phc ignores filtro and lists customers of docselecionado. A null filtro throws,
     * and the catch then leaves the list empty.
     */
    public List<String>getClientesSep(String filtro,String docselecionado) {
        connectionClass=new SqlConnectionClass();
        Connection connection=connectionClass.CONN();
        List<String> results=new ArrayList<>();
        try {
            if(connection==null){
                statusMessage = "Erro ao ligar ao SQL server";
            }else{
                // values bound to the query's placeholders, in order
                List<String> params=new ArrayList<>();
                if(filtro.length()>0){
                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        SqlConnectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ? OR CLI_NCO LIKE ? OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%"+filtro+"%");
                        params.add("%"+filtro+"%");
                        // The code is bound without wildcards, so it matches only whole codes.
                        params.add(filtro);
                    }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                        SqlConnectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ? OR CLI_NCO LIKE ? OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%"+filtro+"%");
                        params.add("%"+filtro+"%");
                        params.add(filtro);
                    }else if(LoginActivity.dbconnector.startsWith("sage")){
                        // sage searches the name only and lists active customers only; CustomerID
                        // 42 shows as "name [42]".
                        SqlConnectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM," +
                                "FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE ? and ActiveParty=1 order by OrganizationName";
                        params.add("%"+filtro+"%");
                    }else if(LoginActivity.dbconnector.startsWith("phc")){
                        // Lists customers that have open (fechada=0), non-cancelled (anulado=0)
                        // documents of type docselecionado with lines where qtt>0 and qtt differs
                        // from qtt2. Grouping yields one row per customer, and both filter
                        // branches run this same query.
                        SqlConnectionClass.sqlquery="select rtrim(bo.nome)+' ['+CAST(bo.no as varchar(15))+']' as Cliente from bo " +
                                "inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp and bi.qtt>0 and bi.qtt<>bi.qtt2 and bo.fechada=0 " +
                                "and bo2.anulado=0 and bo.ndos=? group by bo.no,bo.nome order by bo.no asc";
                        params.add(docselecionado);
                    }else if(LoginActivity.dbconnector.startsWith("eticadata")){
                        // The name matches partially, while the code and tax number must match
                        // whole.
                        SqlConnectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE ? or intCodigo LIKE ? or strNumContrib LIKE ? order by strNome ";
                        params.add("%"+filtro+"%");
                        params.add(filtro);
                        params.add(filtro);
                    }
                } else {
                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        SqlConnectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                        SqlConnectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }else if(LoginActivity.dbconnector.startsWith("sage")){
                        SqlConnectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM," +
                                "FederalTaxID AS CLI_CON FROM Customer where ActiveParty=1 order by OrganizationName";
                    }else if(LoginActivity.dbconnector.startsWith("phc")){
                        SqlConnectionClass.sqlquery="select rtrim(bo.nome)+' ['+CAST(bo.no as varchar(15))+']' as Cliente from bo " +
                                "inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp and bi.qtt>0 and bi.qtt<>bi.qtt2 and bo.fechada=0 " +
                                "and bo2.anulado=0 and bo.ndos=? group by bo.no,bo.nome order by bo.no asc";
                        params.add(docselecionado);
                    }else if(LoginActivity.dbconnector.startsWith("eticadata")){
                        SqlConnectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }
                }
                ps=connection.prepareStatement(SqlConnectionClass.sqlquery);
                for(int i=0;i<params.size();i++){
                    ps.setString(i+1,params.get(i));
                }
                rs=ps.executeQuery();
                while (rs.next()) {
                    results.add(rs.getString("Cliente"));
                }
                rs.close();
                ps.close();
                connection.close();
                statusMessage = "Dados Atualizados";
            }
        }catch(Exception e){
            statusMessage="Não foram devolvidos resultados";
        }
        return results;
        }

/*
 * Each public method opens its own connection, picks its SQL by the prefix of
 * LoginActivity.dbconnector, and reports its outcome in statusMessage rather than by throwing. ps and rs are
 * instance fields reused by every method, so one instance runs one query at a time.
 */

    /**
     * Binds in list order to 1-based placeholders, so the order of params.add calls must match the
     * order of "?" in the query. Every value is bound as a string, including those compared with
     * numeric code columns.
     */
    private void bindParams(List<String> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
    }

    /**
     * Returns the "Cliente" labels ("name [code]"), or an empty list on any failure. Check statusMessage to
     * tell an empty result from an error. A null filt throws inside the try and ends in the catch.
     */
    public List<String> getClientesCrg(String filt, String docfiltro) {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List<String> data = new ArrayList<String>();
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                // Name fields are wrapped in "%", while the code is passed unwrapped. For filt
                // "12" the values are "%12%", "%12%" and "12", so the code only matches exactly
                // unless filt itself holds wildcards.
                if (filt.length() > 0) {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ?"
                                + " OR CLI_NCO LIKE ?"
                                + " OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + filt + "%");
                        params.add("%" + filt + "%");
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ?"
                                + " OR CLI_NCO LIKE ?"
                                + " OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + filt + "%");
                        params.add("%" + filt + "%");
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // For sage, only the name is searched, and inactive customers are excluded
                        // in both branches.
                        connectionClass.sqlquery = "SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE ?"
                                + " and ActiveParty=1 order by OrganizationName";
                        params.add("%" + filt + "%");
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // For phc, filt is ignored. Both branches run this same query keyed only
                        // on docfiltro, as the document series bound to bo.ndos.
                        connectionClass.sqlquery = "select rtrim(bo.nome)+' ['+CAST(bo.no as varchar(15))+']' as Cliente from bo inner join bi on bo.bostamp=bi.bostamp and bi.qtt>0 and bi.qtt<>bi.qtt2 and bi.qtt<>u_qttcrg and bo.ndos=? group by bo.no,bo.nome order by bo.no asc";
                        params.add(docfiltro);
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE ?"
                                + " or intCodigo LIKE ?"
                                + " or strNumContrib LIKE ?"
                                + " order by strNome ";
                        params.add("%" + filt + "%");
                        // For eticadata, only the name is wrapped in "%". Code and tax number are
                        // matched as typed.
                        params.add(filt);
                        params.add(filt);
                    }

                } else {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer WHERE ActiveParty=1 order by OrganizationName";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "select rtrim(bo.nome)+' ['+CAST(bo.no as varchar(15))+']' as Cliente from bo inner join bi on bo.bostamp=bi.bostamp and bi.qtt>0 and bi.qtt<>bi.qtt2 and bi.qtt<>u_qttcrg and bo.ndos=? group by bo.no,bo.nome order by bo.no asc";
                        params.add(docfiltro);
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }

                }

                // The branches leave one query per connector prefix. A prefix matching none keeps
                // whatever the shared query last held.
                ps = con.prepareStatement(connectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();
                while (rs.next()) {
                    // Only the "Cliente" label is read. The other selected columns are not used
                    // here.
                    data.add(rs.getString("Cliente"));
                }

                rs.close();
                ps.close();
                con.close();

                statusMessage = "Dados Atualizados";

            }

        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return data;

    }

    /**
     * Same contract as getClientesCrg, except that phc searches the ag table by name, number or
     * tax number instead of pending document lines.
     */
    public List<String> getClientesObrSep(String filt) {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List<String> data = new ArrayList<String>();
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                if (filt.length() > 0) {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ?"
                                + " OR CLI_NCO LIKE ?"
                                + " OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + filt + "%");
                        params.add("%" + filt + "%");
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ?"
                                + " OR CLI_NCO LIKE ?"
                                + " OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + filt + "%");
                        params.add("%" + filt + "%");
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE ?"
                                + " and ActiveParty=1 order by OrganizationName";
                        params.add("%" + filt + "%");
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM ag where nome LIKE ?"
                                + " or no LIKE ?"
                                + " or ncont LIKE ?"
                                + " order by nome ";
                        // The same order rule applies as for eticadata: the name is wrapped, the
                        // number and tax number are exact.
                        params.add("%" + filt + "%");
                        params.add(filt);
                        params.add(filt);
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE ?"
                                + " or intCodigo LIKE ?"
                                + " or strNumContrib LIKE ?"
                                + " order by strNome ";
                        params.add("%" + filt + "%");
                        params.add(filt);
                        params.add(filt);
                    }


                } else {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer WHERE ActiveParty=1 order by OrganizationName";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM ag order by nome";
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }

                }

                ps = con.prepareStatement(connectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();
                while (rs.next()) {
                    data.add(rs.getString("Cliente"));
                }

                rs.close();
                ps.close();
                con.close();

                statusMessage = "Dados Atualizados";

            }

        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return data;

    }

    /**
     * Returns distinct non-blank registrations from phc invoices of types 1 and 4 that are
     * unapproved, numbered, and still have lines with quantity not yet matched by num1.
     */
    public ArrayList<String> getMatriculas() {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        ArrayList<String> data = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "";

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    connectionClass.sqlquery = "";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    // "with (nolock)" lets this read run without waiting on locks held by other
                    // writers.
                    connectionClass.sqlquery = "SELECT distinct ft.matricula FROM ft with (nolock) inner join fi with (nolock) on ft.ftstamp=fi.ftstamp where fi.qtt>0 and fi.ref<>'' and fi.qtt<>fi.num1 and ft.tipodoc in (1,4) and aprovado=0 and ft.fno>0 and len(rtrim(ft.matricula))!=0 order by ft.matricula";
                }
                Log.e("Query: ", connectionClass.sqlquery);

                ps = con.prepareStatement(connectionClass.sqlquery);
                rs = ps.executeQuery();
                while (rs.next()) {
                    data.add(rs.getString("matricula"));
                }

                rs.close();
                ps.close();
                con.close();

                statusMessage = "Dados Atualizados";

            }

        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return data;

    }

    public ArrayList<String> getUsersErp() {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        ArrayList<String> data = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "";

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    connectionClass.sqlquery = "";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "IF OBJECT_ID (N'Tabelaxxx', N'U') IS NOT NULL SELECT 1 AS existe ELSE SELECT 0 AS existe;";
                }
                Log.e("Query: ", connectionClass.sqlquery);

                ps = con.prepareStatement(connectionClass.sqlquery);
                rs = ps.executeQuery();
                while (rs.next()) {
                    data.add(rs.getString("username"));
                }

                rs.close();
                ps.close();
                con.close();

                statusMessage = "Dados Atualizados";

            }

        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
        }
        return data;

    }

    /**
     * Returns statusMessage, so the caller gets "OK" or an error text rather than a row count.
     */
    public String InsereLinhasInvSQL() {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        // Creates the inventory table when missing, then runs the pending query
        String sqlquery = "IF OBJECT_ID('dbo.sx_inventarios', 'U') IS NULL \n" +
                "begin\n" +
                "  CREATE TABLE [dbo].[sx_inventarios](\n" +
                "[ProductCategory] [nvarchar](25) NOT NULL DEFAULT (''),\n" +
                "[ItemID] [nvarchar](25) NOT NULL DEFAULT (''),\n" +
                "[Description] [nvarchar](150) NOT NULL DEFAULT (''),\n" +
                "[Barcode] [nvarchar](25) NOT NULL DEFAULT (''),\n" +
                "[PhysicalQty] decimal(10,2) NOT NULL DEFAULT (0),\n" +
                "[UnitOfMeasure] [nvarchar](10) NOT NULL DEFAULT ('UNI'),\n" +
                "[WarehouseID] [int] NOT NULL DEFAULT (0),\n" +
                "[DtAlt] [datetime] NOT NULL DEFAULT (CAST(getdate() as date)),\n" +
                "[PCM] [float] NOT NULL DEFAULT ((0)),\n" +
                "[PCU] [float] NOT NULL DEFAULT ((0)),\n" +
                "[PCM_StockValue] [float] NOT NULL DEFAULT ((0)),\n" +
                "[PCU_StockValue] [float] NOT NULL DEFAULT ((0)),\n" +
                "[ColorID] [int] NOT NULL DEFAULT (0),\n" +
                "[SizeID] [int] NOT NULL DEFAULT (0),\n" +
                "[LoteID] [nvarchar](25) NULL DEFAULT ('0'),\n" +
                "[Validade] [date] NULL DEFAULT ('1900-01-01'),\n" +
                "[CountedQty] [decimal](10,2) NOT NULL DEFAULT (0),\n" +
                "[PickingID] [float] NULL DEFAULT (0),\n" +
                "[TerminalID] [nvarchar](25) NULL DEFAULT ('0'),\n" +
                ")\n" +
                "end\n";

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {

                // sqlquery is read through the class, so it is the shared static query. Every
                // getXxx method in this class overwrites it, so the statement to append must be
                // set right before this call.
                String sqlquery1 = SqlConnectionClass.sqlquery;
                // The appended statement follows "end\n", so it runs whether or not the table was
                // just created, in the same batch.
                sqlquery+= sqlquery1;
                Log.e("Query", sqlquery);

                ps = con.prepareStatement(sqlquery);
                ps.executeUpdate();
                ps.close();
                con.close();

                statusMessage = "OK";
            }

        } catch (Exception ex) {
            System.out.println(ex);
            statusMessage = "Não foram devolvidos resultados";
        }

        return statusMessage;

    }

    /**
     * ArtigosValidos is a comma-separated list of codes. The result lists each code found neither
     * as a POS id, nor as a barcode or id of an item without colors, as ",A,B". It is "" when all
     * codes are known.
     */
    public String getCBAInvalidos(String ArtigosValidos) {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        String artsinal = "";
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    // The same list is bound once as the STRING_SPLIT argument and is also
                    // inspected as raw text below to decide whether the color/size union is added.
                    params.add(ArtigosValidos);
                    // The dash-dash line is a SQL comment that ends at its "\n"; removing that
                    // newline would comment out the live WHERE clause that follows.
                    connectionClass.sqlquery = "select value from ( SELECT value FROM STRING_SPLIT(?, ',')) as a\n" +
                            " --where value not in (select POSIdentity.POSItemID from POSIdentity with (NOLOCK)) and value not in (select Item.BarCode from Item with (NOLOCK))\n" +
                            " where value not in (select POSIdentity.POSItemID from POSIdentity with (NOLOCK) \n" +
                            " union all select Item.BarCode from Item with (NOLOCK) where itemid not in (select itemid from ItemColor)\n" +
                            " union all select ItemID from Item with (NOLOCK) where itemid not in (select itemid from ItemColor)\n "+
                            ((ArtigosValidos.contains("'2")||ArtigosValidos.contains("'0")||ArtigosValidos.contains(",2")||ArtigosValidos.contains(",0"))?" union all select CASE WHEN len(value)=14 and len(Barcode)=7 THEN CONCAT('0',Barcode,FORMAT(ItemColor.ColorID,'000'),FORMAT(ItemSize.SizeID,'000')) \n" +
                            " WHEN len(value)=14 and len(Barcode)=8 THEN CONCAT(Barcode,FORMAT(ItemColor.ColorID,'000'),FORMAT(ItemSize.SizeID,'000')) ELSE '' END \n" +
                            " from Item with (NOLOCK) inner join ItemColor with (NOLOCK) on Item.ItemID=ItemColor.ItemID inner join ItemSize with (NOLOCK) on Item.ItemID=ItemSize.ItemID\n":"")+
                            ")";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";

                }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    connectionClass.sqlquery = "XXX";

                }
                Log.e("Query Cba.:",connectionClass.sqlquery);

                ps = con.prepareStatement(connectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();

                while (rs.next()) {
                    // Each value is prefixed with a comma, so a non-empty result always starts
                    // with ",".
                    artsinal += "," + rs.getString("value");
                }

                rs.close();
                ps.close();
                con.close();

                statusMessage = "Dados Atualizados";

            }

        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Vend.", "Erro");
        }

        return artsinal;
    }

    /**
     * CaixasValidas is a comma-separated list of box codes. The result holds the codes missing
     * from MEGA_Mapa_armazem_caixa, each prefixed with ",".
     */
    public String getCaixasInvalidas(String CaixasValidas) {

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        String artsinal = "";
        List<String> params = new ArrayList<String>();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {


                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";

                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    params.add(CaixasValidas);
                    // If that table does not exist, the query returns the single value "Erro na
                    // tabela de Caixas", so the caller receives ",Erro na tabela de Caixas"
                    // instead of box codes.
                    connectionClass.sqlquery = "IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='MEGA_Mapa_armazem_caixa') \n" +
                            "select value from ( SELECT value FROM STRING_SPLIT(?, ',')) as a where value not in (select code from MEGA_Mapa_armazem_caixa with (NOLOCK)) \n" +
                            "ELSE \n"+
                            "select 'Erro na tabela de Caixas' as value";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";

                }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    connectionClass.sqlquery = "XXX";

                }

                ps = con.prepareStatement(connectionClass.sqlquery);
                bindParams(params);
                rs = ps.executeQuery();

                while (rs.next()) {
                    artsinal += "," + rs.getString("value");
                }

                rs.close();
                ps.close();
                con.close();

                statusMessage = "Dados Atualizados";

            }

        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";
            Log.e("Vend.", "Erro");
        }

        return artsinal;
    }

        /**
         * Returns ",id" entries for items on the given document whose stock row in the outgoing
         * warehouse, for the same color and size, has PhysicalQty below zero. An item appears once
         * per matching detail line.
         */
        public String getArtigosNegativos(String documento) {

            connectionClass = new SqlConnectionClass();
            Connection con = connectionClass.CONN();

            String artinv = "";
            List<String> params = new ArrayList<String>();

            try {
                if (con == null) {
                    statusMessage = "Erro ao ligar ao SQL server";
                } else {


                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        connectionClass.sqlquery = "XXX";

                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // documento must be written as "TransSerial/TransDocument/TransDocNumber",
                        // for example "A/FT/123", to equal the CONCAT on the server.
                        connectionClass.sqlquery = "select det.ItemID as ItemID from stocktransactiondetails as det WITH (NOLOCK)\n" +
                                "inner join stock WITH (NOLOCK) on det.itemid=stock.itemid and det.ColorID=stock.colorid and det.SizeID=stock.SizeID and det.WarehouseOutgoing=stock.WarehouseID\n" +
                                "where CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber)=? and PhysicalQty<0";
                        params.add(documento);
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "XXX";

                    }else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "XXX";

                    }
                    Log.e("Query Cba.:",connectionClass.sqlquery);

                    ps = con.prepareStatement(connectionClass.sqlquery);
                    bindParams(params);
                    rs = ps.executeQuery();

                    while (rs.next()) {
                        artinv += "," + rs.getString("ItemID");
                    }

                    rs.close();
                    ps.close();
                    con.close();

                    statusMessage = "Dados Atualizados";

                }

            } catch (Exception ex) {
                statusMessage = "Não foram devolvidos resultados";
                Log.e("Artigos Invalidos. ", "Erro");
            }

            return artinv;
        }

/*
 * Each call opens its own connection and reports its outcome in statusMessage. The ps and rs fields are reused
 * by every method.
 */

    //Consulta SQL
    //Verificar se a tabela existe na base de dados
    public String getInfoTabela(String tb) {
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        //resultado: 1 se a tabela existe, 0 se nao existe
        String res="";

        try {
            if (connect == null) {
                // Without a connection the method returns "" and only statusMessage tells the cause.
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                //Query
                boolean parametrizada = false;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
                        LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else {
                    // OBJECT_ID with N'U' only matches user tables, so the query always returns
                    // one row with 1 or 0.
                    SqlConnectionClass.sqlquery = "IF OBJECT_ID (?, N'U') IS NOT NULL " +
                            "SELECT 1 AS existe ELSE SELECT 0 AS existe;";
                    parametrizada = true;
                }

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                // Binds only when the chosen query has the placeholder.
                if (parametrizada) {
                    ps.setString(1, tb);
                }
                rs = ps.executeQuery();

                // Keeps the last row's value; with no rows the method returns "".
                while (rs.next()) {
                    res = rs.getString("existe");
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";

            Log.e("Resultado.", "Erro");
        }
        return res;
    }

    //Conta os registos da tabela em que o campo tem o valor indicado
    public String getValueCampoTabela(String tb,String cp,String vl) {
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        //numero de registos encontrados
        String contaterc="";

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                //Query
                SqlConnectionClass.sqlquery = "select count(*) as conta from " + tb + " where " + cp + "=?";

                // Only vl is bound; tb and cp go into the query text as given.
                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                ps.setString(1, vl);
                rs = ps.executeQuery();

                // count(*) always returns one row, so this is the count as text, e.g. "0".
                while (rs.next()) {
                    contaterc = rs.getString("conta");
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";

            Log.e("Resultado.", "Erro");
        }
        return contaterc;
    }

    /**
     * Runs whatever SqlConnectionClass.sqlquery already holds. The caller must set it first, with
     * the wanted column aliased "campo".
     */
    public String getFieldData(){
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        //valor do campo
        String campo="";

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                //Query
                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                while (rs.next()) {
                    campo = rs.getString("campo");
                }

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";

            Log.e("Resultado.", "Erro");
        }

        return campo;
    }

    public String getStringExtra(String idcaracteristica,String idvaloracar,String idcabdoc){
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        //valor do campo
        String campo="";

        try {
            if (connect == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                String queryextravalues="";
                boolean parametrizada = false;
                //Query
                if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
                        LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }else if(LoginActivity.dbconnector.startsWith("sage")) { //Sage
                    // Counts whether the extra field is configured for this document type; the
                    // value lookup runs only when that count is non-zero.
                    queryextravalues=" select count(ExtraFieldID) as conta from ConfExtraFieldsDocuments"+
                            " where ExtraFieldID=?" +
                            " and TransDocumentID=?";
                    // Splits the field's answer list on ';' and keeps the entry containing
                    // "(idvaloracar)". With "Red (1);Blue (2)" and idvaloracar "2", the result is
                    // "Blue (2)". The placeholders bind, in order, idcaracteristica, idcabdoc and
                    // idvaloracar.
                    SqlConnectionClass.sqlquery = " select value from STRING_SPLIT(( select CAST(LongTextAnswersList as varchar(MAX)) from " +
                            "ConfExtraFields where ExtraFieldID=?" +
                            " and ConfExtraFields.ExtraFieldID in" +
                            " (select ExtraFieldID from ConfExtraFieldsDocuments as cfd where cfd.TransDocumentID=?)" +
                            "), ';') as a where a.value like '%(' + ? + ')%'";
                    parametrizada = true;
                }else if(LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }else if(LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }

                ps = connect.prepareStatement(queryextravalues);
                if (parametrizada) {
                    ps.setString(1, idcaracteristica);
                    ps.setString(2, idcabdoc);
                }
                rs = ps.executeQuery();

                // Starts at "0" so a query with no rows counts as not configured and yields "-1".
                String contagem="0";
                while (rs.next()) {
                    contagem = rs.getString("conta");
                }

                // A return of "-1" means the field is not configured for the document. "" means it
                // is configured but no answer entry matched.
                if(Integer.parseInt(contagem)!=0) {
                    ps=null;
                    rs=null;

                    ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                    if (parametrizada) {
                        ps.setString(1, idcaracteristica);
                        ps.setString(2, idcabdoc);
                        ps.setString(3, idvaloracar);
                    }
                    rs = ps.executeQuery();

                    while (rs.next()) {
                        campo = rs.getString("value");
                    }
                }else
                    campo="-1";

                rs.close();
                ps.close();
                connect.close();

                statusMessage = "Dados Atualizados";
            }
        } catch (Exception ex) {
            statusMessage = "Não foram devolvidos resultados";

            Log.e("Extra:", ex.toString());
        }

        return campo;
    }

    /**
     * Status goes to LoginActivity.sqlmsg rather than statusMessage.
     */
    public List<String> getUtilizadores(int tipoutl) {
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        final List<String> result = new ArrayList<String>();

        try {
            if (connect == null) {
                LoginActivity.sqlmsg = "Erro ao ligar ao SQL server";
            } else {
                //Query
                if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
                        LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT CODIGO as codigo,RTRIM(NOME) AS utilizador FROM utl where codigo>0";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")) {

                    // tipoutl 0 limits the list to users of store 99 or of the current
                    // LoginActivity.loja.
                    SqlConnectionClass.sqlquery = "SELECT CODIGO as codigo,RTRIM(NOME) AS utilizador FROM conf.dbo.utl where codigo>0 and mag<>''"
                            +(tipoutl==0?" and (UTL_LOJ=99 or UTL_LOJ="+LoginActivity.loja+") ":"");
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    // Uses Mega_Users when that table exists, which adds the store per user.
                    // Otherwise it falls back to Salesman with store 0. tipoutl 0 also requires a
                    // non-empty IdentityCard.
                    SqlConnectionClass.sqlquery = "IF EXISTS(SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Mega_Users') " +
                            "\nselect CASE WHEN Mega_Users.SalesmanID is null THEN 0 ELSE Mega_Users.SalesmanID END as codigo,SalesmanName as utilizador,Password,CASE WHEN LojaID is null THEN 0 ELSE LojaID END as armazem from " +
                            "Mega_Users inner join Salesman on Mega_Users.SalesmanID=Salesman.SalesmanID where Password!='xxxzzzz' and Salesman.Inactive=0 and ((LojaID!=0 and TipoArmazem='Loj') or TipoArmazem!='Loj') order by SalesmanName " +
                            "\nELSE \nselect SalesmanID as codigo,SalesmanName as utilizador,SalesmanPassword as Password,0 as armazem from salesman where "+
                            (tipoutl==0?" len(IdentityCard)!=0 and ":"")+
                            " Salesman.Inactive=0 order by SalesmanName --and SalesmanPassword!=''\n";
                }else if(LoginActivity.dbconnector.startsWith("phc")){
                    // When the US table has a u_pass column, only users with u_pass different from
                    // 0 are listed.
                    SqlConnectionClass.sqlquery = "IF EXISTS(SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'US' AND " +
                            "COLUMN_NAME = 'u_pass') SELECT userno as codigo,RTRIM(usercode) AS utilizador FROM us where u_pass!=0\n" +
                            "ELSE\n" +
                            "SELECT userno as codigo,RTRIM(usercode) AS utilizador FROM us";

                }else if(LoginActivity.dbconnector.startsWith("eticadata")){
                    // When CA_PassPda exists, the list shows the PDA login, and only for sellers
                    // with a password set. Otherwise it shows the seller name.
                    SqlConnectionClass.sqlquery = "IF EXISTS(SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Tbl_Gce_Vendedores' AND " +
                            "COLUMN_NAME = 'CA_PassPda')\n" +
                            "SELECT intCodigo as codigo,RTRIM(CA_LoginPda) AS utilizador FROM Tbl_Gce_Vendedores where (CA_PassPda is  not null and CA_PassPda!='' )\n" +
                            "ELSE\n" +
                            "SELECT intCodigo as codigo,RTRIM(strNome) AS utilizador FROM Tbl_Gce_Vendedores";

                }

                Log.e("Query",SqlConnectionClass.sqlquery);

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                while (rs.next()) {
                    // For Sage, each entry is the name, a run of spaces, then "# codigo #
                    // armazem", so callers can split on '#'. For example, "Name<spaces># 5 # 2".
                    if(LoginActivity.dbconnector.startsWith("sage")) {
                        result.add(rs.getString("utilizador") +
                                "                                                                  #" +
                                " " +
                                rs.getString("codigo") +
                                " # " +
                                rs.getString("armazem"));
                    }else{
                        result.add(rs.getString("utilizador"));
                    }
                }

                rs.close();
                ps.close();
                connect.close();

                LoginActivity.sqlmsg = "Dados Atualizados";
            }
        } catch (Exception ex) {
            // Rows added before the failure stay in the returned list.
            LoginActivity.sqlmsg = "Erro: Não foram devolvidos resultados";
        }

        return result;
    }

/*
 * Looks up one article in the back-end database chosen by LoginActivity.dbconnector and copies the
 * result into PrintingActivity's static label fields. Results and status are passed only through
 * static fields, never through return values.
 */

    /**
     * ref is the article reference and barcode is a scanned code; only the sage query reads
     * barcode. The outcome is reported in LoginActivity.sqlmsg. With several rows the last row
     * wins, and with no rows the PrintingActivity fields keep their earlier values.
     */
    public void GetDadosEtqArtigo(String ref, String barcode) {
        // Stays empty when dbconnector matches none of the prefixes below, so no parameters are
        // bound in that case.
        String[] queryParams = new String[0];
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        try {
            // A failed connection only sets the message and leaves PrintingActivity untouched.
            if (connection == null) {
                LoginActivity.sqlmsg = "Erro ao ligar ao SQL server";
            } else {
                // The "3bc.pt" and "3bcmysql" prefixes skip this whole chain and use the last pair
                // of queries at the bottom. Every other connector is matched by its prefix here.
                if (!LoginActivity.dbconnector.startsWith("3bc.pt") && !LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // An ivaempresa starting with "S" means the stored ART_VEN already
                        // includes tax, so the net ART_SIVA is derived by dividing. Example: 12.30
                        // / (1 + 23/100) = 10.000. FLOOR drops a fractional rate, so 23.5 is
                        // applied as 23.
                        if (LoginActivity.ivaempresa.startsWith("S")) {
                            // ART_VMC is ART_VSC / 7 * 30, so ART_VSC 14 gives 60.00. ART_COB is
                            // (ART_QNT / ART_VSC) / 7, so 140 and 14 give 1.43. The CASE returns 0
                            // instead of dividing by zero. ART_STKLOJA is read only from the store
                            // with LOJ_PRI=1.
                            SqlConnectionClass.sqlquery = "SELECT '' as QntPendCli, '' as QntPendFor,'' as artmsg,CAST(art_pso as decimal (10,2)) as artemb,CAST(art_emb as decimal (10,2)) as artcxa,art.art_obs,rtrim(art.ART_REF) as ART_REF, CAST(ROUND(ART_VEN/(1+(FLOOR(IVA_TAX)/100)),3) AS DECIMAL(15,3)) AS ART_SIVA, 	ROUND(ART_VEN,3) AS ART_VEN, art.ART_DCR, CAST(ROUND(ART_CST,3) AS DECIMAL(15,3))  AS ART_CST,	FAM_DCR AS ART_FAM, 	art.ART_QNT as ART_QNT, FLOOR(IVA_TAX) AS ART_IVA, FLOOR(IVA_TAX) AS IVA_TAX, ART_VSC as ART_VSC,CAST(ROUND((ART_VSC/7*30),2) AS DECIMAL(15,2)) as ART_VMC, 	CASE WHEN (ART_VSC<>0 AND art.ART_QNT<>0) THEN CAST(ROUND(((art.ART_QNT/ART_VSC)/7),2) AS DECIMAL(15,2)) ELSE 0 END as ART_COB, 	exs.ART_QNT as ART_STKLOJA,	art.ART_QNT as ART_STKTOTAL,'' as ARMLOC, ART_CBP,  CAST(ROUND(ART_CSF,3) AS DECIMAL(15,3))  AS ART_PCU, CAST(ROUND(ART_MED,3) AS DECIMAL(15,3))  AS ART_PCM 	FROM art,fam,iva,exs,loj where art.ART_REF=exs.ART_REF and exs.ART_LOJ=loj.LOJ_COD and loj.LOJ_PRI=1 	and art.ART_FAM=FAM_COD and art.ART_IVA=IVA_COD AND art.ART_REF =?";
                            queryParams = new String[]{ref};
                        } else {
                            // This is the same column set as the branch above, but the stored
                            // ART_VEN is net. ART_SIVA is the stored value, and ART_VEN adds tax:
                            // 10.000 * 1.23 = 12.300.
                            SqlConnectionClass.sqlquery = "SELECT '' as QntPendCli, '' as QntPendFor,'' as artmsg,CAST(art_pso as decimal (10,2)) as artemb,CAST(art_emb as decimal (10,2)) as artcxa,art.art_obs,rtrim(art.ART_REF) as ART_REF, CAST(ROUND(ART_VEN*(1+(FLOOR(IVA_TAX)/100)),3) AS DECIMAL(15,3)) AS ART_VEN, 	ROUND(ART_VEN,3) AS ART_SIVA, art.ART_DCR, CAST(ROUND(ART_CST,3) AS DECIMAL(15,3))  AS ART_CST,	FAM_DCR AS ART_FAM, 	art.ART_QNT as ART_QNT, FLOOR(IVA_TAX) AS ART_IVA, FLOOR(IVA_TAX) AS IVA_TAX, ART_VSC as ART_VSC,CAST(ROUND((ART_VSC/7*30),2) AS DECIMAL(15,2)) as ART_VMC, 	CASE WHEN (ART_VSC<>0 AND art.ART_QNT<>0) THEN CAST(ROUND(((art.ART_QNT/ART_VSC)/7),2) AS DECIMAL(15,2)) ELSE 0 END as ART_COB, 	exs.ART_QNT as ART_STKLOJA,	art.ART_QNT as ART_STKTOTAL,'' as ARMLOC, ART_CBP,  CAST(ROUND(ART_CSF,3) AS DECIMAL(15,3))  AS ART_PCU, CAST(ROUND(ART_MED,3) AS DECIMAL(15,3))  AS ART_PCM 	FROM art,fam,iva,exs,loj where art.ART_REF=exs.ART_REF and exs.ART_LOJ=loj.LOJ_COD and loj.LOJ_PRI=1 	and art.ART_FAM=FAM_COD and art.ART_IVA=IVA_COD AND art.ART_REF =?";
                            queryParams = new String[]{ref};
                        }
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "select * from ( SELECT '' as QntPendCli, '' as QntPendFor,'' as artmsg,'' as artemb,'' as artcxa,Item.Comments as art_obs,'0' as ART_DSCPRM,row_number() OVER (ORDER BY Item.ItemID) ART_COD, rtrim(item.ITEMID) AS ART_REF, 	CAST(ROUND(TAXINCLUDEDPRICE,3) AS DECIMAL(20,3)) AS ART_VEN, 	ROUND(UNITPRICE,3) AS ART_SIVA, 	ItemNames.Description AS ART_DCR, 	AvailableQty as ART_QNT, Item.BinLocation as ARMLOC, 	Item.FamilyID AS FAM_DCR, Fullpath AS ART_FAM, item.TaxableGroupID AS ART_IVA, 	Taxrate AS IVA_TAX, TaxTable.TaxSequenceID AS IVA_SEQ, Item.Barcode AS ART_CBP, 	'0' as ART_VSC, '0' as ART_VMC, '0' as ART_COB, AvailableQty as ART_STKLOJA 	FROM Item,ItemSellingPrices,ItemNames,Family,TaxTable,taxablegrouprules 	WHERE item.FamilyID=Family.FamilyID and item.ITEMID=ItemNames.ItemID and ItemNames.LanguageID='PTG' and 	item.ITEMID=ItemSellingPrices.itemid and ItemSellingPrices.PricelineID='" + LoginActivity.dbprice + "' and SizeID=0 and 	taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and 	taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' and 	item.TaxableGroupID=TaxableGroupRules.TaxableGroupID and  (Item.ItemID =? or Item.Barcode = ? or Item.ItemID=(Select ItemID as ART_REF3 from POSIdentity where PosItemID=?)) 	) as a  inner join 	(SELECT rtrim(item.ITEMID) AS ART_REF2,	CAST(ROUND(UNITPRICE,3) AS DECIMAL(20,3))  AS ART_CST,	CAST(ROUND(UNITPRICE,3) AS DECIMAL(20,3))  AS ART_PCU,	CAST(ROUND(UNITPRICE,3) AS DECIMAL(20,3))  AS ART_PCM 	FROM Item,ItemSellingPrices	where item.ITEMID=ItemSellingPrices.itemid 	and ItemSellingPrices.PricelineID=0 and SizeID=0 and  (Item.ItemID =? or Item.Barcode = ? or Item.Barcode = ? or Item.ItemID=(Select ItemID as ART_REF3 from POSIdentity where PosItemID=?)) 	) as b 	on a.ART_REF = b.ART_REF2 	order by a.ART_REF";
                        // The order must follow the seven placeholders. Subquery a takes ItemID,
                        // Barcode and PosItemID (ref, barcode, ref). Subquery b takes ItemID,
                        // Barcode, Barcode and PosItemID (ref, ref, barcode, ref).
                        queryParams = new String[]{ref, barcode, ref, ref, ref, barcode, ref};
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // When iva1incl=1, epv1 already includes tax and the net price is derived
                        // from it. Otherwise tax is added to get the gross price. ART_CBP is
                        // always '', so the barcode falls back to the reference below.
                        SqlConnectionClass.sqlquery = "SELECT '' as QntPendCli, '' as QntPendFor,'' as artmsg,'' as artemb,'' as artcxa,'' as art_obs,rtrim(st.ref) AS ART_REF, CASE WHEN iva1incl=1 THEN CAST(Round(st.epv1,3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv1*(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) END AS ART_VEN, CASE WHEN iva1incl=1 THEN CAST(Round(st.epv1/(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv1,3) AS DECIMAL(15,3)) END AS ART_SIVA, st.design AS ART_DCR, CAST(ROUND(epcusto,3) AS DECIMAL(15,3))  AS ART_CST, CAST(ROUND(epcusto,3) AS DECIMAL(15,3))  AS ART_PCU, CAST(ROUND(epcusto,3) AS DECIMAL(15,3))  AS ART_PCM,	faminome AS ART_FAM, tabiva AS ART_IVA,	taxasiva.taxa AS IVA_TAX, '' as ART_CBP,'' as ARMLOC, '0' as ART_VSC, '0' as ART_VMC, '0' as ART_COB, CAST(Round(stock,3) AS DECIMAL(15,2)) as ART_STKLOJA, CAST(Round(stock,3) AS DECIMAL(15,2)) as ART_QNT FROM st,taxasiva	WHERE st.tabiva=taxasiva.codigo and st.ref =?";
                        queryParams = new String[]{ref};
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        // The main price row is picked by intNumero equal to dbprice, spliced in
                        // as a number. ART_QNT sums stock in warehouse LoginActivity.loja, while
                        // ART_STKLOJA sums warehouse 1. When the SUM is null, the CASE turns it
                        // into '0'. The left join on ArtigosReferencias can return one row per
                        // alternative code, and the loop keeps the last. intTpIVA=1 marks a price
                        // that already includes tax.
                        SqlConnectionClass.sqlquery = "select strMensagem as artmsg,CASE WHEN CA_EMB is null THEN '' ELSE CA_EMB END  as artemb,CASE WHEN CA_QD is null THEN '' ELSE CA_QD END as artcxa,Tbl_Gce_Artigos.strDescricaoCompl as art_obs,CASE WHEN Tbl_Gce_Artigos.fltPCReferencia>0 THEN CAST(ROUND(Tbl_Gce_Artigos.fltPCReferencia,3) AS DECIMAL(15,3)) ELSE 0 END as ART_PCU,CASE WHEN Tbl_Gce_Artigos.fltPCReferencia>0 THEN CAST(ROUND(Tbl_Gce_Artigos.fltPCReferencia,3) AS DECIMAL(15,3)) ELSE 0 END as ART_MED,CASE WHEN Tbl_Gce_Artigos.fltPCReferencia>0 THEN CAST(ROUND(Tbl_Gce_Artigos.fltPCReferencia,3) AS DECIMAL(15,3)) ELSE 0 END as ART_PCM,'0' as ART_DSCPRM, CASE WHEN Tbl_Gce_ArtigosReferencias.strCodReferencia is null THEN Tbl_Gce_Artigos.strCodigo ELSE Tbl_Gce_ArtigosReferencias.strCodReferencia END as ART_COD, rtrim(Tbl_Gce_Artigos.strCodigo) as ART_REF,CASE WHEN Tbl_Gce_ArtigosPrecos.intTpIVA=1 THEN CAST(ROUND(Tbl_Gce_ArtigosPrecos.fltPreco,3 )AS decimal(15,3)) ELSE CAST(ROUND(Tbl_Gce_ArtigosPrecos.fltPreco*(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END AS ART_VEN,CASE WHEN Tbl_Gce_ArtigosPrecos.intTpIVA=0 THEN CAST(ROUND(Tbl_Gce_ArtigosPrecos.fltPreco,3) AS decimal(15,3)) ELSE CAST(ROUND(Tbl_Gce_ArtigosPrecos.fltPreco/(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END AS ART_SIVA,Tbl_Gce_Artigos.strDescricao as ART_DCR,(select CASE WHEN CAST(sum(fltStockQtd) AS decimal(15,2)) is null THEN '0' ELSE CAST(sum(fltStockQtd) AS decimal(15,2)) END as a from Tbl_Gce_ArtigosArmLocalLote where Tbl_Gce_ArtigosArmLocalLote.strCodArtigo=Tbl_Gce_Artigos.strCodigo and strCodArmazem='" + LoginActivity.loja + "') as  ART_QNT,Tbl_Gce_Tipos_Artigos.strCodigo as ART_FAM,Tbl_Gce_Tipos_Artigos.strDescricao as FAM_DCR,Tbl_Taxas_Iva.intCodigo AS ART_IVA,CAST(Tbl_Taxas_Iva.fltTaxa AS decimal(15,3)) AS IVA_TAX,Tbl_Gce_Artigos.strCodBarras as ART_CBP,Tbl_Gce_Artigos.strPosicao as ARMLOC, CASE WHEN Tbl_Gce_Artigos.fltPCReferencia>0 THEN CAST(ROUND(Tbl_Gce_Artigos.fltPCReferencia,3) AS DECIMAL(15,3)) ELSE 0 END as ART_CST,'' as ART_VSC,'' as ART_VMC,'' AS ART_COB,Tbl_Gce_Artigos.strDescricao as ART_DCR,(select CASE WHEN CAST(sum(fltStockQtd) AS decimal(15,2)) is null THEN '0' ELSE CAST(sum(fltStockQtd) AS decimal(15,2)) END as a from Tbl_Gce_ArtigosArmLocalLote where Tbl_Gce_ArtigosArmLocalLote.strCodArtigo=Tbl_Gce_Artigos.strCodigo and strCodArmazem=1) as  ART_STKLOJA,CASE WHEN p1.fltPreco>0 THEN CASE WHEN p1.intTpIVA=1 THEN CAST(ROUND(p1.fltPreco,3 )AS decimal(15,3)) ELSE CAST(ROUND(p1.fltPreco*(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC1CIVA,CASE WHEN p2.fltPreco>0 THEN CASE WHEN p2.intTpIVA=1 THEN CAST(ROUND(p2.fltPreco,3 )AS decimal(15,3)) ELSE CAST(ROUND(p2.fltPreco*(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC2CIVA,CASE WHEN p3.fltPreco>0 THEN CASE WHEN p3.intTpIVA=1 THEN CAST(ROUND(p3.fltPreco,3 )AS decimal(15,3)) ELSE CAST(ROUND(p3.fltPreco*(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC3CIVA,CASE WHEN p4.fltPreco>0 THEN CASE WHEN p4.intTpIVA=1 THEN CAST(ROUND(p4.fltPreco,3 )AS decimal(15,3)) ELSE CAST(ROUND(p4.fltPreco*(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC4CIVA,CASE WHEN p5.fltPreco>0 THEN CASE WHEN p5.intTpIVA=1 THEN CAST(ROUND(p5.fltPreco,3 )AS decimal(15,3)) ELSE CAST(ROUND(p5.fltPreco*(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC5CIVA,CASE WHEN p1.fltPreco>0 THEN CASE WHEN p1.intTpIVA=0 THEN CAST(ROUND(p1.fltPreco,3) AS decimal(15,3)) ELSE CAST(ROUND(p1.fltPreco/(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC1SIVA,CASE WHEN p2.fltPreco>0 THEN CASE WHEN p2.intTpIVA=0 THEN CAST(ROUND(p2.fltPreco,3) AS decimal(15,3)) ELSE CAST(ROUND(p2.fltPreco/(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC2SIVA,CASE WHEN p3.fltPreco>0 THEN CASE WHEN p3.intTpIVA=0 THEN CAST(ROUND(p3.fltPreco,3) AS decimal(15,3)) ELSE CAST(ROUND(p3.fltPreco/(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC3SIVA,CASE WHEN p4.fltPreco>0 THEN CASE WHEN p4.intTpIVA=0 THEN CAST(ROUND(p4.fltPreco,3) AS decimal(15,3)) ELSE CAST(ROUND(p4.fltPreco/(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC4SIVA,CASE WHEN p5.fltPreco>0 THEN CASE WHEN p5.intTpIVA=0 THEN CAST(ROUND(p5.fltPreco,3) AS decimal(15,3)) ELSE CAST(ROUND(p5.fltPreco/(1+(Tbl_Taxas_Iva.fltTaxa/100)),3) AS decimal(15,3)) END ELSE 0 END AS PRC5SIVA,Tbl_Gce_Artigos.bitInactivo as ART_SIT,CASE WHEN p1.fltDesconto1>0 THEN CAST(ROUND(p1.fltDesconto1,2) AS decimal(15,2)) ELSE 0 END as DSC1,CASE WHEN p2.fltDesconto1>0 THEN CAST(ROUND(p2.fltDesconto1,2) AS decimal(15,2)) ELSE 0 END as DSC2,CASE WHEN p3.fltDesconto1>0 THEN CAST(ROUND(p3.fltDesconto1,2) AS decimal(15,2)) ELSE 0 END as DSC3,CASE WHEN p4.fltDesconto1>0 THEN CAST(ROUND(p4.fltDesconto1,2) AS decimal(15,2)) ELSE 0 END as DSC4,CASE WHEN p5.fltDesconto1>0 THEN CAST(ROUND(p5.fltDesconto1,2) AS decimal(15,2)) ELSE 0 END as DSC5 \n,(SELECT CAST(SUM(CASE WHEN intTpEntidade <= 1 THEN fltQuantidadePend ELSE 0 END) as decimal(10,2)) AS ValorPendCli FROM Mov_Encomenda_Lin  WITH (NOLOCK) LEFT JOIN Mov_Encomenda_Cab  WITH (NOLOCK) ON (Mov_Encomenda_Lin.strCodSeccao = Mov_Encomenda_Cab.strCodSeccao AND Mov_Encomenda_Lin.strAbrevTpDoc = Mov_Encomenda_Cab.strAbrevTpDoc AND Mov_Encomenda_Lin.strCodExercicio = Mov_Encomenda_Cab.strCodExercicio AND Mov_Encomenda_Lin.intNumero = Mov_Encomenda_Cab.intNumero) WHERE strCodArtigo = Tbl_gce_artigos.strCodigo AND fltQuantidadePend <> 0 AND Mov_Encomenda_Cab.bitQuotation = 0 AND intTpEntidade <= 3) as QntPendCli \n,(SELECT CAST(SUM(CASE WHEN intTpEntidade <= 1 THEN 0 ELSE fltQuantidadePend END) as decimal(10,2)) AS ValorPendFor FROM Mov_Encomenda_Lin  WITH (NOLOCK) LEFT JOIN Mov_Encomenda_Cab  WITH (NOLOCK) ON (Mov_Encomenda_Lin.strCodSeccao = Mov_Encomenda_Cab.strCodSeccao AND Mov_Encomenda_Lin.strAbrevTpDoc = Mov_Encomenda_Cab.strAbrevTpDoc AND Mov_Encomenda_Lin.strCodExercicio = Mov_Encomenda_Cab.strCodExercicio AND Mov_Encomenda_Lin.intNumero = Mov_Encomenda_Cab.intNumero) WHERE strCodArtigo = Tbl_gce_artigos.strCodigo AND fltQuantidadePend <> 0 AND Mov_Encomenda_Cab.bitQuotation = 0 AND intTpEntidade <= 3) as QntPendFor \nfrom Tbl_Gce_Artigos inner join Tbl_Taxas_Iva on Tbl_Gce_Artigos.intCodTaxaIvaVenda=Tbl_Taxas_Iva.intCodigo inner join Tbl_Gce_ArtigosPrecos on Tbl_Gce_Artigos.strCodigo=Tbl_Gce_ArtigosPrecos.strCodArtigo and intNumero=" + LoginActivity.dbprice + " inner join Tbl_Gce_Tipos_Artigos on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo left join Tbl_Gce_ArtigosReferencias on Tbl_Gce_Artigos.strCodigo=Tbl_Gce_ArtigosReferencias.strCodArtigo left join Tbl_Gce_ArtigosPrecos as p1  on p1.strCodArtigo=Tbl_Gce_Artigos.strCodigo and p1.intNumero=1 left join Tbl_Gce_ArtigosPrecos as p2  on p2.strCodArtigo=Tbl_Gce_Artigos.strCodigo and p2.intNumero=2 left join Tbl_Gce_ArtigosPrecos as p3  on p3.strCodArtigo=Tbl_Gce_Artigos.strCodigo and p3.intNumero=3 left join Tbl_Gce_ArtigosPrecos as p4  on p4.strCodArtigo=Tbl_Gce_Artigos.strCodigo and p4.intNumero=4 left join Tbl_Gce_ArtigosPrecos as p5  on p5.strCodArtigo=Tbl_Gce_Artigos.strCodigo and p5.intNumero=5 where Tbl_Gce_Artigos.strCodigo=?";
                        queryParams = new String[]{ref};
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        // Only the EUR row of ArtigoMoeda is joined. ART_VEN and ART_SIVA come
                        // straight from price 1 (PVP1IvaIncluido and PVP1) with no tax arithmetic.
                        // A missing family is shown as 'Sem Familia'.
                        SqlConnectionClass.sqlquery = "select '' as QntPendCli, '' as QntPendFor,'' as artmsg,'' as artemb,'' as artcxa,'' as ARM_LOC,CASE WHEN Artigo.Observacoes is null THEN '' ELSE Artigo.Observacoes END as art_obs,CASE WHEN Artigo.PCUltimo>0 THEN ROUND(Artigo.PCUltimo,3) ELSE 0 END as ART_PCU,CASE WHEN Artigo.PCMedio>0 THEN ROUND(Artigo.PCMedio,3) ELSE 0 END as ART_MED,CASE WHEN Artigo.PCMedio>0 THEN ROUND(Artigo.PCMedio,3) ELSE 0 END as ART_PCM,'0' as ART_DSCPRM, Artigo.Artigo as ART_COD,Artigo.Artigo as ART_REF,CASE WHEN PVP1IvaIncluido>=0 THEN CAST(ROUND(PVP1IvaIncluido,3 )AS decimal(15,3)) ELSE CAST(ROUND(PVP1IvaIncluido,3) AS decimal(15,3)) END AS ART_VEN,CASE WHEN PVP1>=0 THEN CAST(ROUND(PVP1,3 )AS decimal(15,3)) ELSE CAST(ROUND(PVP1,3) AS decimal(15,3)) END AS ART_SIVA,Artigo.Descricao as ART_DCR,CASE WHEN CAST(STKActual AS decimal(15,2)) is null THEN '0' ELSE CAST(STKActual AS decimal(15,2)) END as  ART_QNT,CASE WHEN Artigo.Familia>0 THEN Artigo.Familia ELSE 0 END as ART_FAM,CASE WHEN Artigo.Familia>0 THEN Familias.Descricao ELSE 'Sem Familia' END as FAM_DCR,Iva.Taxa AS ART_IVA,CAST(Iva.Taxa AS decimal(15,3)) AS IVA_TAX,CASE WHEN Artigo.CodBarras is null THEN '' ELSE Artigo.CodBarras END as ART_CBP,CASE WHEN Artigo.PCUltimo>0 THEN ROUND(Artigo.PCUltimo,3) ELSE 0 END as ART_CST,'' as ART_VSC,'' as ART_VMC,'' AS ART_COB,Artigo.Descricao as ART_DCR,StkActual as ART_STKLOJA,CASE WHEN PVP1IvaIncluido>=0 THEN CAST(ROUND(PVP1IvaIncluido,3 )AS decimal(15,3)) ELSE 0 END AS PRC1CIVA,CASE WHEN PVP1>=0 THEN CAST(ROUND(PVP1,3 )AS decimal(15,3)) ELSE 0 END AS PRC1SIVA,CASE WHEN PVP2IvaIncluido>=0 THEN CAST(ROUND(PVP2IvaIncluido,3 )AS decimal(15,3)) ELSE 0 END AS PRC2CIVA,CASE WHEN PVP2>=0 THEN CAST(ROUND(PVP2,3 )AS decimal(15,3)) ELSE 0 END AS PRC2SIVA,CASE WHEN PVP3IvaIncluido>=0 THEN CAST(ROUND(PVP3IvaIncluido,3 )AS decimal(15,3)) ELSE 0 END AS PRC3CIVA,CASE WHEN PVP3>=0 THEN CAST(ROUND(PVP3,3 )AS decimal(15,3)) ELSE 0 END AS PRC3SIVA,CASE WHEN PVP4IvaIncluido>=0 THEN CAST(ROUND(PVP4IvaIncluido,3 )AS decimal(15,3)) ELSE 0 END AS PRC4CIVA,CASE WHEN PVP4>=0 THEN CAST(ROUND(PVP4,3 )AS decimal(15,3)) ELSE 0 END AS PRC4SIVA,CASE WHEN PVP5IvaIncluido>=0 THEN CAST(ROUND(PVP5IvaIncluido,3 )AS decimal(15,3)) ELSE 0 END AS PRC5CIVA,CASE WHEN PVP5>=0 THEN CAST(ROUND(PVP5,3 )AS decimal(15,3)) ELSE 0 END AS PRC5SIVA,CASE WHEN PVP6IvaIncluido>=0 THEN CAST(ROUND(PVP6IvaIncluido,3 )AS decimal(15,3)) ELSE 0 END AS PRC6CIVA,CASE WHEN PVP6>=0 THEN CAST(ROUND(PVP6,3 )AS decimal(15,3)) ELSE 0 END AS PRC6SIVA,Artigo.ArtigoAnulado as ART_SIT,0 as DSC1,0 as DSC2,0 as DSC3,0 as DSC4,0 as DSC5,0 as DSC6,0 AS PRC7CIVA,0 AS PRC7SIVA,0 as DSC7,0 AS PRC8CIVA,0 AS PRC8SIVA,0 as DSC8,0 AS PRC9CIVA,0 AS PRC9SIVA,0 as DSC9,0 AS PRC10CIVA,0 AS PRC10SIVA,0 as DSC10,0 AS PRC11CIVA,0 AS PRC11SIVA,0 as DSC11,0 AS PRC12CIVA,0 AS PRC12SIVA,0 as DSC12,0 AS PRC13CIVA,0 AS PRC13SIVA,0 as DSC13,0 AS PRC14CIVA,0 AS PRC14SIVA,0 as DSC14,0 AS PRC15CIVA,0 AS PRC15SIVA,0 as DSC15 from Artigo inner join Iva on Artigo.Iva=Iva.Iva inner join ArtigoMoeda on Artigo.Artigo=ArtigoMoeda.Artigo and Moeda='EUR' left join Familias on Artigo.Familia=Familias.Familia where Artigo.Artigo=?";
                        queryParams = new String[]{ref};
                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        // The price column names are built from dbprice, so a dbprice of "2" reads
                        // Preco2 and Preco2siva. A zero gross price is derived from the net one,
                        // for example 10 * 1.23 = 12.300. COALESCE turns a NULL result into 0.
                        // ART_CBP is the article code itself, and stock is summed over all
                        // warehouses.
                        SqlConnectionClass.sqlquery = "select '' as QntPendCli, '' as QntPendFor,'' as artmsg,'' as artemb,'' as artcxa,'' as ARM_LOC,'' as art_obs,CASE WHEN wgcartigos.ultprecocmp>0 THEN CAST(ROUND(wgcartigos.ultprecocmp,3) as decimal(10,3)) ELSE 0 END as ART_PCU,CASE WHEN wgcartigos.ultcustoartigo>0 THEN CAST(ROUND(wgcartigos.ultcustoartigo,3) as decimal(10,3)) ELSE 0 END as ART_MED,CASE WHEN wgcartigos.custopadrao>0 THEN CAST(ROUND(wgcartigos.custopadrao,3) as decimal(10,3)) ELSE 0 END as ART_PCM,'0' as ART_DSCPRM, wgcartigos.codigo as ART_COD,wgcartigos.codigo as ART_REF,CASE WHEN Preco" + LoginActivity.dbprice + ">0 THEN CAST(ROUND(Preco" + LoginActivity.dbprice + ",3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(Preco" + LoginActivity.dbprice + "siva*(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS ART_VEN,CASE WHEN Preco" + LoginActivity.dbprice + "siva>0 THEN CAST(ROUND(Preco" + LoginActivity.dbprice + "siva,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(Preco" + LoginActivity.dbprice + "/(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS ART_SIVA,wgcartigos.nome as ART_DCR,(SELECT COALESCE(SUM(Existencia),0) from wgcartarmazens Where Artigo=wgcartigos.codigo) as  ART_QNT,CASE WHEN wgcartigos.Familia<>'' THEN wgcartigos.Familia ELSE '0' END as ART_FAM,CASE WHEN wgcartigos.Familia<>'' THEN wgcfamilias.nome ELSE 'Sem Familia' END as FAM_DCR,CAST(ROUND(wgcIvas.Taxa,2) as NUMERIC(5,2)) AS ART_IVA,CAST(ROUND(wgcIvas.Taxa,2) as NUMERIC(5,2)) AS IVA_TAX,CASE WHEN wgcartigos.codigo is null THEN '' ELSE wgcartigos.codigo END as ART_CBP,CASE WHEN wgcartigos.ultprecocmp>0 THEN CAST(ROUND(wgcartigos.ultprecocmp,3) as decimal(10,3)) ELSE 0 END as ART_CST,'' as ART_VSC,'' as ART_VMC,'' AS ART_COB,wgcartigos.nome as ART_DCR,(SELECT COALESCE(SUM(Existencia),0) from wgcartarmazens Where Artigo=wgcartigos.codigo) as  ART_STKLOJA,CASE WHEN preco1>0 THEN CAST(ROUND(preco1,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(precosiva1*(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS PRC1CIVA,CASE WHEN precosiva1>0 THEN CAST(ROUND(precosiva1,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(preco1/(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS PRC1SIVA,CASE WHEN preco2>0 THEN CAST(ROUND(preco2,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(precosiva2*(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS PRC2CIVA,CASE WHEN precosiva2>0 THEN CAST(ROUND(precosiva2,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(preco2/(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS PRC2SIVA,CASE WHEN preco3>0 THEN CAST(ROUND(preco3,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(precosiva3*(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS PRC3CIVA,CASE WHEN precosiva3>0 THEN CAST(ROUND(precosiva3,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(preco3/(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS PRC3SIVA,CASE WHEN preco4>0 THEN CAST(ROUND(preco4,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(precosiva4*(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS PRC4CIVA,CASE WHEN precosiva4>0 THEN CAST(ROUND(precosiva4,3 )AS decimal(15,3)) ELSE COALESCE(CAST(ROUND(preco4/(1+(wgcIvas.Taxa/100)),3) AS decimal(15,3)),0) END AS PRC4SIVA,CASE WHEN precomin>0 THEN CAST(ROUND(precomin*(1+(wgcIvas.Taxa/100)),3 )AS decimal(15,3)) ELSE 0 END AS PRC5CIVA,CASE WHEN precomin>0 THEN CAST(ROUND(precomin,3 )AS decimal(15,3)) ELSE 0 END AS PRC5SIVA,0 as PRC6CIVA,0 as PRC6SIVA,CASE WHEN activo>0 THEN 0 ELSE 1 END as ART_SIT,0 as DSC1,0 as DSC2,0 as DSC3,0 as DSC4,0 as DSC5,0 as DSC6,0 AS PRC7CIVA,0 AS PRC7SIVA,0 as DSC7,0 AS PRC8CIVA,0 AS PRC8SIVA,0 as DSC8,0 AS PRC9CIVA,0 AS PRC9SIVA,0 as DSC9,0 AS PRC10CIVA,0 AS PRC10SIVA,0 as DSC10,0 AS PRC11CIVA,0 AS PRC11SIVA,0 as DSC11,0 AS PRC12CIVA,0 AS PRC12SIVA,0 as DSC12,0 AS PRC13CIVA,0 AS PRC13SIVA,0 as DSC13,0 AS PRC14CIVA,0 AS PRC14SIVA,0 as DSC14,0 AS PRC15CIVA,0 AS PRC15SIVA,0 as DSC15 from WgcArtigos inner join wgcIvas on wgcartigos.Iva=wgcIvas.codigo left join wgcFamilias on wgcartigos.Familia=wgcfamilias.codigo where wgcArtigos.Codigo=?";
                        queryParams = new String[]{ref};
                    }
                } else if (LoginActivity.ivaempresa.startsWith("S")) {
                    SqlConnectionClass.sqlquery = "SELECT '' as QntPendCli, '' as QntPendFor,'' as artmsg,'' as artemb,'' as artcxa,art.art_obs,art.ART_REF, CAST(ROUND(ART_VEN/(1+(FLOOR(IVA_TAX)/100)),3) AS DECIMAL(15,3)) AS ART_SIVA, 	ROUND(ART_VEN,3) AS ART_VEN, art.ART_DCR, CAST(ROUND(ART_CST,3) AS DECIMAL(15,3))  AS ART_CST,	FAM_DCR AS ART_FAM, 	art.ART_QNT as ART_QNT, FLOOR(IVA_TAX) AS ART_IVA, FLOOR(IVA_TAX) AS IVA_TAX, ART_VSC as ART_VSC,CAST(ROUND((ART_VSC/7*30),2) AS DECIMAL(15,2)) as ART_VMC, 	CASE WHEN (ART_VSC<>0 AND art.ART_QNT<>0) THEN CAST(ROUND(((art.ART_QNT/ART_VSC)/7),2) AS DECIMAL(15,2)) ELSE 0 END as ART_COB, 	exs.ART_QNT as ART_STKLOJA,	art.ART_QNT as ART_STKTOTAL,'' as ARMLOC, ART_CBP,  CAST(ROUND(ART_CSF,3) AS DECIMAL(15,3))  AS ART_PCU, CAST(ROUND(ART_MED,3) AS DECIMAL(15,3))  AS ART_PCM 	FROM art,fam,iva,exs,loj where art.ART_REF=exs.ART_REF and exs.ART_LOJ=loj.LOJ_COD and loj.LOJ_PRI=1 	and art.ART_FAM=FAM_COD and art.ART_IVA=IVA_COD AND art.ART_REF =?";
                    queryParams = new String[]{ref};
                } else {
                    SqlConnectionClass.sqlquery = "SELECT '' as QntPendCli, '' as QntPendFor,'' as artmsg,'' as artemb,'' as artcxa,art.art_obs,art.ART_REF, CAST(ROUND(ART_VEN*(1+(FLOOR(IVA_TAX)/100)),3) AS DECIMAL(15,3)) AS ART_VEN, 	ROUND(ART_VEN,3) AS ART_SIVA, art.ART_DCR, CAST(ROUND(ART_CST,3) AS DECIMAL(15,3))  AS ART_CST,	FAM_DCR AS ART_FAM, 	art.ART_QNT as ART_QNT, FLOOR(IVA_TAX) AS ART_IVA, FLOOR(IVA_TAX) AS IVA_TAX, ART_VSC as ART_VSC,CAST(ROUND((ART_VSC/7*30),2) AS DECIMAL(15,2)) as ART_VMC, 	CASE WHEN (ART_VSC<>0 AND art.ART_QNT<>0) THEN CAST(ROUND(((art.ART_QNT/ART_VSC)/7),2) AS DECIMAL(15,2)) ELSE 0 END as ART_COB, 	exs.ART_QNT as ART_STKLOJA,	art.ART_QNT as ART_STKTOTAL,'' as ARMLOC, ART_CBP,  CAST(ROUND(ART_CSF,3) AS DECIMAL(15,3))  AS ART_PCU, CAST(ROUND(ART_MED,3) AS DECIMAL(15,3))  AS ART_PCM 	FROM art,fam,iva,exs,loj where art.ART_REF=exs.ART_REF and exs.ART_LOJ=loj.LOJ_COD and loj.LOJ_PRI=1 	and art.ART_FAM=FAM_COD and art.ART_IVA=IVA_COD AND art.ART_REF =?";
                    queryParams = new String[]{ref};
                }
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = connection.prepareStatement(SqlConnectionClass.sqlquery);
                // bind the article reference and barcode in the order of the '?' placeholders
                for (int i = 0; i < queryParams.length; i++) {
                    // JDBC parameter indexes start at 1, hence i + 1.
                    ps.setString(i + 1, queryParams[i]);
                }
                rs = ps.executeQuery();
                // Each row overwrites the same static fields, so only the last row reaches the
                // label.
                while (rs.next()) {
                    PrintingActivity.codigobarras = rs.getString("ART_CBP");
                    PrintingActivity.nomeproduto = rs.getString("ART_DCR");
                    PrintingActivity.refproduto = rs.getString("ART_REF");
                    PrintingActivity.precoproduto = rs.getString("ART_VEN");
                    // The previous price is reset for every lookup, so no old value carries over
                    // to the next label.
                    PrintingActivity.precoanterior = "0";
                    // A null or blank barcode falls back to the article reference, so the label
                    // always has something to encode.
                    if (PrintingActivity.codigobarras == null || PrintingActivity.codigobarras.trim().length() == 0) {
                        PrintingActivity.codigobarras = PrintingActivity.refproduto;
                    }
                }
                rs.close();
                ps.close();
                connection.close();
                // This is set even when no row was returned, in which case the label fields still
                // hold the previous article.
                LoginActivity.sqlmsg = "Dados Atualizados";
            }
        } catch (Exception e) {
            // Any failure ends here, including a query error or a column label absent from the
            // chosen query. Clearing codigobarras marks the lookup as failed, but the name,
            // reference and price keep their earlier values.
            LoginActivity.sqlmsg = "Erro: N\u00e3o foram devolvidos resultados";
            PrintingActivity.codigobarras = "";
        }
    }

/*
 * Runs one statement per call against the back end chosen by the prefix of
 * LoginActivity.dbconnector, opening a new connection each time.
 */



    /**
     * Sets column Campo of Tabela to Valor on the row whose
     * "TransSerial/TransDocument/TransDocNumber" equals Chave, e.g. Chave "A/FT/15" matches serial
     * A, document FT, number 15. Returns "OK" on success, otherwise an error message, also kept in
     * statusMessage.
     */
    public String AtualizaComentarios(String Chave,String Tabela,String Campo, String Valor) {

        String sDataAtual = "";
        String sData = "";
        List<String> sqlParams = new ArrayList<>();


        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) {
                statusMessage = "Erro ao ligar ao SQL server";
            } else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                sDataAtual = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                sData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());



                // For these connectors auto-commit is turned off, so the update is committed at
                // the end or rolled back in the catch block. Other connectors run in auto-commit
                // mode.
                if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage") ||
                        LoginActivity.dbconnector.startsWith("phc") ||
                        LoginActivity.dbconnector.startsWith("eticadata") ) ) {
                    try {
                        con.setAutoCommit(false);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {


                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("3bcsql")) {

                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("sage")) {


                    // Only Valor and Chave are bound as parameters. Tabela and Campo go into the
                    // SQL text as identifiers. The order in sqlParams must match the order of the
                    // ? placeholders.
                    SqlConnectionClass.sqlquery =" Update "+Tabela+" set "+Campo+" = ?"+
                                                 " where CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber)=?;";
                    sqlParams.add(Valor);
                    sqlParams.add(Chave);
                    LogtoFile.add(" : Query Update  - " + SqlConnectionClass.sqlquery);

                }else if(LoginActivity.dbconnector.startsWith("phc")) {


                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("eticadata")) {


                    SqlConnectionClass.sqlquery="XXX";

                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // JDBC parameter indexes start at 1. When sqlParams is empty, no parameters are
                // bound.
                for (int i = 0; i < sqlParams.size(); i++) {
                    ps.setString(i + 1, sqlParams.get(i));
                }
                ps.executeUpdate();
                ps.close();

                if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage") ||
                        LoginActivity.dbconnector.startsWith("phc") ||
                        LoginActivity.dbconnector.startsWith("eticadata") )  ) {
                    con.commit();
                    LogtoFile.add(" : Documento Atualizado ");
                }


                con.close();

                // statusMessage becomes "OK" only after executeUpdate, the commit and close have all finished
                // without throwing.
                statusMessage = "OK";
            }

            } catch(Exception ex){
            System.out.println(ex);
            statusMessage = "Erro ao atualizar";
                LogtoFile.add(" : Erro ao atualizar - " + ex.getMessage());
                // Any failure after connecting, including in the commit, undoes the transaction
                // and restores auto-commit.
                if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")||
                        LoginActivity.dbconnector.startsWith("eticadata"))) {
                    try {
                        con.rollback();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        con.setAutoCommit(true);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
        }
        // This runs on both the success path and the failure path. Any SQLException thrown here is
        // only printed.
        if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                LoginActivity.dbconnector.startsWith("sage") ||
                LoginActivity.dbconnector.startsWith("phc") ||
                LoginActivity.dbconnector.startsWith("eticadata") ) ) {
            try {
                con.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return statusMessage;
    }


    /**
     * Returns the "TransSerial/TransDocument/TransDocNumber" key of a matching document whose
     * Createdate falls on the server's current date or later. Returns "" when nothing matches and
     * also when an error occurs.
     */
    public String VerificaDocumento(String Tabela,String Serie,String Numero,String ContractReferenceNumber,String Cliente,String Warehouse,String WarehouseReceipt) {

        String status="";
        List<String> sqlParams = new ArrayList<>();


        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con != null) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;

                if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage")|| LoginActivity.dbconnector.startsWith("phc")||
                        LoginActivity.dbconnector.startsWith("eticadata") ) ) {
                    try {
                        con.setAutoCommit(false);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {


                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("3bcsql")) {

                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("sage")) {
                    String sFiltro;
                    // The union has two selects with the same filter, so the five values are added
                    // twice, ten in all. Each group is ordered warehouse, client, Serie, Numero,
                    // contract reference, to match the placeholders.
                    if(Tabela.equalsIgnoreCase("BuyTransaction")){
                        // purchases are also looked up among sales documents
                        sFiltro="DefaultWarehouse=? and PartyID=? and ";
                        SqlConnectionClass.sqlquery=" select top 1 CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) as chave from "+Tabela+" where "+sFiltro+" TransSerial=? and TransDocument=? and ContractReferenceNumber=? and CAST(Createdate as date)>=CAST(getdate() as date) \n "+
                                                     " union all select top 1 CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) as chave from SaleTransaction where "+sFiltro+" TransSerial=? and TransDocument=? and ContractReferenceNumber=? and CAST(Createdate as date)>=CAST(getdate() as date) \n"+
                                                     " order by CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) DESC ;\n";
                        for (int i = 0; i < 2; i++) {
                            sqlParams.add(Warehouse);
                            sqlParams.add(Cliente);
                            sqlParams.add(Serie);
                            sqlParams.add(Numero);
                            sqlParams.add(ContractReferenceNumber);
                        }
                    }else{
                        // This filter uses the outgoing and receiving warehouses. Cliente is not
                        // used on this branch.
                        sFiltro=" WarehouseOutgoing=? and WarehouseReceipt=? and ";
                        SqlConnectionClass.sqlquery=" select top 1 CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) as chave from "+Tabela+" where "+sFiltro+" TransSerial=? and TransDocument=? and ContractReferenceNumber=? and CAST(Createdate as date)>=CAST(getdate() as date) \n"+
                                                    " order by CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) DESC ;\n";
                        sqlParams.add(Warehouse);
                        sqlParams.add(WarehouseReceipt);
                        sqlParams.add(Serie);
                        sqlParams.add(Numero);
                        sqlParams.add(ContractReferenceNumber);
                    }



                }else if(LoginActivity.dbconnector.startsWith("phc")) {


                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("eticadata")) {


                    SqlConnectionClass.sqlquery="XXX";

                }


                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < sqlParams.size(); i++) {
                    ps.setString(i + 1, sqlParams.get(i));
                }
                rs = ps.executeQuery();


                status = "";
                // status keeps the last row read. The rows are sorted DESC as strings, so with two
                // rows from the union this is the lower key. For example, "A/FT/9" sorts above
                // "A/FT/10", so "A/FT/10" is the one returned.
                while (rs.next()) {
                    status = rs.getString("chave");
                }
                rs.close();
                ps.close();

                if(LoginActivity.dbconnector.startsWith("3bcsql")  || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")||
                        LoginActivity.dbconnector.startsWith("eticadata"))     {
                    // The commit ends the transaction opened at the start, even though this path
                    // only reads.
                    con.commit();
                    LogtoFile.add(" : Documento Atualizado ");
                }


                con.close();
            }

        } catch(Exception ex){
            System.out.println(ex);
            LogtoFile.add(" : Erro ao atualizar - " + ex.getMessage());

            if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                    LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")||
                    LoginActivity.dbconnector.startsWith("eticadata"))) {
                try {
                    con.rollback();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    con.setAutoCommit(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // An error gives the same "" as a lookup that found nothing.
            status="";
        }
        if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")||
                                LoginActivity.dbconnector.startsWith("eticadata"))) {
            try {
                con.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

}
