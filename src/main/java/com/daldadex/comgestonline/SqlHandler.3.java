package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

// Loads the purchase history of a product, or of a supplier when an entity is given,
// from the database configured for the login.
public class SqlHandler {

    SqlConnectionClass connectionClass;
    /**
     * Status text of the last call: the connection error, "Dados Atualizados" after a full read,
     * or the no-results message when any exception was caught.
     */
    public String z;

    PreparedStatement ps;
    ResultSet rs;

    /**
     * Returns one map per purchase line, newest first. An empty entity selects lines of product
     * cod; any other entity, including null, selects lines of that supplier and ignores cod. The
     * result is empty when the connection fails, and partial when reading fails midway.
     */
    public ArrayList<HashMap<String, String>> getComprasProduto(String cod,String entity) {

        connectionClass = new SqlConnectionClass();
        Connection conn = connectionClass.CONN();
        ArrayList<HashMap<String,String>> arr = new ArrayList<HashMap<String, String>>();

        // No connection: the list goes back empty and only z tells the caller why.
        if (conn == null) {
            z = "Erro ao ligar ao SQL server";
        } else
        {
            try {

                // Both halves of this if must stay in step with the same test at 173, which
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
                z="Dados Atualizados";

            } catch (Exception ex) {
                // Rows added before the failure stay in arr and are still returned.
                z = "N\u00e3o foram devolvidos resultados";
            }
        }

        return arr;
    }
}
