package com.daldadex.comgestonline;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Each call opens its own connection and overwrites ps, rs, size and z, so one instance should
 * serve one call at a time. z holds the status text the caller reads after each method.
 */
public class SqlHandler {
    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;
    public String z;
    int size=0;

    /**
     * Returns the lines of the document identified by chavecompara for the active connector, as
     * maps keyed pid, ref, dcr, qnt, prc, dsc, tot and mrg.
     */
    public ArrayList<HashMap<String, String>> getDetalhesVendas(String chavecompara) {
        SqlConnectionClass sqlserverConnectionHelper = new SqlConnectionClass();
        connectionClass = sqlserverConnectionHelper;
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> employeeList = new ArrayList<HashMap<String, String>>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            }
            else{
			      	//CONSTROI QUERY QUE VAI PESQUISAR AS LINHA DE UM DOCUMENTO CONSOANTE O TIPO DE EMPRESA EXISTENTE LIGADA
                    String sqlquery;
                    //número de parâmetros ? a preencher com a chave do documento
                    int nParam = 0;
                    if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        SqlConnectionClass.sqlquery="SELECT '' as mrg,LIN_DAD,ART_REF,LIN_DCR,ROUND(LIN_QNT,2) AS LIN_QNT,ROUND(LIN_PRC,2) AS LIN_PRC,ROUND(LIN_DSC,2) AS LIN_DSC,ROUND((LIN_TOT),2) AS LIN_TOT FROM lin WHERE LIN_DAD= ? order by LIN_CHV ";
                        nParam = 1;
                    }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                        // Casting to DECIMAL(10,2) makes getString return two decimals. The MySQL
                        // branch above only rounds.
                        SqlConnectionClass.sqlquery="SELECT '' as mrg,LIN_DAD,ART_REF,LIN_DCR,CAST(ROUND(LIN_QNT,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(LIN_PRC,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(LIN_DSC,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((LIN_TOT),2) AS DECIMAL(10,2)) AS LIN_TOT FROM lin WHERE LIN_DAD= ? order by LIN_CHV ";
                        nParam = 1;
                    }else if(LoginActivity.dbconnector.startsWith("sage")){
						if (LoginActivity.cortam.startsWith("S")){
							// The key is the text "SSS / DDD - NNNNNN", built the same way as in
							// AtualizaDocStock. The serial is at 1-3, the document type at 7-9 and
							// the number at 13-18, so "A01 / FAC - 000123" yields A01, FAC and
							// 000123. The same key fills all three parameters. The implicit join
							// leaves out lines whose SizeID or ColorID has no match.
							SqlConnectionClass.sqlquery="SELECT '' as mrg,'' AS LIN_DAD,ItemId AS ART_REF,SaleTransactionDetails.Description+' : '+SUBSTRING(CAST(Size.Description AS CHAR),1,2)+' - '+SUBSTRING(CAST(Color.Description AS CHAR),1,15) AS LIN_DCR,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT FROM SaleTransactionDetails,Size,Color WHERE SaleTransactionDetails.SizeID=Size.SizeID and SaleTransactionDetails.ColorID=Color.ColorID and TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) order by LineItemID ";
							nParam = 3;
						}else{
							SqlConnectionClass.sqlquery="SELECT '' as mrg,'' AS LIN_DAD,ItemId AS ART_REF,SaleTransactionDetails.Description AS LIN_DCR,CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT FROM SaleTransactionDetails WHERE TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) order by LineItemID ";
							nParam = 3;
						}
						}else if(LoginActivity.dbconnector.startsWith("phc")){
                            // Margin is (etiliquido - ecusto*qtt) / etiliquido * 100, and 0 when
                            // etiliquido is not above 0. Example: etiliquido 200, ecusto 5 and qtt
                            // 30 give 25.00, shown as "25.00%". The text is cut to 6 characters
                            // before the sign is added.
                            SqlConnectionClass.sqlquery="SELECT SUBSTRING((CAST(CASE WHEN  fi.etiliquido>0 THEN CAST(isnull(((fi.etiliquido-(fi.ecusto*fi.qtt))/fi.etiliquido)*100,0) as decimal(10,2)) ELSE CASE WHEN  fi.etiliquido>0 THEN CAST(isnull(((fi.etiliquido-(fi.ecusto*fi.qtt))/fi.etiliquido)*(-100),0) as decimal(10,2)) ELSE 0 END END AS VARCHAR(10))),1,6)+'%' as mrg,'' AS LIN_DAD,fi.ref AS ART_REF,fi.design AS LIN_DCR,CAST(ROUND(qtt,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(epv,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(desconto,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((etiliquido),2) AS DECIMAL(10,2)) AS LIN_TOT from fi where ftstamp=? order by lordem ";
                            nParam = 1;
						}else if(LoginActivity.dbconnector.startsWith("eticadata")){
							// This connector takes 7-character fields at positions 1, 11 and 21,
							// so the key needs three separator characters between fields. Lines
							// with no article code are left out.
							SqlConnectionClass.sqlquery="SELECT '' as mrg,'' as LIN_DAD,strCodArtigo as ART_REF,strDescArtigo as LIN_DCR,CAST(ROUND(fltQuantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(fltPrecoUnitario,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(fltDesconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((fltValorLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT FROM Mov_Venda_Lin WHERE strCodExercicio=Substring(?,1,7) and strAbrevTpDoc=SUBSTRING(? ,11,7) and intNumero=SUBSTRING(?,21,7) and strCodArtigo is not null order by intNumLinha";
							nParam = 3;
						}else if(LoginActivity.dbconnector.startsWith("primavera")){
							// A key containing "/" is read as the composed series/type/number key.
							// Any other key is matched with LIKE against IdCabecDoc, so % and _ in
							// it act as wildcards.
							if (chavecompara.contains("/")) {
								SqlConnectionClass.sqlquery = "SELECT '' as mrg,'' as LIN_DAD,Artigo as ART_REF,Descricao as LIN_DCR,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT FROM LinhasDoc inner join CabecDoc on LinhasDoc.IdCabecDoc=Cabecdoc.ID WHERE Serie=SUBSTRING(?,1,7) and TipoDoc=SUBSTRING(?,11,7) and NumDoc=SUBSTRING(?,21,7) and Artigo is not null order by NumLinha";
								nParam = 3;
							}else{
								SqlConnectionClass.sqlquery = "SELECT '' as mrg,'' as LIN_DAD,Artigo as ART_REF,Descricao as LIN_DCR,CAST(ROUND(Quantidade,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(PrecUnit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(Desconto1,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND((PrecoLiquido),2) AS DECIMAL(10,2)) AS LIN_TOT FROM LinhasDoc WHERE IdCabecDoc like ? and Artigo is not null order by NumLinha";
								nParam = 1;
							}
						}else if(LoginActivity.dbconnector.startsWith("wintouch")){
							// The total is derived, not read: precounit * (100 - descp) / 100 *
							// qtddoc. Casting 100 to float forces a floating-point division.
							// Example: price 10.00, discount 20 and quantity 3 give 24.00.
							SqlConnectionClass.sqlquery="SELECT '' as mrg,'' as LIN_DAD,Artigo as ART_REF,wgcdoclinhas.Descricao as LIN_DCR,CAST(ROUND(qtddoc,2) AS DECIMAL(10,2)) AS LIN_QNT,CAST(ROUND(precounit,2) AS DECIMAL(10,2)) AS LIN_PRC,CAST(ROUND(wgcdoclinhas.descp,2) AS DECIMAL(10,2)) AS LIN_DSC,CAST(ROUND(((precounit*((CAST(100 as float)-wgcdoclinhas.descp)/100))*qtddoc),2) AS DECIMAL(10,2)) AS LIN_TOT from wgcdoclinhas inner join wgcdoccab on wgcdoclinhas.serie=wgcdoccab.serie and wgcdoclinhas.TipoDoc=wgcdoccab.TipoDoc and wgcdoclinhas.numdoc=wgcdoccab.numdoc where wgcdoclinhas.Serie=SUBSTRING(?,1,7) and wgcdoclinhas.TipoDoc=SUBSTRING(?,11,7) and wgcdoclinhas.NumDoc=SUBSTRING(?,21,7)";
							nParam = 3;
						}
						// SqlConnectionClass.sqlquery is shared static state. If no connector
						// prefix matches, the query stored there by an earlier call runs with no
						// parameters bound.
						sqlquery= SqlConnectionClass.sqlquery;

                //SENDO A QUERY CRIADA A CORRETA PASSA A PESQUISAL

                Log.e("Query",sqlquery);
                ps = con.prepareStatement(sqlquery);
                // Each ? gets the whole key. nParam must match the ? count of the chosen query, or
                // execution fails and the catch reports no results.
                for (int i = 1; i <= nParam; i++) {
                    ps.setString(i, chavecompara);
                }
                rs = ps.executeQuery();
                //DEVOLVE O NÚMERO DE LINHAS OBTIDO COM ESSA QUERY PARA SABER SE A EXISTEM OU NÃO//
				size = 0;
				// For these connectors size is only 0 or 1. The first row is read to test for
				// data, then previous() steps back so the loop below starts at that row again.
				if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
					 size = 0;
					if (rs.next()){
						size = 1;//so temos um resultados
						rs.previous();
				    }
				}else{
					// Here size is the driver's fetch size, not a row count. Only whether it is 0
					// matters, since 0 gives the placeholder row instead of reading rows.
					size = rs.getFetchSize(); 
				}
                Log.e("Registos devolvidos:",String.valueOf(size));
                // The placeholder has the same keys as real rows, so the caller always gets at
                // least one row and shows "SEM DADOS".
                if (size==0){
                    HashMap<String, String> linha;
                    linha = new HashMap<String, String>();
                    linha.put("pid","");
                    linha.put("ref","");
                    linha.put("dcr","SEM DADOS");
                    linha.put("qnt","");
                    linha.put("prc","");
                    linha.put("dsc","");
                    linha.put("tot","");
                    linha.put("mrg","");

                    employeeList.add(linha);
                }else{
                    // Every query above must return the aliases read here. A NULL column is stored
                    // as null.
                    while (rs.next()){
                        HashMap<String, String> linha = new HashMap<String, String>();
                        linha.put("pid",rs.getString("LIN_DAD"));
                        linha.put("ref",rs.getString("ART_REF"));
                        linha.put("dcr",rs.getString("LIN_DCR"));
                        linha.put("qnt",rs.getString("LIN_QNT"));
                        linha.put("prc",rs.getString("LIN_PRC"));
                        linha.put("dsc",rs.getString("LIN_DSC"));
                        linha.put("tot",rs.getString("LIN_TOT"));
                        linha.put("mrg",rs.getString("mrg"));
                        employeeList.add(linha);
                    }
                }

                rs.close();
                ps.close();
                con.close();
                z="Dados Atualizados";
            }
        } catch (Exception ex) {
            // Any SQL error ends here: z holds the message and the rows read so far are still
            // returned.
            z="Não foram devolvidos resultados";
        }
        return employeeList;
    }
    /**
     * Lists documents for the sage connector by the prefix of Listado. No parameters are bound,
     * and rows must carry PID, DAD_CHV, CLI_NOM, DAD_DAT, DAD_TOT and mrg.
     */
    public ArrayList<HashMap<String, String>> getAllDocTrans(final String TipoDoc, String Listado) {
        SqlConnectionClass sqlserverConnectionHelper = new SqlConnectionClass();
        connectionClass = sqlserverConnectionHelper;
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> employeeList = new ArrayList<HashMap<String, String>>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else{
                String sqlquery;
                    if (LoginActivity.dbconnector.startsWith("sage")){
                        if(Listado.startsWith("Descarga")){
                            SqlConnectionClass.sqlquery="";
                        }else if(Listado.startsWith("Levantar")){
                            SqlConnectionClass.sqlquery="";
                        }else if(Listado.startsWith("Entregar")){
                            SqlConnectionClass.sqlquery="";
                        }
                    }

                sqlquery= SqlConnectionClass.sqlquery;
                Log.e("Query",sqlquery);
                ps = con.prepareStatement(sqlquery);
                rs = ps.executeQuery();

				size = 0;
				if(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
					 size = 0;
					if (rs.next()){
						size = 1;//so temos um resultados
						rs.previous();
				    }
				}else{
					size = rs.getFetchSize(); 
				}
                Log.e("Registos devolvidos:",String.valueOf(size));
				
                if (size==0){
                    HashMap<String, String> linha;
                    linha = new HashMap<String, String>();
                    linha.put("pid","");
                    linha.put("dadchv","");
                    linha.put("clinom","SEM DADOS");
                    linha.put("data","");
                    linha.put("total","");
                    linha.put("mrg","");
                    employeeList.add(linha);
                }else{

                    while (rs.next()){
                        HashMap<String, String> linha = new HashMap<String, String>();
                        linha.put("pid",rs.getString("PID"));
                        linha.put("dadchv",rs.getString("DAD_CHV"));
                        linha.put("clinom",rs.getString("CLI_NOM"));
                        linha.put("data",rs.getString("DAD_DAT"));
                        linha.put("total",rs.getString("DAD_TOT"));
                        linha.put("mrg",rs.getString("mrg"));
                        employeeList.add(linha);
                    }
                }

                rs.close();
                ps.close();
                con.close();
                z="Dados Atualizados";
            }
        } catch (Exception ex) {
            z="Não foram devolvidos resultados";
        }
        return employeeList;
    }

    /**
     * Stamps the warehouse row given by Codigo with the current date and time. Returns "OK" or the
     * error text, which is also left in z.
     */
    public String BloqueiaArmazem(String Codigo) {

        SqlConnectionClass sqlserverConnectionHelper = new SqlConnectionClass();
        connectionClass = sqlserverConnectionHelper;
        Connection con = connectionClass.CONN();


        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                //Actualiza Armazem
			    String sqlquery;
			    //número de parâmetros ? a preencher com o código
			    int nParam = 0;
				String DateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				if (LoginActivity.dbconnector.startsWith("sage")){
                    // Dtalt gets today's date and HrAlt the time of day as a fraction of a day.
                    // hh:mm:ss cast to datetime falls on the base date, so its decimal value is
                    // the time alone: 12:00:00 gives 0.5 and 18:00:00 gives 0.75. decimal(15,15)
                    // holds only values below 1.
                    sqlquery= "update Warehouse set Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where WarehouseID=?; ";
                    nParam = 1;
				}else{
					sqlquery= "XXX";
				}
				SqlConnectionClass.sqlquery=sqlquery;
					
                Log.e("Query", sqlquery);
                ps = con.prepareStatement(sqlquery);
                for (int i = 1; i <= nParam; i++) {
                    ps.setString(i, Codigo);
                }
                ps.executeUpdate();
                ps.close();
                con.close();
                z="OK";

            }
        } catch (Exception ex) {
            System.out.println(ex);
            z="Erro ao efetuar o bloqueio";
        }
        return z;
    }

    /**
     * Returns "OK" after the update, or the error text. The same text is left in z.
     */
    public String AtualizaDocStock(String Codigo,String sTipoDoc) {

        SqlConnectionClass sqlserverConnectionHelper = new SqlConnectionClass();
        connectionClass = sqlserverConnectionHelper;
        Connection con = connectionClass.CONN();


        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                //Actualiza Documento
                String sqlquery;
                //número de parâmetros ? a preencher com o código
                int nParam = 0;
                String DateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());


                if (LoginActivity.dbconnector.startsWith("sage")){
                    if(sTipoDoc.startsWith("Descarga")){
                        SqlConnectionClass.sqlquery="";
                    }else if(sTipoDoc.startsWith("Levantar")){
                        SqlConnectionClass.sqlquery="";
                    }else if(sTipoDoc.startsWith("Entregar")){
                        SqlConnectionClass.sqlquery="";
                    }
                }

                if (LoginActivity.dbconnector.startsWith("sage")){
                    // Codigo must equal the composed key "SSS / DDD - NNNNNN". The CHAR casts pad
                    // serial and type to 3 characters and the number to 6.
                    SqlConnectionClass.sqlquery= "update aaa set Dtalt=cast(getdate() as date),HrAlt=(SELECT CAST(CAST(CONVERT(CHAR(8),GETDATE(),108) AS datetime) AS decimal(15,15)) as hora) where SUBSTRING(CAST(StockTransaction.TRANSSERIAL AS CHAR(3)),1,3)+' / '+SUBSTRING(CAST(StockTransaction.TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(StockTransaction.TRANSDOCNUMBER AS CHAR(6)),1,6)=?; ";
                    nParam = 1;
                }
                sqlquery= SqlConnectionClass.sqlquery;

                Log.e("Query", sqlquery);
                ps = con.prepareStatement(sqlquery);
                for (int i = 1; i <= nParam; i++) {
                    ps.setString(i, Codigo);
                }
                ps.executeUpdate();
                ps.close();
                con.close();
                z="OK";

            }
        } catch (Exception ex) {
            System.out.println(ex);
            z="Erro ao efetuar o bloqueio";
        }
        return z;
    }

}
