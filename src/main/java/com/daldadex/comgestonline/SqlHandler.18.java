package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the purchase-document list query for whichever backend LoginActivity.dbconnector names by
 * prefix. The outcome is reported through z rather than by throwing, so callers read z after each
 * call.
 */
public class SqlHandler {

    /**
     * Holds 0 or 1 on the MySQL connectors and a driver fetch size on the others. It is only ever
     * compared against zero.
     */
    int size = 0;
    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    public String z;
    ResultSet rs;

    /**
     * With an empty str it lists recent documents: two months for the 3bc connectors and one month
     * for the rest. With a non-empty str and visto starting with "1", it matches name, tax number
     * or code. With any other visto it matches one field only. A null str, or a null visto with a
     * non-empty str, throws inside the try and ends in the catch.
     */
    public ArrayList<HashMap<String, String>> getAllCompras(String str,String visto) {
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
                    z = "Erro ao ligar ao SQL server";
                } else {
                    // An empty string skips the search branches entirely and binds no parameters.
                    if (str.length() > 0) {
                        if (visto.startsWith("1")) {
                            // The two 3bc branches differ only in dialect: SUBSTR and DATE_SUB
                            // here, SUBSTRING and DATEADD/GETDATE for 3bcsql.
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where (FOR_NOM LIKE ? or FOR_NCO LIKE ? or FOR_COD LIKE ?) " +
                                        "AND DAD_ENT=FOR_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                                // The first two values are wrapped for substring matching, and the
                                // third is bound as typed. For str "ab" the binds are "%ab%",
                                // "%ab%" and "ab", so the code only matches exactly unless the
                                // user types wildcards.
                                params.add("%" + str + "%");
                                params.add("%" + str + "%");
                                params.add(str);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where (FOR_NOM LIKE ? or FOR_NCO LIKE ? or FOR_COD LIKE ?) " +
                                        "AND DAD_ENT=FOR_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                                params.add("%" + str + "%");
                                params.add("%" + str + "%");
                                params.add(str);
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
                                params.add("%" + str + "%");
                                params.add(str);
                                params.add(str);
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                // Here PID is fostamp, a different column from the displayed
                                // DAD_CHV. DAD_TOT is cast to DECIMAL(15,2), so getString returns
                                // exactly two decimals, e.g. 12.5 gives "12.50".
                                SqlConnectionClass.sqlquery = "SELECT fostamp as PID,SUBSTRING(CAST(year(data) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(docnome AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(adoc AS CHAR(20)),1,20) AS  DAD_CHV," +
                                        "no AS DAD_ENT,CONVERT(VARCHAR(10),data,105) AS DAD_DAT,CAST(ROUND(etotal,2) AS DECIMAL(15,2)) AS DAD_TOT,nome AS FOR_NOM " +
                                        "FROM fo where (nome LIKE ? or ncont LIKE ? or no LIKE ?) " +
                                        " ORDER BY data DESC ";
                                params.add("%" + str + "%");
                                params.add(str);
                                params.add(str);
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
                                params.add("%" + str + "%");
                                params.add(str);
                            } else if (LoginActivity.dbconnector.startsWith("primavera")){
                                SqlConnectionClass.sqlquery = "SELECT ID as PID,'' as mrg,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(NumDocExterno AS CHAR(7)),1,7) AS  DAD_CHV," +
                                        "Entidade AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT," +
                                        "CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_TOT," +
                                        "CabecCompras.Nome as FOR_NOM FROM CabecCompras inner join CabecComprasStatus on CabecCompras.Id=CabecComprasStatus.IdCabecCompras inner join Fornecedores on Entidade=Fornecedores.Fornecedor " +
                                        "where Anulado=0 and (Entidade LIKE ? or CabecCompras.NumContribuinte like ? or CabecCompras.Nome like ? ) ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                                // The placeholder order here is Entidade, NumContribuinte, Nome.
                                // The wildcarded value therefore goes to Entidade, and the name is
                                // matched exactly.
                                params.add("%" + str + "%");
                                params.add(str);
                                params.add(str);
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
                                params.add("%" + str + "%");
                                params.add(str);
                                params.add(str);
                            }
                        } else {
                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {
                                SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where (FOR_COD LIKE ?) " +
                                        "AND DAD_ENT=FOR_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                                // Code-only search binds str without wildcards, so it is an exact
                                // match unless str carries its own % or _.
                                params.add(str);
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,FOR_NOM FROM dad,tfo,tdc where (FOR_COD LIKE ?) " +
                                        "AND DAD_ENT=FOR_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='C' AND TDC_DAD='DAD' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC ";
                                params.add(str);
                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID," +
                                        "SUBSTRING(TRANSSERIAL,1,3)+' / '+SUBSTRING(TRANSDOCUMENT ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV," +
                                        "PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS FOR_NOM " +
                                        "FROM BuyTransaction,Documents where BuyTransaction.TransDocument=Documents.TransDocumentID and Documents.UpdateTaxReport=1 and  " +
                                        "(PARTYID LIKE ?) " +
                                        " ORDER BY CREATEDATE DESC,TRANSSERIAL DESC,TRANSDOCUMENT DESC, TRANSDOCNUMBER DESC ";
                                params.add(str);
                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                SqlConnectionClass.sqlquery = "SELECT fostamp as PID,SUBSTRING(CAST(year(data) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(docnome AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(adoc AS CHAR(20)),1,20) AS  DAD_CHV," +
                                        "no AS DAD_ENT,CONVERT(VARCHAR(10),data,105) AS DAD_DAT,CAST(ROUND(etotal,2) AS DECIMAL(15,2)) AS DAD_TOT,nome AS FOR_NOM " +
                                        "FROM fo where (no LIKE ?) " +
                                        " ORDER BY data DESC ";
                                params.add(str);
                            } else if  (LoginActivity.dbconnector.startsWith("eticadata")) {
                                SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID,'' as mrg,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+'" +
                                        " / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(strNumExterno AS CHAR(20)),1,20) AS  DAD_CHV,intCodEntidade AS DAD_ENT," +
                                        "CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal*intsinal,2) AS DECIMAL(10,2)) AS DAD_TOT,strFCDNome as FOR_NOM " +
                                        "FROM Mov_Compra_Cab inner join Tbl_Tipos_Documentos on Mov_Compra_Cab.strAbrevTpDoc=Tbl_Tipos_Documentos.strAbreviatura and (bitAfectaVolumeCmp=1 or (bitAfectaVolumeCmp=0 and Mov_Compra_Cab.bitConvertido=0)) where Mov_Compra_Cab.intTpEntidade=2 and bitAnulado=0 " +
                                        "and (intCodEntidade LIKE ?) ORDER BY DtmData DESC,strNumero DESC ";
                                params.add(str);
                            } else if (LoginActivity.dbconnector.startsWith("primavera")){
                                SqlConnectionClass.sqlquery = "SELECT ID as PID,'' as mrg,SUBSTRING(CAST(Serie AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(TipoDoc AS CHAR(7)) ,1,7) +" +
                                        "' - '+SUBSTRING(CAST(NumDocExterno AS CHAR(7)),1,7) AS  DAD_CHV,Entidade AS DAD_ENT,CONVERT(VARCHAR(10),DataDoc,105) AS DAD_DAT," +
                                        "CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_TOT,CabecCompras.Nome as FOR_NOM FROM CabecCompras inner join CabecComprasStatus on CabecCompras.Id=CabecComprasStatus.IdCabecCompras inner join Fornecedores on Entidade=Fornecedores.Fornecedor " +
                                        "where Anulado=0 and (Entidade LIKE ?) ORDER BY DataDoc DESC,Tipodoc,NumDoc DESC ";
                                params.add(str);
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
                                params.add(str);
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
                    // This point is reached only after every row has been copied. z reports
                    // success only in that case.
                    rs.close();
                    ps.close();
                    con.close();
                    z = "Dados Atualizados";
                }
        } catch (Exception ex) {
            // Any failure, including a null argument, a bind mismatch or a numeric overflow, ends
            // here. Rows already added stay in the returned list.
            z = "N\u00e3o foram devolvidos resultados";
        }
        // When con is null, the list comes back empty and only z tells why.
        return companyList;
    }
}
