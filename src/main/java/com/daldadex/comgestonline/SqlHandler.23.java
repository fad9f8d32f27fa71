package com.daldadex.comgestonline;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Methods that build and run SQL update and insert statements for the article, stock,
// location, GPS and production records of the configured back office.
public class SqlHandler {
	/**
	 * ps and z are instance fields, so one instance serves one call at a time.
	 */
	SqlConnectionClass connectionClass;
	PreparedStatement ps;
	public String z;

	/**
	 * Returns "OK", the connection error message, or the failure message. The back office is
	 * chosen by the prefix of LoginActivity.dbconnector.
	 */
	public String AlteraLocalArmSQL(String ref, String colorId, String sizeId,
			String location, String extra, String mode) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				z = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{
				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// dtalt comes from the device clock and is written as a literal. The sage and phc
				// statements take their dates from the server's getdate() instead.
				Date date = new Date();
				String dtalt = sdf.format(date);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bc.pt")
						|| (LoginActivity.dbconnector).startsWith("3bcmysql")) {
					SqlConnectionClass.sqlquery = "1UPDATE art SET art_loc=?,estado=9,dtalt='" + dtalt
							+ "' WHERE art_ref=?;";
					params.add(location);
					params.add(ref);
				} else {
					if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "UPDATE art SET ART_LOC=?,estado=9,dtalt='"
								+ dtalt
								+ "' WHERE art_ref=?;";
						params.add(location);
						params.add(ref);
					}
					if ((LoginActivity.dbconnector).startsWith("sage")) {

						// With cortam "S", the location is kept per stock row. Otherwise it is
						// kept once on the item.
						if ((LoginActivity.cortam).startsWith("S")) {
							// Mode "1" sets the item's location. Mode "2" sets it for every size
							// of the colour in the current store. Any other mode sets one colour
							// and size.
							if (mode.equals("1")) {
								// HrAlt stores the time of day as a fraction of a day. The
								// time-only datetime cast to decimal gives, for example, 12:00:00
								// as 0.5 and 18:00:00 as 0.75.
								SqlConnectionClass.sqlquery = "update Item set binlocation=?"
										+ ",Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where ItemID=?"
										+ "; ";
								params.add(location);
								params.add(ref);
							} else if (mode.equals("2")) {
								SqlConnectionClass.sqlquery = "update Stock set dtalt=cast(getdate() as date),hralt=CAST(CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)),BinLocation=?"
										+ " where WarehouseID=?"
										+ " and Stock.ItemID=?"
										+ " and Stock.ColorID=?"
										+ " ";
								params.add(location);
								// WarehouseID is the logged-in store, bound as text.
								params.add(String.valueOf(LoginActivity.loja));
								params.add(ref);
								params.add(colorId);
							} else {
								SqlConnectionClass.sqlquery = "update Stock set dtalt=cast(getdate() as date),hralt=CAST(CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)),BinLocation=?"
										+ " where WarehouseID=?"
										+ " and Stock.ItemID=?"
										+ " and Stock.ColorID=?"
										+ " and Stock.SizeID=? ";
								params.add(location);
								params.add(String.valueOf(LoginActivity.loja));
								params.add(ref);
								params.add(colorId);
								params.add(sizeId);
							}
						} else {
							SqlConnectionClass.sqlquery = "update Item set binlocation=?"
									+ ",Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where ItemID=?"
									+ "; ";
							params.add(location);
							params.add(ref);
						}

					}
					if ((LoginActivity.dbconnector).startsWith("phc")) {
						SqlConnectionClass.sqlquery = "XXX";
					}
				}
				// The logged text shows the "?" placeholders, not the bound values.
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				// JDBC indexes start at 1. Every value is bound as a string, and the server
				// converts it to the column's type.
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}
				// The whole text, with several statements where present, goes to the server in one
				// call.
				ps.executeUpdate();
				ps.close();
				conn.close();
				z = "OK";

			}
		} catch (Exception e) {
			// Any failure while preparing, binding or running ends here and returns the message
			// instead of throwing.
			System.out.println(e);
			z = "Não foram devolvidos resultados";
		}

		return z; // Return the message
	}

	/**
	 * Only 3bcsql is written. An empty minStock leaves the minimum stock untouched.
	 */
	public String AlteraUnidadesSQL(String ref, String description, String unit,
			String ebi, String emb, String rep, String height,
			String weight, String minStock) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				z = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{

				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bcsql")) {

					// sqlquery is a static field shared by every call. It is reset here because
					// the art update below is appended to it.
					SqlConnectionClass.sqlquery = "";
					// minimum stock: through STOCK_MIN when the head office server is linked, else directly
					if (minStock.length() > 0) {
						// The key is the ref right-padded to 15 characters, then 'S/LOTE' padded
						// to 15, then the store number right-aligned in 2 characters. For example,
						// ref "A12" and store 1 give "A12" followed by 12 spaces, then "S/LOTE"
						// plus 9 spaces, then " 1". With a ref over 15 characters, SPACE gets a
						// negative count and yields NULL, so no row matches.
						SqlConnectionClass.sqlquery = " if exists(select * from sys.servers where name = N'server_sede') \n EXEC STOCK_MIN ?,"
								+ "?,?"
								+ "\n else\n "
								+ "UPDATE EXS set art_min=?"
								+ ",estado=9,DtAlt=getdate() where exs_chv=rtrim(?"
								+ ") + space(15 - len(?"
								+ "))+'S/LOTE         '+str(?,2);";
						// The order is ref, store and minimum for STOCK_MIN, then the minimum,
						// ref, ref and store for the fallback UPDATE.
						params.add(ref);
						params.add(String.valueOf(LoginActivity.lojatrab));
						params.add(minStock);
						params.add(minStock);
						params.add(ref);
						params.add(ref);
						params.add(String.valueOf(LoginActivity.lojatrab));
					}

					// These placeholders continue after any minimum-stock ones, so the art values
					// are always bound last.
					SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery
							+ " UPDATE art SET ART_DCR=?"
							+ ",ART_UNM=?,ART_EBI=?"
							+ ",ART_EMB=?,ART_REP=?"
							+ ",ART_ALT=?,ART_PSO=?"
							+ ",estado=9,dtalt='" + dtalt
							+ "' WHERE art_ref=?;"; // Create a sql query
					params.add(description);
					params.add(unit);
					params.add(ebi);
					params.add(emb);
					params.add(rep);
					params.add(height);
					params.add(weight);
					params.add(ref);

				} else {
					SqlConnectionClass.sqlquery = "XXX";
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}
				ps.executeUpdate();
				ps.close();
				conn.close();
				z = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			z = "Não foram devolvidos resultados";
		}

		return z; // Return the message
	}

	public String AtualizaGPSSQL(String latitude, String longitude, String stamp) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				z = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// getting current date
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date date1 = new Date();
				String dataatual = sdf1.format(date1);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bc.pt")
						|| (LoginActivity.dbconnector).startsWith("3bcmysql")) {
					SqlConnectionClass.sqlquery = "xxx";
				} else {
					if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "xxx";
					}
					if ((LoginActivity.dbconnector).startsWith("sage")) {
						SqlConnectionClass.sqlquery = "xxx";
					}

					if ((LoginActivity.dbconnector).startsWith("phc")) {

						// The row is found by its szadrsstamp. Latitude and longitude are bound as
						// text.
						SqlConnectionClass.sqlquery = "update szadrs set latitude=?"
								+ ",longitude=?"
								+ " where szadrs.szadrsstamp=?";
						params.add(latitude);
						params.add(longitude);
						params.add(stamp);
					}

					if ((LoginActivity.dbconnector).startsWith("eticadata")) {

						SqlConnectionClass.sqlquery = "xxx";
					}

				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}
				ps.executeUpdate();
				ps.close();
				conn.close();
				z = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			z = "Não foram devolvidos resultados";
		}

		return z; // Return the message
	}

	public String AlteraArtigoSQL(String ref, String barcode, String local,
			String pvp, String descricao) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				z = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{
				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// getting current date
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				Date date1 = new Date();
				// Item and Itemnames take only the date in Dtalt; the time goes in HrAlt.
				String dtalt1 = sdf1.format(date1);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bc.pt")
						|| (LoginActivity.dbconnector).startsWith("3bcmysql")) {
					// This back office gets description and barcode only. The location is written
					// for 3bcsql.
					SqlConnectionClass.sqlquery = "UPDATE art SET art_dcr=?"
							+ ",ART_CBP=?,estado=9,dtalt='"
							+ dtalt + "' WHERE art_ref=?"; // Create a sql query
					params.add(descricao);
					params.add(barcode);
					params.add(ref);
				} else {

					if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "UPDATE art SET art_dcr=?"
								+ ",ART_CBP=?"
								+ ",art_loc=?"
								+ ",estado=9,dtalt='"
								+ dtalt
								+ "' WHERE art_ref=?"; // Create a sql query
						params.add(descricao);
						params.add(barcode);
						params.add(local);
						params.add(ref);
					}

					if ((LoginActivity.dbconnector).startsWith("sage")) {

						// price with tax (preco1) and unit price without tax (przvenda): the one not
						// typed in is derived from the item's VAT rate
						String preco1 = "?";
						String przvenda = "?";
						String[] precoParams;
						// With "S", pvp is taken as tax-included and the unit price is derived
						// from it. At a 23 rate, 12.30 gives 12.30/1.23 = 10.00. Otherwise pvp is
						// the unit price and 10.00 gives 12.30 tax-included.
						if ((LoginActivity.ivaempresa).startsWith("S")) {
							przvenda = "(select ?/(1+(taxrate/100))"
									+ " from  TaxTable,taxablegrouprules,Item where Item.ItemID=?"
									+ " and "
									+ "taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' "
									+ "and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' and "
									+ "item.TaxableGroupID=TaxableGroupRules.TaxableGroupID)";
							// The order must follow the placeholders: the tax-included price is
							// the bare "?" (pvp), then the subquery's "?" (pvp) and ItemID (ref).
							precoParams = new String[] { pvp, pvp, ref };
						} else {
							preco1 = "(select ?*(1+(taxrate/100))"
									+ " from  TaxTable,taxablegrouprules,Item where Item.ItemID=?"
									+ " and "
									+ "taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' "
									+ "and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' and "
									+ "item.TaxableGroupID=TaxableGroupRules.TaxableGroupID)";
							// Here the subquery comes first, so the order is pvp, ref, then pvp
							// for the bare UnitPrice "?".
							precoParams = new String[] { pvp, ref, pvp };
						}

						// There are three statements in one call: item barcode and location, the
						// PTG names (description bound twice), and the selling price. Only the
						// price row with SizeID 0 on the PriceLineID from dbprice is changed.
						SqlConnectionClass.sqlquery = "update Item set Barcode=?"
								+ ",BinLocation=?"
								+ ",Dtalt='"
								+ dtalt1
								+ "',"
								+ "HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where ItemID=?"
								+ ";  update Itemnames set ShortDescription=?"
								+ ",Description=?"
								+ ",Dtalt='"
								+ dtalt1
								+ "',"
								+ "HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where LanguageID='PTG' and ItemID=?"
								+ ";  update ItemSellingprices set dtalt=cast(getdate() as date),hralt=CAST(CAST"
								+ "(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15)),TAXINCLUDEDPRICE="
								+ preco1
								+ ",UnitPrice="
								+ przvenda
								+ " where ItemID=?"
								+ " and PriceLineID=?"
								+ " and SizeID=0";
						params.add(barcode);
						params.add(local);
						params.add(ref);
						params.add(descricao);
						params.add(descricao);
						params.add(ref);
						for (String precoParam : precoParams) {
							params.add(precoParam);
						}
						params.add(ref);
						params.add(String.valueOf(LoginActivity.dbprice));
					}

					if ((LoginActivity.dbconnector).startsWith("phc")) {
						// Only the barcode and change date are written for phc. The other
						// arguments are not used.
						SqlConnectionClass.sqlquery = "update st set codigo=?"
								+ ",usrdata=cast(getdate() as date),usrhora=cast(getdate() as time) where ref=?";
						params.add(barcode);
						params.add(ref);
					}

					if ((LoginActivity.dbconnector).startsWith("eticadata")) {
						SqlConnectionClass.sqlquery = "update Tbl_Gce_Artigos set strDescricao=?"
								+ ",strCodBarras=?"
								+ ",strPosicao=?"
								+ ",CA_DtAlt=getdate() where strCodigo=?";
						params.add(descricao);
						params.add(barcode);
						params.add(local);
						params.add(ref);
					}
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}
				ps.executeUpdate();
				ps.close();
				conn.close();
				z = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			z = "Não foram devolvidos resultados";
		}

		return z; // Return the message
	}

	public String InsereCbaSQL(String val_ref, String val_cod,
			String val_qpe, String val_ven) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				z = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{
				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				if ((LoginActivity.dbconnector).startsWith("3bc.pt")
						|| (LoginActivity.dbconnector).startsWith("3bcmysql")) {
					// There is no prior DELETE here, unlike the 3bcsql branch.
					SqlConnectionClass.sqlquery = "INSERT INTO cba (ART_CBA,ART_REF,ART_QPE,CBA_VEN,ESTADO,DTALT) values(?"
							+ ",?"
							+ ",?"
							+ ",?,'9','" + dtalt + "')";
					params.add(val_cod);
					params.add(val_ref);
					params.add(val_qpe);
					params.add(val_ven);
				} else {
					if ((LoginActivity.dbconnector).startsWith("3bcsql")) {
						// The barcode's rows are deleted before the insert, so repeating a call
						// leaves one row linking val_cod to val_ref.
						SqlConnectionClass.sqlquery = "DELETE FROM CBA where ART_CBA=?"
								+ "; INSERT INTO cba (ART_CBA,ART_REF,ART_QPE,CBA_VEN,ESTADO,CBA_FAC,CBA_DCR,CBA_DPDA,DTALT,LOJA) values(?"
								+ ",?"
								+ ",?"
								+ ",?"
								+ ",9,0,'',0,'"
								+ dtalt
								+ "',0) ";
						params.add(val_cod);
						params.add(val_cod);
						params.add(val_ref);
						params.add(val_qpe);
						params.add(val_ven);
					}

					if ((LoginActivity.dbconnector).startsWith("sage")) {
						// val_cod is both the deleted key and the inserted POSItemID. Colour and
						// size are fixed at 0.
						SqlConnectionClass.sqlquery = "DELETE FROM POSIdentity where POSItemID=?"
								+ " ;INSERT INTO POSIdentity (ItemID,ColorID,SizeID,Description,POSItemID,BarCodeType,UnitOfMeasure,"
								+ "Quantity,SalePrice,TaxIncludedSalePrice,ExportToTouch,CurrencyID,CurrencyExchange,CurrencyFactor,"
								+ "WorkstationID,SessionID,UserAlt,DtAlt,HrAlt) VALUES (?"
								+ ",0,0,'',?"
								+ ",0,'UNI',?"
								+ ","
								+ "0,0,0,'EUR',1,1,1,0,1,CAST(getdate() as date),CAST (CAST(CONVERT(VARCHAR(8), getdate(), 108) AS datetime) AS decimal(15,15))); ";
						params.add(val_cod);
						params.add(val_ref);
						params.add(val_cod);
						params.add(val_qpe);
					}

					if ((LoginActivity.dbconnector).startsWith("phc")) {
						// unique stamp for the new barcode record
						String num = String.valueOf(System.currentTimeMillis());
						// The stamp is "CG-BC", the seller code and the current milliseconds, with
						// no separator.
						String uid = "CG-BC" + LoginActivity.dbvendedor + num;

						// design and ststamp are looked up from st by ref. The initials fall back
						// to 'CG' when the user code has no row in us.
						SqlConnectionClass.sqlquery = "DELETE from BC where codigo=?"
								+ ";INSERT into BC ([bcstamp],[ref],[design],[codigo],[ststamp],[defeito],[emb],[qtt],[ousrinis],[ousrdata],[ousrhora],[usrinis],[usrdata],[usrhora],[marcada]) values (?"
								+ ","
								+ "?,"
								+ "(select design from st where ref=?"
								+ ")"
								+ ",?,"
								+ "(select ststamp from st where ref=?"
								+ ")"
								+ ","
								+ "0,"
								+ "'',1.000,ISNULL((select iniciais from us where usercode=?"
								+ "),'CG'),CAST(GETDATE() as date),cast(getdate() as time),'CG',"
								+ "CAST(GETDATE() as date),cast(getdate() as time),0"
								+ ")";
						params.add(val_cod);
						params.add(uid);
						params.add(val_ref);
						params.add(val_ref);
						params.add(val_cod);
						params.add(val_ref);
						params.add(String.valueOf(LoginActivity.utilizador));
					}

					if ((LoginActivity.dbconnector).startsWith("eticadata")) {
						// IDENTITY_INSERT is switched on so Id can be given as the current maximum
						// plus 1 (1 on an empty table). It is switched back off after the insert.
						SqlConnectionClass.sqlquery = "DELETE FROM Tbl_Gce_ArtigosCodigoBarras where strCodBarras=?"
								+ "; SET IDENTITY_INSERT Tbl_Gce_ArtigosCodigoBarras ON;"
								+ "INSERT INTO Tbl_Gce_ArtigosCodigoBarras (strCodArtigo,strCodBarras,fltQuantidade,Id,intLinhaPreco) values(?"
								+ ",?"
								+ ",?"
								+ ","
								+ "(select COALESCE(MAX(id),0)+1 from Tbl_Gce_ArtigosCodigoBarras),1) SET IDENTITY_INSERT Tbl_Gce_ArtigosCodigoBarras OFF;";
						// The order is val_cod for the DELETE, then val_ref, val_cod and val_qpe
						// for the insert.
						params.add(val_cod);
						params.add(val_ref);
						params.add(val_cod);
						params.add(val_qpe);
					}

				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				ps.executeUpdate();
				ps.close();
				conn.close();
				z = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			z = "Não foram devolvidos resultados";
		}

		return z; // Return the message
	}

	public String FecharProducaoPri(String orderNumber) {

		connectionClass = new SqlConnectionClass(); // Connection Class Initialization

		Connection conn = connectionClass.CONN(); // Make the connection

		try {
			if (conn == null) { // Testing of the connection object is null
				z = "Erro ao ligar ao SQL server";
			}

			else // Otherwise
			{

				// getting current date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dtalt = sdf.format(date);

				// values bound to the statement, in the order of their placeholders
				List<String> params = new ArrayList<>();

				// when no operation of the order is running, closes every open operation of the
				// production order, creating a finished work diary entry where none exists
				if ((LoginActivity.dbconnector).startsWith("primavera")) {

					// Both "?" take the order number, which is compared with OrdemFabrico after
					// its dots are removed. For example, "OF.12.7" is matched by "OF127". Nothing
					// is closed while any operation of the order has a diary entry for operator 1
					// with no DataFim.
					SqlConnectionClass.sqlquery = "DECLARE @conta as int\nselect @conta=count(*) "
							+ " from (\nSELECT OP.[IDCentroTrabalho],OP.[IDOrdemFabrico],OP.[IDOrdemFabricoOperacao]\n,"
							+ "(select IDDiarioTrabalho from GPR_DiarioTrabalho as DT with (nolock) where OP.[IDCentroTrabalho]=DT.[IDCentroTrabalho] "
							+ "and OP.[IDOrdemFabrico]=DT.[IDOrdemFabrico] and OP.[IDOrdemFabricoOperacao]=DT.[IDOrdemFabricoOperacao] and DT.IDoperador="
							+ "1 and DataFim is null) as iniciada \n,(select count(*) from GPR_DiarioTrabalho "
							+ "as DT with (nolock) where OP.[IDCentroTrabalho]=DT.[IDCentroTrabalho] and OP.[IDOrdemFabrico]=DT."
							+ "[IDOrdemFabrico] and OP.[IDOrdemFabricoOperacao]=DT.[IDOrdemFabricoOperacao] and DT.IDoperador="
							+ "1 and DataFim is not null) as finalizada \n,OFA.QtOF-OP.QtFabricada "
							+ "as quantidade\nFROM [GPR_OrdemFabricoOperacoes] as OP with (nolock) \ninner join GPR_OrdemFabrico "
							+ "as OFC with (nolock) on OFC.IDOrdemFabrico=OP.IDOrdemFabrico  \ninner join GPR_OrdemFabricoArtigos "
							+ "as OFA with (nolock) on OFA.IDOrdemFabrico=OP.IDOrdemFabrico \ninner join ArtigoIdioma as AI with "
							+ "(nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' \nWHERE OFC.estado!=5 and Fechada=0 and Suspensa="
							+ "0 and OFC.Confirmada=1 and OP.estado!=9 \nAND REPLACE(OrdemFabrico,'.','')=? "
							+ ") as x where x.iniciada=1\nif @conta = 0\n BEGIN\n   DECLARE "
							+ "@IDCentroTrabalho int, @IDOrdemFabrico int, @IDOrdemFabricoOperacao int, @necessidade  int\n   DECLARE CCRIAREF CURSOR FAST_FORWARD"
							+ " FOR  \n    SELECT TOP 100 OP.[IDCentroTrabalho],OP.[IDOrdemFabrico],OP.[IDOrdemFabricoOperacao],CASE WHEN OFC.QtOrdemFabrico=0 "
							+ "THEN 0 ELSE 0 END as necessidade FROM [GPR_OrdemFabricoOperacoes] as OP with (nolock) \n    inner join GPR_OrdemFabrico as OFC"
							+ " with (nolock) on OFC.IDOrdemFabrico=OP.IDOrdemFabrico inner join GPR_OrdemFabricoArtigos as OFA with (nolock) on"
							+ " OFA.IDOrdemFabrico=OP.IDOrdemFabrico \n    inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' "
							+ "WHERE OFC.estado!=5 and Fechada=0 and Suspensa=0 and OFC.Confirmada=1 and OP.estado!=9 \n    AND REPLACE(OrdemFabrico,'.','')=? order "
							+ "by operacao ASC;\n   OPEN CCRIAREF;  \n   FETCH NEXT FROM CCRIAREF INTO @IDCentroTrabalho, @IDOrdemFabrico, @IDOrdemFabricoOperacao, "
							+ "@necessidade \n   WHILE @@FETCH_STATUS = 0  \n   BEGIN  \n   if (select COALESCE(max(IDDiarioTrabalho),0) as numero from GPR_DiarioTrabalho as DT "
							+ "with (nolock) where @IDCentroTrabalho=DT.[IDCentroTrabalho] and @IDOrdemFabrico=DT.[IDOrdemFabrico] and @IDOrdemFabricoOperacao=DT.[IDOrdemFabricoOperacao])=0 "
							+ "\n       INSERT into GPR_DiarioTrabalho (IDCentroTrabalho,IDOrdemFabrico,IDOrdemFabricoOperacao,IDTipoHora,DataIni,DataFim,TempoConsumido,"
							+ "QtFabricada,QtRejeitada,IDOperador,CustoHoraOperador,CustoHoraCentroTrabalho,OperacaoAcabada,QtFabricada2,AnoCBL,NumDiario,MovContab,"
							+ "IdCBL,TempoSobreposOper,TempoSobreposCT,TempoParagem,ID) select @IDCentroTrabalho,@IDOrdemFabrico,@IDOrdemFabricoOperacao,1,getdate(),getdate(),0,@necessidade,'0',1,0.00,0.00,1,0,0,0,"
							+ "0,CAST(NEWID() as varchar(36)),0,0,'0',CAST(NEWID() as varchar(37))\n   else \n       update GPR_DiarioTrabalho set OperacaoAcabada=1 where IDDiarioTrabalho=(select max(IDDiarioTrabalho) as numero from "
							+ "GPR_DiarioTrabalho as DT with (nolock) where @IDCentroTrabalho=DT.[IDCentroTrabalho] and @IDOrdemFabrico=DT.[IDOrdemFabrico] and @IDOrdemFabricoOperacao=DT.[IDOrdemFabricoOperacao] )\n"
							+ "   FETCH NEXT FROM CCRIAREF INTO @IDCentroTrabalho, @IDOrdemFabrico, @IDOrdemFabricoOperacao, @necessidade \n   END  \n   CLOSE CCRIAREF;  \n   DEALLOCATE CCRIAREF;"
							+ "\n END";
					// Both "?" take the same value: the first is in the count, the second in the
					// cursor.
					params.add(orderNumber);
					params.add(orderNumber);
				}
				Log.e("Query", SqlConnectionClass.sqlquery);
				ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
				for (int i = 0; i < params.size(); i++) {
					ps.setString(i + 1, params.get(i));
				}

				ps.executeUpdate();
				ps.close();
				conn.close();
				z = "OK";

			}
		} catch (Exception e) {
			System.out.println(e);
			// This method reports its own failure message, unlike the others.
			z = "Erro ao fechar a Produção";
		}

		return z; // Return the message
	}
}
