package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class SqlHandler {
    SqlConnectionClass connectionClass;
    ResultSet rs = null;
    PreparedStatement ps = null;
    /**
     * Status message from the last call, read by callers after it returns.
     */
    public String z;
    int size = 0;

    /**
     * Builds the order list for one screen. pesquisa filters by customer, irep by salesman and
     * tipodocsalias by document type. Each row is a map with the keys pid, dadchv, clinom, data,
     * total and mrg, and the outcome message is left in z.
     */
    public ArrayList<HashMap<String, String>> getAllEncomendas(String pesquisa,String parm1,String irep,String tipodocs,String tipodocsalias){

		String vendemail="";

		connectionClass = new SqlConnectionClass();

		Connection connection=connectionClass.CONN();

		ArrayList<HashMap<String, String>> EncomendasList = new ArrayList<>();

		// the salesman filter only applies when the dashboard and the module settings restrict it
		if ((!LoginActivity.pdashboard.equals("0") && !LoginActivity.pverccc.trim().startsWith("0"))
				|| !LoginActivity.Modulos.substring(2,3).equals("1")) {
			// "%" matches every salesman code, which lifts the salesman filter.
			vendemail="%";
        }
		else {
			vendemail=irep;
        }
		try {
			if (connection == null) {
				// With no connection the list is returned empty, without the placeholder row.
				z = "Erro ao ligar ao SQL server";

			} else {
		    	// An empty search becomes "%". Inside '%...%' that still matches everything, so no
		    	// search lists every order.
		    	if(pesquisa.length()==0) {pesquisa="%";}
				// escape the search text and filters so they cannot break out of the SQL string literals
				pesquisa = escapeLiteral(pesquisa);
				vendemail = escapeLiteral(vendemail);
				tipodocsalias = escapeLiteral(tipodocsalias);
				if(tipodocsalias.startsWith("Todos")) {tipodocsalias="%";}
				// "PEN" selects the pending-only queries. These filter on open or unclosed
				// documents, lines with quantity still to satisfy, or a positive pending sum,
				// depending on the connector. The other branch lists every order.
				if (tipodocs.startsWith("PEN")) {
					if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
						SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '"+vendemail+"' and (CLI_NOM LIKE '%"+pesquisa+"%' or CLI_NCO LIKE '%"+pesquisa+"%' or CLI_COD LIKE '"+pesquisa+"') AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND DAD_TDC like '"+tipodocsalias+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    }
					else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_ETG,DAD_PRO,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM cli,tdc,enc where CLI_VEN LIKE '"+vendemail+"' and (CLI_NOM LIKE '%"+pesquisa+"%' or CLI_NCO LIKE '%"+pesquisa+"%' or CLI_COD LIKE '"+pesquisa+"') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND Substring(DAD_TDC,1,6) like '"+tipodocsalias+"' and dad_chv in (select top 1 lin_dad from  lie where  lin_dad=dad_chv and lin_qnt>lin_sat+lin_nsat and lin_qnt<>0) ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                   }
					else if (LoginActivity.dbconnector.startsWith("sage")) {
						          // Sage rows are limited to the last 365 days in both branches.
						          SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID,'' as DAD_PRO,CONVERT(VARCHAR(10),CreateDate,112) as DAD_DAT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR(6)),1,6) AS  DAD_CHV,PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS CLI_NOM \n" +
                                  "FROM SaleTransaction (nolock) inner join Documents (nolock) on SaleTransaction.TransDocument=Documents.TransDocumentID and TransactionNatureID=1060 WHERE SalesmanID LIKE '"+vendemail+"' and (PartyName LIKE '%"+pesquisa+"%' or PartyFederalTaxID LIKE '%"+pesquisa+"%' or PartyID LIKE '"+pesquisa+"') AND TransStatus=0 AND CreateDate>=getdate()-365 ";
                    }
					else if (LoginActivity.dbconnector.startsWith("phc")) {
						          SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as PID,CONVERT(VARCHAR(10),dataobra,105) as DAD_PRO,SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as DAD_CHV,'' as DAD_ENT,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT,nome as CLI_NOM from bo where ndos=1 and fechada=0 " +
                                  "and rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) like '"+tipodocsalias+"' order by dataobra desc ";
                    }
					else if (LoginActivity.dbconnector.startsWith("eticadata")){
					    SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID, CONVERT(VARCHAR(10),dtmDataentregacab,105) as DAD_PRO,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal,2) AS DECIMAL(10,2)) AS DAD_TOT,strECVDNome as CLI_NOM FROM Mov_Encomenda_Cab where (select sum(fltquantidadepend) from Mov_encomenda_Lin where Mov_Encomenda_Lin.strCodSeccao=Mov_Encomenda_Cab.strCodSeccao and Mov_Encomenda_Lin.strAbrevTpDoc=Mov_Encomenda_cab.strAbrevTpDoc and Mov_Encomenda_Lin.strCodExercicio=Mov_Encomenda_Cab.strCodExercicio and Mov_Encomenda_Lin.intNumero=Mov_Encomenda_Cab.intNumero)>0 and intCodVendedor LIKE '"+vendemail+"' and (strECVDNome LIKE '%"+pesquisa+"%' or intCodEntidade LIKE '"+pesquisa+"' or strECVDNumContrib LIKE '"+pesquisa+"') and bitAnulado=0 and bitquotation>=0 AND SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) like '"+tipodocsalias+"' and Mov_Encomenda_Cab.strAbrevTpDoc in (SELECT strAbreviatura FROM Tbl_Tipos_Documentos where bitInactivo=0) ORDER BY DtmData DESC,strNumero DESC";
                    }
					else if (LoginActivity.dbconnector.startsWith("primavera")){
							SqlConnectionClass.sqlquery = "XXXENC";
					}
				}
				else {
						if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
								SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,'' as DA_PRO,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '"+vendemail+"' and (CLI_COD LIKE '"+pesquisa+"' or CLI_NCO LIKE '%"+pesquisa+"%' or CLI_COD LIKE '"+pesquisa+"') AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND DAD_TDC like '"+tipodocsalias+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
    				}
						else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
								SqlConnectionClass.sqlquery = "SELECT DAD_CHV as PID,DAD_ETG,DAD_PRO,DAD_CHV,DAD_ENT,DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM cli,tdc,enc where CLI_VEN LIKE '"+vendemail+"' and (CLI_NOM LIKE '%"+pesquisa+"%' or CLI_NCO LIKE '%"+pesquisa+"%' or CLI_COD LIKE '"+pesquisa+"') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND DAD_TDC like '"+tipodocsalias+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
						 }
						else if (LoginActivity.dbconnector.startsWith("sage")) {
								    SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  PID,'' as DAD_PRO,CONVERT(VARCHAR(10),CreateDate,112) as DAD_DAT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' # '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV,PARTYID AS DAD_ENT,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,ROUND(TOTALAMOUNT,2) AS DAD_TOT,PARTYNAME AS CLI_NOM \n" +
                                                "FROM SaleTransaction (nolock) inner join Documents (nolock) on SaleTransaction.TransDocument=Documents.TransDocumentID and TransactionNatureID=1060 WHERE SalesmanID LIKE '"+vendemail+"' and (PartyName LIKE '%"+pesquisa+"%' or PartyFederalTaxID LIKE '%"+pesquisa+"%' or PartyID LIKE '"+pesquisa+"') AND CreateDate>=getdate()-365";
                            }
					else if (LoginActivity.dbconnector.startsWith("phc")) {
								SqlConnectionClass.sqlquery = "select SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as PID,CONVERT(VARCHAR(10),dataobra,105) as DAD_PRO,SUBSTRING(CAST(year(dataobra) AS CHAR(4)),1,4)+' # '+rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(obrano AS CHAR(10)),1,10) as DAD_CHV,'' as DAD_ENT,CONVERT(VARCHAR(10),dataobra,112) as DAD_DAT,CAST( ROUND(etotaldeb,2) AS DECIMAL(15,2))   as DAD_TOT,nome as CLI_NOM from bo where ndos=1 " +
                                                "and rtrim(ltrim(ndos))+'-'+SUBSTRING(CAST(nmdos AS CHAR(20)) ,1,20) like '"+tipodocsalias+"' order by dataobra desc ";
                             }
					else if (LoginActivity.dbconnector.startsWith("eticadata")){
						         SqlConnectionClass.sqlquery = "SELECT SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID, CONVERT(VARCHAR(10),dtmDataentregacab,105) as DAD_PRO,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,CAST(ROUND(fltTotal,2) AS DECIMAL(10,2)) AS DAD_TOT,strECVDNome as CLI_NOM FROM Mov_Encomenda_Cab where intCodVendedor like '"+vendemail+"' and (strECVDNome LIKE '%"+pesquisa+"%' or intCodEntidade LIKE '"+pesquisa+"' or strECVDNumContrib LIKE '"+pesquisa+"') and bitAnulado=0 and bitquotation>=0 AND SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) like '"+tipodocsalias+"' and Mov_Encomenda_Cab.strAbrevTpDoc in (SELECT strAbreviatura FROM Tbl_Tipos_Documentos where bitInactivo=0) ORDER BY DtmData DESC,strNumero DESC";
					         }
					else if (LoginActivity.dbconnector.startsWith("primavera")){
							         SqlConnectionClass.sqlquery = "XXXENC";
					                }


    			}

				Log.e("Query", SqlConnectionClass.sqlquery);

				// The query is kept in a static field of SqlConnectionClass, so that field holds
				// the last query built by any caller.
				ps = connection
						.prepareStatement(SqlConnectionClass.sqlquery);

				rs = ps.executeQuery();

				size = 0;

                // On the MySQL connectors one row is read to tell empty from non-empty, then
                // previous() moves the cursor back before the first row so the loop below still
                // returns that row. Other connectors take size from the fetch size. Here size only
                // chooses between the placeholder row and the loop.
                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
					if (rs.next()) {
						size = 1;
						rs.previous();
					}
				} else {
					size = rs.getFetchSize();
				}


                Log.e("Registos devolvidos:",String.valueOf(size));

				// An empty result gives one placeholder row reading "SEM DADOS", so a successful
				// call never returns an empty list.
				if (size == 0) {
					HashMap<String, String> map = new HashMap<>();
					map.put("pid", "");
					map.put("dadchv", "");
					map.put("clinom", "SEM DADOS");
					map.put("data", "");
					map.put("total", "");
					map.put("mrg", "");
					EncomendasList.add(map);
				} else {
					while (rs.next()) {
						HashMap<String, String> map = new HashMap<>();
						map.put("pid", rs.getString("PID"));
						map.put("dadchv", rs.getString("DAD_CHV"));
						map.put("clinom", rs.getString("CLI_NOM"));
						map.put("data", rs.getString("DAD_DAT"));
						map.put("total", rs.getString("DAD_TOT"));
						// Every query must expose PID, DAD_CHV, CLI_NOM, DAD_DAT, DAD_TOT and
						// DAD_PRO, because a missing column throws and ends the read.
						map.put("mrg", rs.getString("DAD_PRO"));
						EncomendasList.add(map);
					}
				}
				rs.close();
				ps.close();
				connection.close();
				z = "Dados Atualizados";
			}
		}
		catch (Exception ex)
		{
			// Any failure sets only this message. Rows already added stay in the returned list.
			z = "Não foram devolvidos resultados";
		}
		return EncomendasList;
     }

	/**
	 * Doubles single quotes so the value stays inside a '...' SQL literal, e.g. O'Neil becomes
	 * O''Neil. On the MySQL connectors backslashes are doubled too, because MySQL treats a
	 * backslash as an escape character inside string literals, so a\b becomes a\\b. Null comes
	 * back as null. % and _ are not escaped, so they still act as LIKE wildcards.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
			value = value.replace("\\", "\\\\");
		}
		return value.replace("'", "''");
	}

}
