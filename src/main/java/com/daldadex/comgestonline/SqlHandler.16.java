package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class SqlHandler {
	public String z;
	ResultSet rs;
	int size=0;
	PreparedStatement ps;
	SqlConnectionClass connectionClass;



public ArrayList<HashMap<String, String>> getProdutosEmPromo(String XXX,String adjunto) {
	connectionClass = new SqlConnectionClass();
	Connection con = connectionClass.CONN();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	try{
     if (con == null) {
            z="Erro ao ligar ao SQL server";
        } else {
				// single quotes doubled so the value stays inside its SQL string literal
				String ref = XXX == null ? null : XXX.replace("'", "''");

				 if (LoginActivity.dbconnector.startsWith("3bc.pt")
						   || LoginActivity.dbconnector.startsWith("3bcmysql")){

				SqlConnectionClass.sqlquery = "XXX";

				}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

             SqlConnectionClass.sqlquery ="select 'Pro' as doc,arp.ART_DIP as ini, arp.ART_DIF as fim,arp.art_pro as num,art.art_ven as prca,arp.art_tip as tipo,arp.art_ppp as ppp,"
             			+"CASE WHEN arp.art_tip=1 THEN arp.art_ppp ELSE "
             			+"CAST(ROUND(art.art_ven-(art.art_ven-(art.art_ven/(1+(art.art_ppp/100)))),2) as DECIMAL(10,3)) END"
             			+" as prc from art,arp where art.art_ref=arp.art_ref and art.art_ref='"+ref+"' and ((arp.art_dip<=getdate()"
					+" and arp.art_dif>=getdate()) or arp.art_dip>=getdate())";

				}else if (LoginActivity.dbconnector.startsWith("sage")) {

				SqlConnectionClass.sqlquery  ="SELECT ItemSellingPrices.TaxIncludedPrice as prca,'Pro' as doc,DiscountEligibleItem.DiscountID as num,DiscountEligibleItem.ItemID as referencia,"
						+"CAST(round(CAST(100 as float)-((((DiscountEligibleItem.TaxIncludedPrice)*100)/ItemSellingPrices.TaxIncludedPrice)),2) as decimal(10,2)) as mrgdesconto,"
						+"CASE WHEN Discount1>0 THEN Discount1 ELSE CASE WHEN DiscountEligibleItem.UnitPrice>0 THEN Round(DiscountEligibleItem.UnitPrice+0.001,5) ELSE 0 END END as ppp,"
						+"CASE WHEN DiscountDefinition.PriceFlags>0 and UseTaxIncludedValues=1 THEN Round(ItemSellingPrices.TaxIncludedPrice-DiscountEligibleItem.TaxIncludedPrice,5) ELSE 0 END as prc,"
						+"Case WHEN DiscountDefinition.PriceFlags=0 THEN '%' ELSE 'V' END as tipo,"
						+"CASE WHEN StartDate is not null THEN CONVERT(VARCHAR, StartDate, 120) ELSE '' END as ini,"
						+"CASE WHEN EndDate is not null THEN CONVERT(VARCHAR, DATEADD(SECOND,-1,EndDate+1), 120) ELSE '' END as fim "
						+ "FROM   DiscountEligibleItem with (noLock) INNER JOIN DiscountDefinition   with (noLock) ON DiscountDefinition.DiscountID = DiscountEligibleItem.DiscountID and CriteriaType=1 and offertypeFlags=1 "
						+ "and ScalingMode=0 and inactive=0 and EndDate>=getdate() and ("
						+ "(DiscountPriceFlags=16 and discountFlags=16 and PriceFlags=0) or (DiscountPriceFlags=1 and discountFlags=0 and PriceFlags=1)) INNER JOIN ItemSellingPrices with (noLock) "
						+"ON DiscountEligibleItem.ItemID = ItemSellingPrices.ItemID AND ItemSellingPrices.SizeID=0 and ItemSellingPrices.PriceLineID=1"
						+" where DiscountEligibleItem.ItemID='"+ref+"' order by DiscountEligibleItem.ItemID";
		
				}else if (LoginActivity.dbconnector.startsWith("phc")) {
		
			SqlConnectionClass.sqlquery ="XXX";
		
				}

            Log.e("Query",SqlConnectionClass.sqlquery);
           	ps = con.prepareStatement(SqlConnectionClass.sqlquery);
	        rs = ps.executeQuery();
	  
    	   size=0;

		if (LoginActivity.dbconnector.startsWith("3bc.pt")
				|| LoginActivity.dbconnector.startsWith("3bcmysql")){
		size=0;
				if(rs.next()){
					size=1;
					rs.previous();
				}
					
		}else{
				if (rs.isBeforeFirst()) {
										size=1;
										}
		}

			Log.e("Registos devolvidos:", String.valueOf(size));

    	   if (size==0){
    		   
    		   HashMap<String, String> map = new HashMap<String, String>();
               map.put("doc", "");
               map.put("ini", "SEM");
               map.put("fim", "INFO");
			   map.put("num", "");
			   map.put("prc", "");
               map.put("prca", "");
               map.put("tipo", "");
               map.put("ppp", "");
               list.add(map);
    		   
    	   }else{
           while (rs.next()){
            HashMap<String, String> map = new HashMap<String, String>();
               
               map.put("doc", rs.getString("doc"));
               map.put("ini", rs.getString("ini"));
               map.put("fim", rs.getString("fim"));
			   map.put("num", rs.getString("num"));
               map.put("prc", rs.getString("prc"));
               map.put("prca", rs.getString("prca"));
               map.put("tipo", rs.getString("tipo"));
               map.put("ppp", rs.getString("ppp"));
			   
               
               
               list.add(map);
        	}
    	   }  
            rs.close();
	        ps.close();
	        con.close();
	        
	        z="Dados Atualizados";
        }
	}
    catch (Exception ex)
    {
        z="Não foram devolvidos resultados";
    }  

return list;
}

public ArrayList<HashMap<String, String>> getProdutosEmLocais(String XXX,String estab,String cortam) {
	connectionClass = new SqlConnectionClass();
	Connection con = connectionClass.CONN();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	try{
     if (con == null) {
            z="Erro ao ligar ao SQL server";
        } else {
				// single quotes doubled so the values stay inside their SQL string literals
				String ref = XXX == null ? null : XXX.replace("'", "''");
				String loja = LoginActivity.loja == null ? null : LoginActivity.loja.replace("'", "''");

				if (LoginActivity.dbconnector.startsWith("3bc.pt")
						   || LoginActivity.dbconnector.startsWith("3bcmysql")){
						   SqlConnectionClass.sqlquery = "XXX";
						}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}else if (LoginActivity.dbconnector.startsWith("sage")) {
               if (LoginActivity.cortam.startsWith("S")){
	               if (cortam.equals("1")){
	             SqlConnectionClass.sqlquery = "select top 10 Item.ItemID as art_ref,ItemNames.Description as art_dcr,'' as art_cor,'' as art_tam,"
	             +"binlocation as art_loc,AvailableQty as art_qnt from Item "
	             +"inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG' "
	             +"left join POSIdentity on Item.ItemID=POSIdentity.ItemID where (Item.ItemID='"+ref+"' or  POSItemID='"+ref+"' ) "
	             +"Group By Item.ItemID,ItemNames.Description,Item.AvailableQty,binlocation"; 	
	               
	               }else if (cortam.equals("22")){
						  SqlConnectionClass.sqlquery ="select top 10 Stock.ItemID as art_ref,ItemNames.Description as art_dcr,Stock.colorID as art_cor,'' as art_tam,binlocation as art_loc,"
	             +"AvailableQty as art_qnt from stock "
	             +"inner join Color on Stock.colorid=color.colorid "
	             +"inner join ItemNames on Stock.ItemID=ItemNames.ItemID and LanguageID='PTG' "
	             +"left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and Stock.ColorID=POSIdentity.ColorID "
	             +"where WarehouseID='"+loja+"' and (Stock.ItemID='"+ref+"' or  POSItemID='"+ref+"' ) "
		          +"Group By Stock.ItemID,ItemNames.Description,Stock.ColorID,Stock.AvailableQty,binlocation "
		          +"order by art_dcr,art_cor,art_tam";	
	               
	               }else{
				SqlConnectionClass.sqlquery ="select top 10 Stock.ItemID as art_ref,ItemNames.Description as art_dcr,Stock.colorID as art_cor,Stock.SizeID as art_tam,binlocation as art_loc,"
	             +"AvailableQty as art_qnt from stock "
	             +"inner join Color on Stock.colorid=color.colorid inner join Size on Stock.Sizeid=Size.Sizeid "
	             +"inner join ItemNames on Stock.ItemID=ItemNames.ItemID and LanguageID='PTG' "
	             +"left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and Stock.ColorID=POSIdentity.ColorID and Stock.SizeID=POSIdentity.SizeID "
	             +"where WarehouseID='"+loja+"' "
	             +"and (Stock.ItemID='"+ref+"' or  POSItemID='"+ref+"' ) "
		          +"Group By Stock.ItemID,ItemNames.Description,Stock.ColorID,Stock.AvailableQty,Stock.SizeID,binlocation "
		          +"order by art_dcr,art_cor,art_tam";	
	               
	               
	               }
	               
	             }else{	
		
						SqlConnectionClass.sqlquery ="select top 10 Stock.ItemID as art_ref,ItemNames.Description as art_dcr,'' as art_cor,'' as art_tam,binlocation as art_loc,"
	             +"AvailableQty as art_qnt from stock "
	             +"inner join ItemNames on Stock.ItemID=ItemNames.ItemID "
	             +"and LanguageID='PTG' left join "
	             +"POSIdentity on Stock.ItemID=POSIdentity.ItemID where WarehouseID='"+loja+"' and (Stock.ItemID='"+ref+"' or  POSItemID='"+ref+"' ) "
		          +"Group By Stock.ItemID,ItemNames.Description,binlocation";
					}
				}else if (LoginActivity.dbconnector.startsWith("phc")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}else if (LoginActivity.dbconnector.startsWith("eticadata")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}

				Log.e("Query",SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
				rs = ps.executeQuery();
  
				size=0;

			if (LoginActivity.dbconnector.startsWith("3bc.pt")
				|| LoginActivity.dbconnector.startsWith("3bcmysql")){
				size=0;
				if(rs.next()){
					size=1;
					rs.previous();
				}
					
			}else{
				if (rs.isBeforeFirst()) {
				size=1;
				}
			}

				Log.e("Registos devolvidos:", String.valueOf(size));
    	   
    	   if (size==0){
    		   
    		   HashMap<String, String> map = new HashMap<String, String>();
               map.put("stkref", "");
			   map.put("stkloc", "SEM");
               map.put("stkqnt", "INFO");
               map.put("stklot", "");
               map.put("stkval", "");
               map.put("estado", "");
               list.add(map);
    		   
    	   }else{
           while (rs.next()){
            HashMap<String, String> map = new HashMap<String, String>();
               
               map.put("stkref", rs.getString("art_ref"));
               map.put("stkloc", rs.getString("art_loc"));
               map.put("stkqnt", rs.getString("art_qnt"));
               map.put("stklot", rs.getString("art_cor"));
               map.put("stkval", rs.getString("art_tam"));
			   map.put("estado","");
			   
               
               
               list.add(map);
        	}
    	   }  
            rs.close();
	        ps.close();
	        con.close();
	        
	        z="Dados Atualizados";
        }
	}
    catch (Exception ex)
    {
        z="Não foram devolvidos resultados";
    }  

return list;
}

public ArrayList<HashMap<String, String>> getProdutosEmArmazem(String XXX,String armazem) {
	connectionClass = new SqlConnectionClass();
	Connection con = connectionClass.CONN();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	try{
     if (con == null) {
            z="Erro ao ligar ao SQL server";
        } else {

				if (LoginActivity.dbconnector.startsWith("3bc.pt")
						   || LoginActivity.dbconnector.startsWith("3bcmysql")){
						   SqlConnectionClass.sqlquery = "XXX";
						}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
        	    
        	    String subquery="";
        	    
        	    		 if (armazem.equalsIgnoreCase("B4")) {subquery="";
        	    }else if (armazem.equalsIgnoreCase("B2")) {subquery=" and local='CE'";
        	    }else if (armazem.equalsIgnoreCase("B3")) {subquery=" and local not in ('CE','CS')";
		        	}else if (armazem.equalsIgnoreCase("B1")) {subquery=" and local='XXX'";

								}

						   // single quotes doubled so the value stays inside its SQL string literal
						   String ref = XXX == null ? null : XXX.replace("'", "''");
						   SqlConnectionClass.sqlquery ="select artigo as stkref, descricao as stkdcr,local as stkloc, quantidade as stkqnt,Lote as stklot,validade as stkval,'' as estado from ArmazemStk where artigo = '"+ref+"'"+subquery;
						   
						}else if (LoginActivity.dbconnector.startsWith("sage")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}else if (LoginActivity.dbconnector.startsWith("phc")) {
						   SqlConnectionClass.sqlquery = "XXX";
				}
								Log.e("Query",SqlConnectionClass.sqlquery);
               ps = con.prepareStatement(SqlConnectionClass.sqlquery);
	             rs = ps.executeQuery();
  
    	           size=0;

		if (LoginActivity.dbconnector.startsWith("3bc.pt")
		|| LoginActivity.dbconnector.startsWith("3bcmysql")){
		size=0;
				if(rs.next()){
					size=1;
					rs.previous();
				}
					
		}else{
				size = rs.getFetchSize();
				}

		Log.e("Registos devolvidos:", String.valueOf(size));
    	   
    	   if (size==0){
    		   
    		   HashMap<String, String> map = new HashMap<String, String>();
               map.put("stkref", "");
               map.put("stkdcr", "SEM LOCAIS");
               map.put("stkloc", "");
               map.put("stkqnt", "");
               map.put("stklot", "");
               map.put("stkval", "");
               map.put("estado", "");
               list.add(map);
    		   
    	   }else{
           while (rs.next()){
            HashMap<String, String> map = new HashMap<String, String>();
               map.put("stkref", rs.getString("stkref"));
               map.put("stkdcr", rs.getString("stkdcr").trim());
               map.put("stkloc", rs.getString("stkloc"));
               map.put("stkqnt", rs.getString("stkqnt").trim());
               map.put("stklot", rs.getString("stklot"));
               map.put("stkval", rs.getString("stkval"));
               map.put("estado",  rs.getString("estado"));
               
               
               list.add(map);
        	}
    	   }  
            rs.close();
	        ps.close();
	        con.close();
	        
	        z="Dados Atualizados";
        }
	}
    catch (Exception ex)
    {
        z="Não foram devolvidos resultados";
    }  

return list;
}

public ArrayList<HashMap<String, String>> getNecesidades(String b1,String b2,String b3,String b4) {
	connectionClass = new SqlConnectionClass();
	Connection con = connectionClass.CONN();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	try{
     if (con == null) {
            z="Erro ao ligar ao SQL server";
        } else {		   
			   
			   
			if (LoginActivity.dbconnector.startsWith("3bc.pt")
				|| LoginActivity.dbconnector.startsWith("3bcmysql")){
							  SqlConnectionClass.sqlquery = "XXX";

			}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

					   // values are bound as statement parameters below
					   SqlConnectionClass.sqlquery ="exec faltas_loja_pda ?,?,?,?";
				
			}else if (LoginActivity.dbconnector.startsWith("sage")) {
							  SqlConnectionClass.sqlquery = "XXX";
			}else if (LoginActivity.dbconnector.startsWith("phc")) {
							  SqlConnectionClass.sqlquery = "XXX";
			}

			Log.e("Query",SqlConnectionClass.sqlquery);
			ps = con.prepareStatement(SqlConnectionClass.sqlquery);
			if (!(LoginActivity.dbconnector.startsWith("3bc.pt")
					|| LoginActivity.dbconnector.startsWith("3bcmysql"))
					&& LoginActivity.dbconnector.startsWith("3bcsql")) {
				ps.setString(1, b1);
				ps.setString(2, b2);
				ps.setString(3, b3);
				ps.setString(4, b4);
			}
			rs = ps.executeQuery();

			   size=0;

						if (LoginActivity.dbconnector.startsWith("3bc.pt")
					|| LoginActivity.dbconnector.startsWith("3bcmysql")){
						      size=0;
						if(rs.next()){
							size=1;
							rs.previous();
						}
							
				}else{
						size = rs.getFetchSize();
						}
    	   
    	Log.e("Registos devolvidos:", String.valueOf(size));
    	   
    	   if (size==0){
    		   
    		   HashMap<String, String> map = new HashMap<String, String>();
               map.put("stkref", "");
               map.put("stkdcr", "SEM NECESSIDADES");
               map.put("stkloc", "");
               map.put("stkcxa", "");
               map.put("stkqnt", "");
               map.put("stklot", "");
               map.put("stkval", "");
               map.put("estado", "");
               list.add(map);
    		   
    	   }else{
           while (rs.next()){
            HashMap<String, String> map = new HashMap<String, String>();
               
               map.put("stkref", rs.getString("CODIGO"));
               map.put("stkdcr", rs.getString("DESCRICAO").replace(rs.getString("LOCAL").trim()+"--","").trim()); 
               map.put("stkloc", rs.getString("LOCAL"));
               map.put("stkcxa", "("+rs.getString("CAIXA").replace(".0","")+")");
               map.put("stkqnt", rs.getString("QNTAENVIAR")); 
               map.put("stklot", "");
               map.put("stkval", rs.getString("validade"));
               map.put("estado",  "");
              
               list.add(map);
        	}
    	   }  
            rs.close();
	        ps.close();
	        con.close();
	        
	        z="Dados Atualizados";
        }
	}
    catch (Exception ex)
    {
        z="Não foram devolvidos resultados";
    }  

return list;
}



}
