package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds connector-specific SQL to list parties or documents with quantities still pending. It
 * runs the SQL over a SqlConnectionClass connection and reports the outcome in z.
 */
public class SqlHandler {
    /**
     * Status text of the most recent call. It is overwritten on every call, so read it right after
     * the call.
     */
    public String z;
    SqlConnectionClass connectionClass;
    /**
     * The result set and statement of the latest query live in fields shared by every call on this
     * instance.
     */
    ResultSet rs;
    PreparedStatement ps;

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
     * no connection or the query fails, so check z.
     */
    public List<String> getListClientesSep(String condition, String series, String tipomov) {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); //Connection Object
        List<String> lista = new ArrayList<>();
        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            // Any failure, including SQL errors, ends here. The list is returned with whatever
            // rows were read before the error.
            z = "Não foram devolvidos resultados";
        }
        return lista;
    }

    /**
     * Returns one display row per open document, for the document types in condition and the
     * series in series. The list comes back empty when there is no connection or the query fails,
     * so check z.
     */
    public List<String> getListDocSepDocumento(String condition, String series, String tipomov) {
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN(); //Connection Object
        List<String> lista = new ArrayList<>();
        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return lista;
    }

}
