package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class SqlHandler {
    SqlConnectionClass connectionClass;
    public String z;
    ResultSet rs;
    PreparedStatement ps;
    int size = 0;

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
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }

        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return data;
    }

}
