package com.daldadex.comgestonline;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds and runs the sales and order history queries for each supported back-end. The query text
 * goes into the shared static SqlConnectionClass.sqlquery, and the rows come back as a list of
 * string maps. Status text for the caller is left in z.
 */
public class SqlHandler {

    /**
     * connectionClass, rs and ps are overwritten on every call. One instance should run only one
     * getVendasProduto call at a time.
     */
    SqlConnectionClass connectionClass;
    ResultSet rs;
    PreparedStatement ps;
    /**
     * Holds the outcome of the last call. It is "Dados Atualizados" only after every row was read
     * and everything was closed; each failure path sets an error message instead.
     */
    public String z;

    /**
     * pid is an article reference and cid an entity code. An empty cid selects history for pid
     * across entities; an empty pid selects all lines for cid; both set selects lines for that
     * pair. In the cid-empty mode, tipo 1 and 2 select order lines and any other value selects
     * past sales. Never returns null: on failure the list is empty or partly filled, and z says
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
        // With no connection only z is set, and the empty list is returned.
        if (con == null) {
            z = "Erro ao ligar ao SQL server";
        }else{
            // values bound to the "?" placeholders of the query, in order
            ArrayList<String> params = new ArrayList<String>();
            try{
                // cid is compared with == (object identity), not equals(). This branch runs only
                // when the caller passes the same String object as the literal "" (an interned
                // constant). An empty string built at runtime falls through to the "por produto
                // por cliente" branch.
                if(cid == ""){ // por cliente
                    try{
                        if (tipo == 1) { // encomendas de vendaS
                            // The connector is picked by the prefix of LoginActivity.dbconnector.
                            // If no prefix matches, SqlConnectionClass.sqlquery keeps whatever
                            // text the last call stored there, params stays empty, and that query
                            // is prepared with nothing bound.
                            if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                                SqlConnectionClass.sqlquery = "SELECT '' as dataentrega,ART_REF,LIN_ENT,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC," +
                                        "ROUND((LIN_TOT),2) AS MEULINTOT,CLI_NOM,CLI_COD,LIN_DAT,LIN_DAD FROM lin,cli WHERE LIN_MOV='V' AND TDC_DAD='ENC' AND LIN_ENT=CLI_COD AND ART_REF = ? order by LIN_DAT DESC";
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
                                        "ROUND((LIN_TOT),2) AS MEULINTOT,FOR_NOM as CLI_NOM,FOR_COD as CLI_COD,LIN_DAT,LIN_DAD FROM lin,for WHERE LIN_MOV='C' AND TDC_DAD='ENC' AND LIN_ENT=FOR_COD AND ART_REF = ? order by LIN_DAT DESC";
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
                        z = "N\u00e3o foram devolvidos resultados";
                        return item;
                    }
                } else if(pid == ""){ //por produto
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
                        z = "N\u00e3o foram devolvidos resultados";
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
                        z = "N\u00e3o foram devolvidos resultados";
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
                        // Uses the same identity test as the branch choice above, so the columns
                        // read here always match the query that was run. In this mode each query
                        // must select CLI_COD and CLI_NOM.
                        if (cid == "") {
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
                    z = "Dados Atualizados";
                } catch (Exception e) {
                    // If reading fails part way through, item still holds the rows added before
                    // the failure, and they are returned with this error message. Result set,
                    // statement and connection are closed only on the success path above.
                    z = "N\u00e3o foram devolvidos resultados";
                }

            } catch (Exception ex) {
                // Catches anything thrown outside the inner blocks. The list returned is whatever
                // had been collected by then.
                z = "N\u00e3o foram devolvidos resultados";
            }
        }
        return item;
    }

}
