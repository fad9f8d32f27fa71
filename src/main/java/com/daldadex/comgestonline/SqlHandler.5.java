package com.daldadex.comgestonline;

import android.content.Context;
import android.util.Log;

import com.daldadex.comgestonline.Armazem.ArmazemActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SqlHandler {
    public static String prop1 = "";

    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;
    public String z;

    public List<String> getLojas()
    {
    	connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

    	List<String> artList = new ArrayList<String>();
		artList.add("Todas");    
        try {
             if (con == null) {
                z = "Erro ao ligar ao SQL server";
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
                    artList.add(rs.getString("LOJ_COD"));
                }
                rs.close();

                ps.close();
                con.close();
                z = "Dados Atualizados";
            }



            return artList;
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
            Log.e("Lojas", "Erro");
            return artList;
        }
    }

    public List<String> getLojasEnc(int modo)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List<String> encList = new ArrayList<String>();
        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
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
                    encList.add(rs.getString("LOJ_COD"));
                    if (LoginActivity.dbconnector.startsWith("phc"))
                    {
                        prop1=(rs.getString("entidade")!=null)?rs.getString("entidade"):"0";
                    }
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }




            return encList;
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
            return encList;
        }
    }

    public List<String> getLotes(String codigo)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        List list = new ArrayList<String>();
        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }



            return list;
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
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
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }



            return list;
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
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
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }



            return list;
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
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
                z = "Erro ao ligar ao SQL server";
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
                z = "Dados Atualizados";
            }



            return list;
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
            Log.e("Lotes", "Erro");
            return list;
        }
    }

}
