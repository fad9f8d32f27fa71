package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the stock queries for the back end named in LoginActivity.dbconnector and turns each row
 * into a map of strings. The status of the last call is left in z. ps, rs and size are overwritten
 * on every call.
 */
public class SqlHandler {

    //error message
    public  String z;

    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;

    int size = 0;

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
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            // Any failure, from SQL or from a null column, ends here. z then reports that no
            // results were returned.
            HashMap<String, String> datanum = new HashMap<>();
            datanum.put("pid", "");
            datanum.put("stk", "");
            datanum.put("name", "ERRO");
            datanum.put("price", "");
            datanum.put("compras", "");
            data.add(datanum);
            z = "N\u00e3o foram devolvidos resultados";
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
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            HashMap<String, String> datanum = new HashMap<>();
            datanum.put("pid", "");
            datanum.put("stk", "");
            datanum.put("name", "ERRO");
            datanum.put("price", "");
            datanum.put("compras", "");
            data.add(datanum);
            z = "N\u00e3o foram devolvidos resultados";
        }
        return data;
    }

    }
