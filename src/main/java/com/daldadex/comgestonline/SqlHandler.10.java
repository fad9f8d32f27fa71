package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each query method opens its own connection, picks SQL by the prefix of LoginActivity.dbconnector
 * and writes it to the static SqlConnectionClass.sqlquery. The statement and result set are kept
 * in fields, so calls on one instance must not overlap.
 */
public class SqlHandler {

    SqlConnectionClass connectionClass;
    public String z;
    PreparedStatement ps;
    ResultSet rs;
    int size = 0;


    //Listview Dados de um encomenda
    public ArrayList<HashMap<String, String>> getDetalhesEncomendas(String id, String mrg) {
        String Pid = id;
        ArrayList<String> params = new ArrayList<String>();
        ArrayList<HashMap<String, String>> detalhesencomendalist = new ArrayList<HashMap<String, String>>();
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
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
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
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
                z = "Erro ao ligar ao SQL server";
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
                        map.put("dat", rs.getString("date"));
                        map.put("tot", rs.getString("tot"));
                        gainsList2.add(map);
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
        return gainsList2;
    }



}
