package com.daldadex.comgestonline;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds and runs one read query per method. The SQL used depends on the prefix of
 * LoginActivity.dbconnector. Each call opens its own connection and closes it after a successful
 * read.
 */
public class SqlHandler {

    /**
     * These are shared by all instances. They must be set before getDetalhesPendenteCli reads any
     * row. Otherwise the first append throws and the call ends in the catch, with only the first
     * row in the returned list.
     */
    public static StringBuilder sb;
    public static StringBuilder sbprinter;

    /**
     * This holds the status of the last call: "Dados Atualizados" (or "Dados Recebidos") on
     * success, "Erro ao ligar ao SQL server" when no connection is made, and "Não foram devolvidos
     * resultados" on any exception.
     */
    public String z = null;
    int size = 0;

    SqlConnectionClass connectionClass;
    /**
     * ps and rs are instance fields overwritten by every method, so one instance must not run two
     * queries at the same time.
     */
    PreparedStatement ps;
    ResultSet rs;


    /**
     * Returns the documents with an open balance for entity pid, one map per document with the
     * keys pid, date, tdd, num, tot, pgo and pen. It also appends a text statement of those
     * documents to sb and sbprinter.
     */
    public ArrayList<HashMap<String, String>> getDetalhesPendenteCli(String pid) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                // The prefix checks run in this order, and each connector uses its own SQL
                // dialect: SUBSTR for 3bc.pt/3bcmysql and SUBSTRING for 3bcsql. If no prefix
                // matches, sqlquery is not set here and params stays empty.
                if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    connectionClass.sqlquery = "SELECT DAD_ENT,DAD_CHV,DAD_DAT,DAD_TDC,DAD_NUM,ROUND(DAD_TOT,2) AS DAD_TOT,ROUND(DAD_PGO,2) AS DAD_PGO,ROUND((DAD_TOT-DAD_PGO),2) AS DAD_PEN FROM dad,tdc WHERE DAD_MOV='V' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD'  order by DAD_DAT DESC";
                    params.add(pid);
                }  else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "SELECT DAD_ENT,DAD_CHV,DAD_DAT,DAD_TDC,DAD_NUM,ROUND(DAD_TOT,2) AS DAD_TOT,ROUND(DAD_PGO,2) AS DAD_PGO,ROUND((DAD_TOT-DAD_PGO),2) AS DAD_PEN FROM dad,tdc WHERE DAD_MOV='V' AND DAD_ENT= ? AND DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD'  order by DAD_DAT DESC";
                    params.add(pid);
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    // Here paid is derived as total minus pending. For example, TotalAmount 100
                    // and TotalPendingAmount 30 give DAD_PGO 70. CONVERT style 105 returns the
                    // date as dd-mm-yyyy.
                    connectionClass.sqlquery = "SELECT PartyID AS DAD_ENT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' / '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) +' - '+SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS  DAD_CHV,CONVERT(VARCHAR(10),CREATEDATE,105) AS DAD_DAT,SUBSTRING(CAST(TRANSSERIAL AS CHAR(3)),1,3)+' / '+SUBSTRING(CAST(TRANSDOCUMENT AS CHAR(3)) ,1,3) AS DAD_TDC,SUBSTRING(CAST(TRANSDOCNUMBER AS CHAR),1,6) AS DAD_NUM,ROUND(TotalAmount,2) AS DAD_TOT,Round(TotalAmount-TotalPendingAmount,2) AS DAD_PGO,ROUND(TotalPendingAmount,2) AS DAD_PEN FROM CustomerLedgerAccount WHERE PartyID= ? AND TotalPendingAmount<>0 order by CREATEDATE DESC";
                    params.add(pid);
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                // Total is edeb-ecred, paid is edebf-ecredf, and pending is their difference. For
                // example, edeb 100, ecred 0, edebf 40 and ecredf 0 give 100, 40 and 60. Only
                // documents with a non-zero rounded pending amount are listed.
                connectionClass.sqlquery = "SELECT cc.no AS DAD_ENT," +
                        "	SUBSTRING(CAST(year(dataven) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) +' - '+SUBSTRING(CAST(nrdoc AS CHAR(10)),1,10) AS  DAD_CHV," +
                        "	CONVERT(VARCHAR(10),datalc,105) AS DAD_DAT," +
                        "	SUBSTRING(CAST(year(dataven) AS CHAR(4)),1,4)+' / '+SUBSTRING(CAST(ft.nmdoc AS CHAR(20)) ,1,20) AS DAD_TDC,SUBSTRING(CAST(nrdoc AS CHAR(10)),1,10) AS DAD_NUM," +
                        " CAST(ROUND(edeb-ecred,2) AS DECIMAL(15,2)) AS DAD_TOT,Cast(Round(edebf-ecredf,2) AS DECIMAL(15,2)) AS DAD_PGO,Cast(ROUND((edeb-ecred)-(edebf-ecredf),2) AS DECIMAL(15,2)) AS DAD_PEN" +
                        " FROM cc,ft WHERE cc.ccstamp=ft.ftstamp and cc.no= ? AND ROUND((edeb-ecred)-(edebf-ecredf),2)<>0 and edeb>=0 and ecred>=0 and recibado=0 order by datalc DESC";
                params.add(pid);}
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        // Every amount is multiplied by intsinal, so the sign of each amount
                        // follows intsinal. This query has no ORDER BY, unlike the other
                        // connectors, and its TIPOENT column is not read below.
                        connectionClass.sqlquery = "SELECT intCodEntidade AS DAD_ENT,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) AS  DAD_CHV,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) AS DAD_TDC,SUBSTRING(CAST(intNumero AS CHAR(15)),1,15) AS DAD_NUM,Cast(Round(fltTotal*intsinal,2) AS DECIMAL(15,2)) AS DAD_TOT,Cast(Round(fltvalorPago*intsinal,2) AS DECIMAL(15,2)) AS DAD_PGO,Cast(Round(fltValorPendente*intsinal,2) AS DECIMAL(15,2)) AS DAD_PEN, 'C' as TIPOENT FROM Mov_Venda_Cab WHERE intCodEntidade= ?  and fltValorPendente<>0 and bitAnulado=0";
                        params.add(pid);
                }

                Log.e("Query", connectionClass.sqlquery);

                // Placeholders are bound by position, so the order of params.add calls in each
                // branch must match the order of the ? marks in that branch's query.
                ps = connect.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();

                size = 0;
                // The cursor is only advanced to test for a first row, so size here means "at
                // least one row" (1) or none (0), not a count. The rs.previous() call moves the
                // cursor back before that row; without it the while loop below would start at the
                // second row and drop the first.
                if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    // Only checks whether there is at least one row, then moves back before it
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    }
                }else
                    size = rs.getFetchSize();

                Log.e("Registos devolvidos:", String.valueOf(size));

                // The rows and the sb/sbprinter text are built only on this path. The footer is
                // appended only here, so an empty result adds nothing to sb or sbprinter.
                if (size != 0) {


                        while (rs.next()) {
                            HashMap<String, String> reg = new HashMap<String, String>();
                            reg.put("pid", rs.getString("DAD_ENT"));
                            reg.put("date", rs.getString("DAD_DAT"));
                            reg.put("tdd", rs.getString("DAD_TDC"));
                            reg.put("num", rs.getString("DAD_CHV"));
                            reg.put("tot", rs.getString("DAD_TOT"));
                            reg.put("pgo", rs.getString("DAD_PGO"));
                            reg.put("pen", rs.getString("DAD_PEN"));

                            dadosObj.add(reg);


                            String dat= rs.getString("DAD_DAT");
                            rs.getString("DAD_TDC");
                            String docum= rs.getString("DAD_CHV");
                            String TOT=rs.getString("DAD_TOT");
                            String PGO=rs.getString("DAD_PGO");
                            String PEN=rs.getString("DAD_PEN");

                            // This right-aligns the value in 8 characters, so "12.5" becomes "
                            // 12.5". Float.parseFloat below ignores the leading spaces. A NULL
                            // amount becomes "    null", and parsing it throws, which jumps to the
                            // catch.
                            String ntemp = String.format("%8s", TOT);
                            TOT=ntemp;

                            ntemp = String.format("%8s", PGO);
                            PGO=ntemp;

                            ntemp = String.format("%8s", PEN);
                            PEN=ntemp;

                            // sb and sbprinter are static, so text from every call and every
                            // instance accumulates in the same buffers. This method only appends
                            // and never clears them.
                            sb.append("\n");

                            sb.append(String.format("%-20s", dat));
                            sb.append("");
                            sb.append(String.format("%-20s", docum));
                            sb.append("");
                            // The column widths are 20, 20, 15, 18 and 22 characters. For example,
                            // a total of 12.5 is printed as "12.50", right-aligned in 15
                            // characters.
                            sb.append(String.format("%15.2f", Float.parseFloat(TOT)));
                            sb.append("");
                            sb.append(String.format("%18.2f", Float.parseFloat(PGO)));
                            sb.append("");
                            sb.append(String.format("%22.2f", Float.parseFloat(PEN)));
                            sb.append("\n");

                            // The printer text uses the 8-wide padded strings as returned, not the
                            // two-decimal reformat. It skips the paid amount and puts three line
                            // breaks after each document.
                            sbprinter.append(dat + " " + docum+ " " + TOT+ "   " + PEN);
                            sbprinter.append("\n");
                            sbprinter.append("\n");
                            sbprinter.append("\n");
                        }

                        sb.append("\n");
                        sb.append("\n");
                        sb.append("\n");

                        sb.append(".................");
                        sb.append("\n");
                        sb.append("Cumprimentos.");
                        sb.append("\n");
                        sb.append("\n");


                } else {
                    // No data found

                    HashMap<String, String> reg = new HashMap<String, String>();
                    // This placeholder row keeps the list from being empty when no rows are read:
                    // callers get one row with "SEM DADOS" under "tdd" and empty strings under
                    // every other key.
                    reg.put("pid", "");
                    reg.put("date", "");
                    reg.put("tdd", "SEM DADOS");
                    reg.put("num", "");
                    reg.put("tot", "");
                    reg.put("pgo", "");
                    reg.put("pen", "");

                    dadosObj.add(reg);
                }
                rs.close();
                ps.close();
                connect.close(); // Close connection

                z = "Dados Atualizados";

            }
        } catch (Exception ex) {
            // Every exception lands here, including one from a null param or a failed parse. The
            // list is still returned, holding any rows added before the failure.
            z = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }


        /**
         * Returns clients as maps with the keys codigo, nome and contrib. An empty param lists all
         * clients with no bound values, and a null param ends in the catch.
         */
        public ArrayList<HashMap<String, String>> getAllClientes(String param) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
            } else {


                if (param.length() > 0) {   // Parametro de procura
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ? OR CLI_NCO LIKE ? OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        // Name and CLI_NCO match anywhere in the text (%param%). The code is bound
                        // without wildcards, so it matches only the whole value unless param
                        // itself contains % or _.
                        params.add("%" + param + "%");
                        params.add("%" + param + "%");
                        params.add(param);
                    }   else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE ? OR CLI_NCO LIKE ? OR CLI_COD LIKE ?) ORDER BY CLI_NOM";
                        params.add("%" + param + "%");
                        params.add("%" + param + "%");
                        params.add(param);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // For sage only the organization name is searched, and only active
                        // customers (ActiveParty=1) are returned.
                        connectionClass.sqlquery = "SELECT CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE ? and ActiveParty=1 order by OrganizationName";
                        params.add("%" + param + "%");
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM cl where nome LIKE ? or no LIKE ? or ncont LIKE ? order by nome ";
                        params.add("%" + param + "%");
                        // For this connector only the name is a substring match; no and ncont must
                        // equal param.
                        params.add(param);
                        params.add(param);}
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE ? or intCodigo LIKE ? or strNumContrib LIKE ? order by strNome ";
                        params.add("%" + param + "%");
                        params.add(param);
                        params.add(param);}
                } else {
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }  else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }  else if (LoginActivity.dbconnector.startsWith("sage")) {
                        // Only the unfiltered sage query converts OrganizationName to VARCHAR(50);
                        // the filtered one returns it as stored.
                        connectionClass.sqlquery = "SELECT CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer WHERE ActiveParty=1 order by OrganizationName";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM cl order by nome";}
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "SELECT intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";}
                }

                Log.e("Query", connectionClass.sqlquery);

                ps = connect.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();


                        while (rs.next()) {
                            HashMap<String, String> reg = new HashMap<String, String>();
                            reg.put("codigo", rs.getString("CLI_COD"));
                            reg.put("nome", rs.getString("CLI_NOM"));
                            reg.put("contrib", rs.getString("CLI_CON"));

                            dadosObj.add(reg);
                        }

                rs.close();
                ps.close();
                connect.close(); // Close connection

                z = "Dados Atualizados";

            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }

    /**
     * The query is chosen only when param is non-empty. The map uses Destino as "local", and the
     * other selected columns are not read.
     */
    public ArrayList<HashMap<String, String>> getAllMovimentosStk(String  param) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
            } else {


                if (param.length() > 0) {   // Parametro de procura
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave from ArmazemMov where artigo LIKE ? ";
                        // param is bound without wildcards, so LIKE matches only the whole article
                        // code unless the caller passes % or _.
                        params.add(param);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "XXX";
                    }
                }

                    Log.e("Query", connectionClass.sqlquery);

                    ps = connect.prepareStatement(connectionClass.sqlquery);
                    for (int i = 0; i < params.size(); i++) {
                        ps.setString(i + 1, params.get(i));
                    }
                    rs = ps.executeQuery();


                        while (rs.next()) {
                            HashMap<String, String> reg = new HashMap<String, String>();
                            reg.put("artigo", rs.getString("Artigo"));
                            reg.put("local", rs.getString("Destino"));
                            reg.put("qnt", rs.getString("Quantidade"));
                            reg.put("lote", rs.getString("Lote"));
                            reg.put("validade", rs.getString("Validade"));

                            dadosObj.add(reg);
                        }

                    rs.close();
                    ps.close();
                    connect.close(); // Close connection

                    z = "Dados Recebidos";


            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }


    /**
     * Returns the lines whose LIN_NUM equals param exactly, newest LIN_CHV first. Each map is
     * keyed by the column names themselves.
     */
    public ArrayList<HashMap<String, String>> getPickingDetalhes(String  param) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
            } else {

                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT LIN_REQ, LIN_QNT, LIN_DCR, ART_REF, LIN_NUM FROM ficpdt WHERE LIN_NUM= ? order by LIN_CHV DESC ";
                        params.add(param);
                    }  else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT LIN_REQ, LIN_QNT, LIN_DCR, ART_REF, LIN_NUM FROM ficpdt WHERE LIN_NUM= ? order by LIN_CHV DESC ";
                        params.add(param);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "XXX";}
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        connectionClass.sqlquery = "XXX";}
                    else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        connectionClass.sqlquery = "XXX";}

                Log.e("Query", connectionClass.sqlquery);

                ps = connect.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();


                    while (rs.next()) {
                        HashMap<String, String> reg = new HashMap<String, String>();
                        reg.put("LIN_REQ", rs.getString("LIN_REQ"));
                        reg.put("LIN_QNT", rs.getString("LIN_QNT"));
                        reg.put("LIN_DCR", rs.getString("LIN_DCR"));
                        reg.put("ART_REF", rs.getString("ART_REF"));
                        reg.put("LIN_NUM", rs.getString("LIN_NUM"));

                        dadosObj.add(reg);
                    }

                rs.close();
                ps.close();
                connect.close(); // Close connection

                z = "Dados Atualizados";

            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }


    /**
     * Returns suppliers as maps with the keys codigo, nome and contrib, the same keys
     * getAllClientes uses. Unlike getAllClientes, every search here is a substring match and the
     * code is never searched.
     */
    public ArrayList<HashMap<String, String>> getAllFornecedores(String param) {

        connectionClass = new  SqlConnectionClass();
        Connection connect = connectionClass.CONN();        // Connect to database

        ArrayList<HashMap<String, String>> dadosObj = new ArrayList<HashMap<String, String>>();

        // Values bound to the query placeholders, in order
        ArrayList<String> params = new ArrayList<String>();

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
            } else {


                if (param.length() > 0) {   // Parametro de procura
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON FROM tfo where (FOR_NOM LIKE ? OR FOR_NCO LIKE ?) ORDER BY FOR_NOM";
                        params.add("%" + param + "%");
                        params.add("%" + param + "%");
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON FROM tfo where (FOR_NOM LIKE ? OR FOR_NCO LIKE ?) ORDER BY FOR_NOM";
                        params.add("%" + param + "%");
                        params.add("%" + param + "%");
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT SupplierID AS FOR_COD,OrganizationName As FOR_NOM,FederalTaxID AS FOR_CON FROM Supplier where OrganizationName LIKE ? and ActiveParty=1 order by OrganizationName";
                        params.add("%" + param + "%");
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON FROM fl where nome LIKE ? order by nome";
                        params.add("%" + param + "%");}
                } else {
                    if ((LoginActivity.dbconnector.startsWith("3bc.pt")) || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                        connectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON FROM tfo ORDER BY FOR_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        connectionClass.sqlquery = "SELECT FOR_COD,FOR_NOM,FOR_CON FROM tfo ORDER BY FOR_NOM";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        connectionClass.sqlquery = "SELECT SupplierID AS FOR_COD,CONVERT(VARCHAR(50), OrganizationName) As FOR_NOM,FederalTaxID AS FOR_CON FROM Supplier WHERE ActiveParty=1 order by OrganizationName";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        connectionClass.sqlquery = "SELECT no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON FROM fl order by nome ";}
                }

                Log.e("Query", connectionClass.sqlquery);

                ps = connect.prepareStatement(connectionClass.sqlquery);
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();


                    while (rs.next()) {
                        HashMap<String, String> reg = new HashMap<String, String>();
                        reg.put("codigo", rs.getString("FOR_COD"));
                        reg.put("nome", rs.getString("FOR_NOM"));
                        reg.put("contrib", rs.getString("FOR_CON"));

                        dadosObj.add(reg);

                    }

                rs.close();
                ps.close();
                connect.close(); // Close connection

                z = "Dados Atualizados";

            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";
        }
        return dadosObj;

    }


}
