package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the purchase queries for the connector chosen at login. Results come back as lists of
 * string maps, and the outcome message is left in z.
 */
public class SqlHandler {

    SqlConnectionClass connectionClass;
    public String z;
    PreparedStatement ps;
    ResultSet rs;
    public static StringBuilder sb;
    public static StringBuilder sbprinter;
    int size = 0;

    /**
     * Returns the lines of one purchase document as maps keyed pid, ref, dcr, qnt, prc, dsc and
     * tot. The id format the query expects depends on the connector.
     */
    public ArrayList<HashMap<String, String>> getDetalhesCompras(String id) {

        connectionClass = new SqlConnectionClass();        // Connection Class Initialization
        Connection con = connectionClass.CONN();        // Connection Object

        ArrayList<HashMap<String, String>> dadosList = new ArrayList<>();
        try {
            // Without a connection an empty list is returned, and only z tells the caller why.
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            // The list is returned with any rows added before the error, and z carries the failure
            // message.
            z = "N\u00e3o foram devolvidos resultados";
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
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
                }
            } catch (Exception ex) {
            z = "N\u00e3o foram devolvidos resultados";
             }

        return dadosList;
    }
}
