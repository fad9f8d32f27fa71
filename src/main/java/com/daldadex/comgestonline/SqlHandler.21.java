package com.daldadex.comgestonline;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Query methods that load suppliers, families and articles from the
 * configured database and return them as lists for the screens to show.
 */
public class SqlHandler {

    SqlConnectionClass connectionClass;
    /**
     * Status text of the last call: the connection error, "Dados Atualizados" after success, or
     * the no-results text after any exception. Callers read it once the list returns.
     */
    public String z;
    /**
     * ps, rs and connectionClass are shared by every method, so calls on one instance must not
     * overlap.
     */
    PreparedStatement ps;
    ResultSet rs;

	    /**
	     * Always two decimals, with grouping every three digits. The symbols follow the default
	     * locale.
	     */
	    DecimalFormat df = new DecimalFormat("###,##0.00");

	/**
	 * Loads families as maps with pidfam holding the code and namefam the description, sorted by
	 * description.
	 */
	public ArrayList<HashMap<String, Object>> getAllFamiliasList() {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		ArrayList<HashMap<String, Object>> data2 = new ArrayList<HashMap<String, Object>>();

		try {

			if (con == null) {
				z = "Erro ao ligar ao SQL server";
			} else {

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
		            SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
		                "FROM fam " +
		                "order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
		            SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
		                "FROM fam " +
		                "order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("sage")) {
		            SqlConnectionClass.sqlquery = "SELECT FamilyID AS FAM_COD,Fullpath AS FAM_DCR " +
				                "FROM family " +
				                "where parentid>'0' and ParentID<>'862' " +
				                "order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("phc")) {
		            SqlConnectionClass.sqlquery ="SELECT ref AS FAM_COD,nome AS FAM_DCR " +
		                "FROM stfami " +
		                "order by FAM_DCR";
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = con.prepareStatement(SqlConnectionClass.sqlquery);

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {

					HashMap<String, Object> map3 = new HashMap<String, Object>();

					map3.put("pidfam", rs.getString("FAM_COD"));
					map3.put("namefam", rs.getString("FAM_DCR"));

					data2.add(map3);			

				}

				//Closing connection

				rs.close();
				ps.close();
				con.close();
				z = "Dados Atualizados";
			}
		} catch (Exception ex) {

			z = "Não foram devolvidos resultados";

		}

		// Returns an empty list, never null, when the connection or query fails.
		return data2;
	}

	public List<String> getAllFornecedoresList(String searchfornecedores,String fieldname) {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		List<String> list = new ArrayList<String>();
		list.add( "Todos" );

		try {

			if (con == null) {
				z = "Erro ao ligar ao SQL server";
			} else {

				// Search values bound to the query placeholders, in order
				List<String> params = new ArrayList<String>();

				// Changing According to Database
				if (searchfornecedores.length()>0) {

					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){						
		                // 3bc matches the text against FOR_NOM or FOR_NCO, so the same value is
		                // bound twice.
		                SqlConnectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON " +
		                    "FROM tfo " +
		                    "where (FOR_NOM LIKE ? OR FOR_NCO LIKE ?) ORDER BY FOR_NOM";
		                params.add("%"+searchfornecedores+"%");
		                params.add("%"+searchfornecedores+"%");
					} else if (LoginActivity.dbconnector.startsWith("3bcsql")){						
		                SqlConnectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON " +
		                    "FROM tfo " +
		                    "where (FOR_NOM LIKE ? OR FOR_NCO LIKE ?) ORDER BY FOR_NOM";
		                params.add("%"+searchfornecedores+"%");
		                params.add("%"+searchfornecedores+"%");
					} else if (LoginActivity.dbconnector.startsWith("sage")){
						SqlConnectionClass.sqlquery = "SELECT SupplierID AS FOR_COD," +
								             "OrganizationName As FOR_NOM," +
								             "FederalTaxID AS FOR_CON " +
			                    "FROM Supplier " +
			                    "where OrganizationName LIKE ? and ActiveParty=1 " +
			                    "order by OrganizationName";
						params.add("%"+searchfornecedores+"%");
					} else if (LoginActivity.dbconnector.startsWith("phc")){
						SqlConnectionClass.sqlquery = "SELECT no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON "+ 
										"FROM fl "+ 
										"where nome LIKE ? "+
										"order by nome";
						params.add("%"+searchfornecedores+"%");
					}

				} else {

					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
		                SqlConnectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON " +
		                    "FROM tfo " +
		                    "ORDER BY FOR_NOM";
					} else if (LoginActivity.dbconnector.startsWith("3bcsql")){
		                SqlConnectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON " +
		                    "FROM tfo " +
		                    "ORDER BY FOR_NOM";
					}else if (LoginActivity.dbconnector.startsWith("sage")){
						// Only the unfiltered Sage query converts OrganizationName to VARCHAR(50);
						// the search query returns it as stored.
						SqlConnectionClass.sqlquery ="SELECT SupplierID AS FOR_COD," +
			                    "CONVERT(VARCHAR(50), OrganizationName) As FOR_NOM," +
			                    "FederalTaxID AS FOR_CON " +
			                    "FROM Supplier WHERE ActiveParty=1 " +
			                    "order by OrganizationName";
					} else if (LoginActivity.dbconnector.startsWith("phc")){						
						SqlConnectionClass.sqlquery ="SELECT no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON "+ 
							"FROM fl "+
							"order by nome ";
					}


				}

				ps = con.prepareStatement(SqlConnectionClass.sqlquery);
				// Placeholders are numbered from 1, so params must be added in the same order as
				// the ? marks. The unfiltered queries have none, and the loop does nothing.
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {
					// fieldname must be one of the aliases FOR_COD, FOR_NOM or FOR_CON. Any other
					// name throws on the first row.
					list.add(rs.getString(fieldname));
				}

				//Closing connection

				rs.close();
				ps.close();
				con.close();
				z = "Dados Atualizados";
			}
		} catch (Exception ex) {

			z = "Não foram devolvidos resultados";

		}

		return list;
	}

	/**
	 * Same queries and keys as getAllFamiliasList; only the map value type differs, here String.
	 */
	public ArrayList<HashMap<String, String>> getAllFamilias() {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		ArrayList<HashMap<String, String>> data2 = new ArrayList<HashMap<String, String>>();

		try {

			if (con == null) {
				z = "Erro ao ligar ao SQL server";
			} else {

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
					SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
							"FROM fam " +
							"order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
					SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
							"FROM fam " +
							"order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("sage")) {
					SqlConnectionClass.sqlquery = "SELECT FamilyID AS FAM_COD,Fullpath AS FAM_DCR " +
							"FROM family " +
							"where parentid>'0' and ParentID<>'862' " +
							"order by FAM_DCR" ;
				}
				else if(LoginActivity.dbconnector.startsWith("phc")) {
					SqlConnectionClass.sqlquery ="SELECT ref AS FAM_COD,nome AS FAM_DCR " +
							"FROM stfami " +
							"order by FAM_DCR";
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = con.prepareStatement(SqlConnectionClass.sqlquery);

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {

					HashMap<String, String> map3 = new HashMap<String, String>();

					map3.put("pidfam", rs.getString("FAM_COD"));
					map3.put("namefam", rs.getString("FAM_DCR"));

					data2.add(map3);			

				}

				//Closing connection

				rs.close();
				ps.close();
				con.close();
				z = "Dados Atualizados";
			}
		} catch (Exception ex) {

			z = "Não foram devolvidos resultados";

		}

		return data2;
	}

	/**
	 * Returns one family column, chosen by fieldname, after a leading "Todas" entry.
	 */
	public List<String> getAllFamiliasSpinnerList(String fieldname) {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		List<String> list = new ArrayList<String>();
		list.add( "Todas" );

		try {

			if (con == null) {
				z = "Erro ao ligar ao SQL server";
			} else {

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
					SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
							"FROM fam " +	            
							"order by FAM_DCR";
				}
				else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
					SqlConnectionClass.sqlquery = "SELECT FAM_COD,FAM_DCR " +
							"FROM fam " +	            
							"order by FAM_DCR";
				}
				else if(LoginActivity.dbconnector.startsWith("sage")) {
					SqlConnectionClass.sqlquery = "SELECT FamilyID AS FAM_COD,Fullpath AS FAM_DCR " +
							"FROM family " +
							"where parentid>'0' and ParentID<>'862' " +
							"order by FAM_DCR";
				}
				else if(LoginActivity.dbconnector.startsWith("phc")) {
					SqlConnectionClass.sqlquery = "SELECT ref AS FAM_COD,nome AS FAM_DCR " +
							"FROM stfami " +
							"order by FAM_DCR";
				}

				ps = con.prepareStatement(SqlConnectionClass.sqlquery);

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {
					// fieldname must be FAM_COD or FAM_DCR. Any other name throws on the first row
					// and leaves only "Todas".
					list.add(rs.getString(fieldname));
				}


				rs.close();
				ps.close();
				con.close();
				z = "Dados Atualizados";
			}
		} catch (Exception ex) {

			z = "Não foram devolvidos resultados";

		}

		return list;
	}

	/**
	 * Loads the articles of one family. 3bc matches ART_FAM exactly. Sage and PHC use LIKE with
	 * the bare value, so they also match exactly unless the value holds wildcards.
	 */
	public ArrayList<HashMap<String, Object>> getAllArtigosFamList(String search) {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		ArrayList<HashMap<String, Object>> data2 = new ArrayList<HashMap<String, Object>>();

		try {

			if (con == null) {
				z = "Erro ao ligar ao SQL server";
			} else {

				// Search values bound to the query placeholders, in order
				List<String> params = new ArrayList<String>();

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
					SqlConnectionClass.sqlquery = "SELECT ART_REF,ROUND(ART_VEN,2) AS ART_VEN, " +
							" ROUND(ART_VEN,2) AS ART_SIVA, " +
							"ART_DCR,ART_FAM, " +
							" ART_QNT,FAM_DCR " +
							"FROM art,fam " +
							"WHERE ART_FAM=FAM_COD and art_sit<2 " +
							" AND ART_FAM = ? "+ 
							"order by ART_DCR";
					params.add(search);
				} else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
					SqlConnectionClass.sqlquery = "SELECT ART_REF,ROUND(ART_VEN,2) AS ART_VEN, " +
							" ROUND(ART_VEN,2) AS ART_SIVA, " +
							"ART_DCR,ART_FAM, " +
							" ART_QNT,FAM_DCR " +
							"FROM art,fam " +
							"WHERE ART_FAM=FAM_COD and art_sit<2 " +
							" AND ART_FAM = ? "+ 
							"order by ART_DCR";
					params.add(search);
				}else if(LoginActivity.dbconnector.startsWith("sage")) {
					SqlConnectionClass.sqlquery ="select Item.ItemID AS ART_REF, "+
							" Round(ItemSellingPrices.TaxIncludedPrice,2) AS ART_VEN, "+
							"ROUND(ItemSellingPrices.UnitPrice,3) AS ART_SIVA, "+
							"ItemNames.Description AS ART_DCR,"+
							"Item.FamilyID AS ART_FAM,"+
							"Item.AvailableQty AS ART_QNT,"+
							"Family.FullPath AS FAM_DCR," +
							"Barcode AS ART_CBA "+
							" from Item with (noLock) "+
							"INNER JOIN  ItemSellingPrices with (noLock) ON Item.ItemID = ItemSellingPrices.ItemID AND ItemSellingPrices.SizeID=0 AND ItemSellingPrices.PriceLineID='1' "+
							" INNER JOIN  Family  with (noLock) ON Item.FamilyID = Family.FamilyID "+
							" INNER JOIN \tItemNames with (noLock) ON Item.ItemID = ItemNames.ItemID "+
							" where Item.FamilyID LIKE ? "+ 
							" order by ItemNames.Description";
					params.add(search);
				}else if(LoginActivity.dbconnector.startsWith("phc")) {
					// Same price rule as the name search: with the flag at 1, an epv of 12.3 and
					// taxa 23 give ART_VEN 12.300 and ART_SIVA 10.000. An empty familia is
					// reported as family '0' named 'SEM FAMILIA'.
					SqlConnectionClass.sqlquery = "select st.ref AS ART_REF, "+
							" CASE WHEN iva"+LoginActivity.dbprice+"incl=1 THEN CAST(Round(st.epv"+LoginActivity.dbprice+",3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv"+LoginActivity.dbprice+"*(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) END AS ART_VEN,"+ 
							" \tCASE WHEN iva"+LoginActivity.dbprice+"incl=1 THEN CAST(Round(st.epv"+LoginActivity.dbprice+"/(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv"+LoginActivity.dbprice+",3) AS DECIMAL(15,3)) END AS ART_SIVA, "+
							" st.design AS ART_DCR,"+
							" \tCASE WHEN st.familia='' THEN '0' ELSE st.familia END AS ART_FAM, "+
							" CASE WHEN st.faminome='' THEN 'SEM FAMILIA' ELSE st.faminome END AS FAM_DCR, "+
							" CAST(ROUND(st.stock,2) AS DECIMAL(15,2)) AS ART_QNT,st.codigo AS ART_CBA "+ 
							" from \tst inner join taxasiva on st.tabiva=taxasiva.codigo where st.familia LIKE ? "+ 
							" order by st.design";
					params.add(search);
				}				

				Log.e("Query", SqlConnectionClass.sqlquery);

				ps = con.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {

					HashMap<String, Object> map3 = new HashMap<String, Object>();
					// artcod and pidart both carry ART_REF.
					map3.put("artcod", rs.getString("ART_REF"));
					map3.put("pidart", rs.getString("ART_REF"));
					map3.put("artdcr", rs.getString("ART_DCR"));
					// The price goes through a float, which holds about seven significant digits,
					// and df then gives two decimals: 1234.5 becomes "1,234.50" with English
					// number symbols. A null price throws, and the catch returns the rows built so
					// far.
					map3.put("artven", String.valueOf(df.format(Float.parseFloat(rs.getString("ART_VEN")))));
					map3.put("artqnt",rs.getString("ART_QNT"));
					map3.put("artsiva", String.valueOf(df.format(Float.parseFloat(rs.getString("ART_SIVA")))));
					// decodeFile returns null when the file is missing or cannot be decoded, so
					// ART_FOTO may be null. A reference "A01 " looks for comfotos/A01.jpg on
					// external storage.
					map3.put("ART_FOTO",BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/comfotos/"+(rs.getString("ART_REF")).trim()+".jpg"));	

					data2.add(map3);			

				}

				//Closing connection

				rs.close();
				ps.close();
				con.close();
				z = "Dados Atualizados";
			}
		} catch (Exception ex) {

			z = "Não foram devolvidos resultados";

		}

		return data2;
	}

	/**
	 * Searches articles by description, reference or barcode. The row keys are the same as in
	 * getAllArtigosFamList.
	 */
	public ArrayList<HashMap<String, Object>> getAllArtigosFamListbyname(String searchartigos) {

		connectionClass = new SqlConnectionClass();
		Connection con = connectionClass.CONN();

		ArrayList<HashMap<String, Object>> data2 = new ArrayList<HashMap<String, Object>>();

		try {

			if (con == null) {
				z = "Erro ao ligar ao SQL server";
			} else {

				// Search values bound to the query placeholders, in order
				List<String> params = new ArrayList<String>();

				// Changing According to Database
				if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
					SqlConnectionClass.sqlquery = "select a.ART_REF,ROUND(a.ART_VEN,2) AS ART_VEN,ROUND(ART_VEN,2) AS ART_SIVA,a.ART_DCR,a.ART_FAM,a.ART_QNT,a.FAM_DCR,b.ART_CBA "+ 
							"from"+ 
							"(SELECT art.ART_REF,ROUND(ART_VEN,2) AS ART_VEN,ART_DCR,ART_FAM,ART_QNT,FAM_DCR " +
							"FROM art,fam " +
							"where ART_FAM=FAM_COD " +
							"AND (ART_DCR LIKE ? " +
							"OR art.ART_REF LIKE ? " +
							"OR ART_CBP LIKE ?)) as a "+
							"left join "+ 
							"(select art_cba,art_ref from cba where art_cba=?)  as b "+ 
							"on a.art_ref=b.art_ref "+ 
							"order by ART_DCR";
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
				} else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
					SqlConnectionClass.sqlquery = "select a.ART_REF,a.ART_VEN,a.ART_SIVA,a.ART_DCR,a.ART_FAM,a.ART_QNT,a.FAM_DCR,b.ART_CBA "+ 
							"from"+ 
							"(SELECT art.ART_REF,ROUND(ART_VEN,2) AS ART_VEN,ROUND(ART_VEN,2) AS ART_SIVA,ART_DCR,ART_FAM,ART_QNT,FAM_DCR " +
							"FROM art,fam " +
							"where ART_FAM=FAM_COD " +
							"AND (ART_DCR LIKE  ? " +
							"OR art.ART_REF LIKE ? " +
							"OR ART_CBP LIKE ?)) as a "+
							"left join "+ 
							"(select art_cba,art_ref from cba where art_cba= ?)  as b "+ 
							"on a.art_ref=b.art_ref "+ 
							"order by ART_DCR";
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
					params.add("%"+searchartigos+"%");
				}else if(LoginActivity.dbconnector.startsWith("sage")) {
					SqlConnectionClass.sqlquery ="select Item.ItemID AS ART_REF,"+
							"Round(ItemSellingPrices.TaxIncludedPrice,2) AS ART_VEN, "+
							"ROUND(ItemSellingPrices.UnitPrice,3) AS ART_SIVA,"+
							"ItemNames.Description AS ART_DCR,"+
							"Item.FamilyID AS ART_FAM,"+
							"Item.AvailableQty AS ART_QNT,"+
							"Family.FullPath AS FAM_DCR," +
							"Barcode AS ART_CBA "+
							" from"+
							"\tItem with (noLock) INNER JOIN "+
							" ItemSellingPrices with (noLock) ON Item.ItemID = ItemSellingPrices.ItemID AND ItemSellingPrices.SizeID=0 "+
							"AND ItemSellingPrices.PriceLineID='1' "+
							" INNER JOIN Family  with (noLock) ON Item.FamilyID = Family.FamilyID "+
							" INNER JOIN "+ 
							"ItemNames with (noLock) ON Item.ItemID = ItemNames.ItemID "+
							"\twhere (ItemNames.Description LIKE  ? or Item.Barcode = Substring( ?,1,7) or Item.Barcode LIKE  ? or Item.ItemID LIKE  ? or Item.ItemID=(Select ItemID as ART_REF3 from POSIdentity where PosItemID=?)) "+ 
							" order by ItemNames.Description";
					// The five values follow the five placeholders in order. They are the
					// description with wildcards, the bare text cut to seven characters by
					// Substring, the bare text for Barcode LIKE, the reference with wildcards, and
					// the bare text for PosItemID. Without % the bare LIKE tests only match the
					// exact text.
					params.add("%"+searchartigos+"%");
					params.add(searchartigos);
					params.add(searchartigos);
					params.add("%"+searchartigos+"%");
					params.add(searchartigos);
				}else if(LoginActivity.dbconnector.startsWith("phc")) {
					// PHC prices: dbprice is spliced into the column names to pick one epv price
					// and its iva...incl flag. When the flag is 1 the stored price already
					// includes tax, so ART_SIVA divides the tax out. Otherwise ART_VEN adds it.
					// With epv 10, taxa 23 and the flag 0, ART_VEN is 12.300 and ART_SIVA is
					// 10.000.
					SqlConnectionClass.sqlquery ="select st.ref AS ART_REF, "+
							" CASE WHEN iva"+LoginActivity.dbprice+"incl=1 THEN CAST(Round(st.epv"+LoginActivity.dbprice+",3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv"+LoginActivity.dbprice+"*(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) END AS ART_VEN,"+ 
							" \tCASE WHEN iva"+LoginActivity.dbprice+"incl=1 THEN CAST(Round(st.epv"+LoginActivity.dbprice+"/(1+(taxasiva.taxa/100)),3) AS DECIMAL(15,3)) ELSE CAST(Round(st.epv"+LoginActivity.dbprice+",3) AS DECIMAL(15,3)) END AS ART_SIVA, "+
							" st.design AS ART_DCR,"+
							" \tCASE WHEN st.familia='' THEN '0' ELSE st.familia END AS ART_FAM, "+
							" CASE WHEN st.faminome='' THEN 'SEM FAMILIA' ELSE st.faminome END AS FAM_DCR,"+
							" \tCAST(ROUND(st.stock,2) AS DECIMAL(15,2)) AS ART_QNT,"+
							" \tst.codigo AS ART_CBA "+ 
							"from "+
							"\tst where (st.ref LIKE  ? or st.codigo LIKE  ? or st.design LIKE  ?) "+ 
							" order by st.design";
					// PHC binds three values: st.ref and st.design get wildcards, but st.codigo
					// gets the bare text, so a code must be typed in full.
					params.add("%"+searchartigos+"%");
					params.add(searchartigos);
					params.add("%"+searchartigos+"%");
				}

				Log.e("Query", SqlConnectionClass.sqlquery);

				ps = con.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				// Create resultset object
				rs = ps.executeQuery();

				// Executing the query
				while (rs.next()) {

					HashMap<String, Object> map3 = new HashMap<String, Object>();
					map3.put("artcod", rs.getString("ART_REF"));
					map3.put("pidart", rs.getString("ART_REF"));
					map3.put("artdcr", rs.getString("ART_DCR"));
					// As in the family list, a null price or a null ART_REF throws and ends the
					// loop, and the rows already added are still returned.
					map3.put("artven", String.valueOf(df.format(Float.parseFloat(rs.getString("ART_VEN")))));
					map3.put("artqnt",rs.getString("ART_QNT"));
					map3.put("artsiva", String.valueOf(df.format(Float.parseFloat(rs.getString("ART_SIVA")))));
					map3.put("ART_FOTO",BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/comfotos/"+(rs.getString("ART_REF")).trim()+".jpg"));

					data2.add(map3);			

				}
				//Closing connection
				rs.close();
				ps.close();
				con.close();
				z = "Dados Atualizados";
			}
		} catch (Exception ex) {
			z = "Não foram devolvidos resultados";
		}
		return data2;
	}
}
