package com.daldadex.comgestonline;
import android.util.Log;

import com.daldadex.comgestonline.Armazem.ArmazemActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"deprecation", "WeakerAccess", "SameParameterValue", "RedundantSuppression", "ConstantConditions"})
public class SqlHandler {

    public String z;
    PreparedStatement ps;
    ResultSet rs;
    SqlConnectionClass connectionClass;

    public ArrayList<HashMap<String, String>> getCardex(String artref) {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        ArrayList<HashMap<String, String>> arrRFO = new ArrayList<>();
        HashMap<String, String> map;
        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server"; // Then display an error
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

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
            Log.e("1", ex.getMessage().toString());

        }
        return arrRFO;
    }

    public List<String> getAnosTrabalho() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> ArrayList = new ArrayList<>();
        try {

            if (connect == null) {
                z = "Erro ao ligar ao SQL server"; // Then display an error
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
                    ArrayList.add(rs.getString("DAD_DAT"));
                }

                rs.close();
                ps.close();
                connect.close();

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return ArrayList;
    }

    public List<String> getListPicking() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> ArrayList = new ArrayList<>();
        ArrayList.add("");
        try {

            if (connect == null) {
                z = "Erro ao ligar ao SQL server"; // Then display an error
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
                    ArrayList.add(rs.getString("ID"));
                }

                rs.close();
                ps.close();
                connect.close();

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return ArrayList;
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
        List<String> ArrayList = new ArrayList<>();
        ArrayList.add("");
        try {

            if (connect == null) {
                z = "Erro ao ligar ao SQL server"; // Then display an error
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
                    ArrayList.add(rs.getString("ID"));
                }

                rs.close();
                ps.close();
                connect.close();

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return ArrayList;
    }

    public List<String> getListDocVendas() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> params = new ArrayList<>();
        List<String> ArrayList = new ArrayList<>();
        ArrayList.add("");
        try {

            if (connect == null) {
                z = "Erro ao ligar ao SQL server"; // Then display an error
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
                    ArrayList.add(rs.getString("ID"));
                }

                rs.close();
                ps.close();
                connect.close();

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return ArrayList;
    }

    public List<String> getListDocEncLoja() {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); // Connect to database
        List<String> params = new ArrayList<>();
        List<String> ArrayList = new ArrayList<>();

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server"; // Then display an error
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
                    ArrayList.add(rs.getString("ID"));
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

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return ArrayList;
    }
}
