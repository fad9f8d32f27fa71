package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the order-related client queries. The outcome of each call is also reported as a status
 * message in z.
 */
public class SqlHandler {
    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;
    public String z;
    int size = 0;


    /**
     * Returns one map per result row, with keys chave, cod, nome, conta, vendedor, obs, pendentes,
     * nomecliente, moradacliente and cpcliente. If there is no connection, it returns an empty
     * list and sets z. On any exception it returns the rows read so far.
     */
    public ArrayList<HashMap<String , String>> getClientesComEnc(String s,String estado) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> mylist = new ArrayList<>();

        if (con == null) {
            z = "Erro ao ligar ao SQL server";
        } else {
            try {
                ArrayList<String> params = new ArrayList<>();

                // The dbconnector prefix chooses which SQL is built. The else-if order matters
                // only when one prefix could match another.
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    connectionClass.sqlquery = "XXX";                                                        //#### PORTAL 3BC
                    //mySQL
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                    Log.d("Filtros", MainScreenActivity.docsatenc+ "##" + MainScreenActivity.sersatenc);
                    String docsat = MainScreenActivity.docsatenc;
                    docsat = docsat.replace(",", "','");

                    String sat = MainScreenActivity.sersatenc;
                    if (sat.length() != 0) {
                        sat = sat.replace(",", "','");
                        sat = "in ('" + sat + "')";
                    } else {
                        sat = "like '%%'";
                    }

                    docsat=docsat.replace("'',''","','");
                    sat=sat.replace("'',''","','");

                    // The parameterised query is built only when s starts with "1". Any other
                    // value of s uses the fixed query text.
                    if (s.startsWith("1")) {

                        // The split limit of -1 keeps trailing empty items. So "AB,CD," gives
                        // three values ("AB", "CD", "") and three IN placeholders, which keeps the
                        // parameter count equal to the placeholder count.
                        String[] docsatList = MainScreenActivity.docsatenc.split(",", -1);
                        // estado must be added first because it binds to the first ?, enc.dad_mov.
                        // The document codes follow in placeholder order.
                        params.add(estado);
                        for (String d : docsatList) {
                            params.add(d);
                        }
                        connectionClass.sqlquery = "select * from (select '' as NomeCliente,'' as MoradaCliente,'' as CPCliente,'' as pendentes,'' as Obs,CASE WHEN DAD_NOM<>'' or DAD_NOM is null THEN DAD_NOM ELSE 'Consumidor Final' END as Cliente,MAX(DAD_VEN) as vendedor,'' as chave,DAD_ENT as codigo,'('+CAST(MAX(DAD_VEN) AS VARCHAR(2))+') '+DAD_NOM as nome,count(lin_lin) as conta from enc inner join lie on enc.DAD_CHV=lie.LIN_DAD where enc.dad_mov=? and enc.dad_est=1 and lie.LIN_QNT>lin_sat+lin_nsat and lin_lot='S/LOTE' and Substring(dad_chv,1,2) in (" + placeholders(docsatList.length) + ") and dad_loj=" + LoginActivity.lojatrab + " and lin_tal='' and lin_stk='' group by DAD_ENT,DAD_NOM ) as a order by vendedor";
                    } else {
                        connectionClass.sqlquery = "XXX";
                    }
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    connectionClass.sqlquery = "XXX";                                                        //#### SAGE
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";                                                        //#### PHC
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {                         //#### ETICADATA
                    if (s.startsWith("1")) {
                        // This list is split on the quoted separator ',' and not on a bare comma.
                        // "FA','FR" gives FA and FR, while "FA,FR" stays a single value. split
                        // never returns an empty array, so there is always at least one
                        // placeholder.
                        String[] etiDocs = MainScreenActivity.docsatenc.split("','", -1);
                        for (String d : etiDocs) {
                            params.add(d);
                        }
                        connectionClass.sqlquery = "SELECT CASE WHEN strObs is null THEN '' ELSE strObs END as Obs,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7)+' '+CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as nome,CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as Cliente,CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as vendedor,'' as chave,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as nome2,intCodEntidade AS codigo,CAST(fltInfTotalArtigos as decimal(3,0)) as conta FROM Mov_Venda_Cab where strAbrevTpDoc in (" + placeholders(etiDocs.length) + ") and strCodEstadoDoc is null and bitAnulado=0 and bitConvertido=0 and CAST(fltInfTotalArtigos as decimal(3,0))>0 ORDER BY DtmData DESC,intNumero DESC";
                        // This text replaces the one assigned just above. Each assignment in this
                        // branch uses the same placeholder count as etiDocs, so the bound
                        // parameters fit whichever one is executed.
                        connectionClass.sqlquery = "SELECT CASE WHEN Mov_Venda_Cab.strObs is null THEN '' ELSE Mov_Venda_Cab.strObs END as Obs,\n" +
                                "SUBSTRING(CAST(Mov_Venda_Cab.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Cab.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Cab.intNumero AS CHAR(7)),1,7)+' '+CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as nome,\n" +
                                "CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as NomeCliente,\n" +
                                "CASE WHEN strCVDMorada<>'' and strCVDMorada is not null  THEN strCVDMorada ELSE 'Sem Morada' END as MoradaCliente,\n" +
                                "CASE WHEN strCVDCodPostal<>'' and strCVDCodPostal is not null  THEN strCVDCodPostal ELSE 'Sem CP' END as CPCliente,\n" +
                                "CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as vendedor,'' as chave,\n" +
                                "SUBSTRING(CAST(Mov_Venda_Cab.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Cab.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Cab.intNumero AS CHAR(7)),1,7) as nome2,\n" +
                                "intCodEntidade AS codigo,CAST((fltInfTotalArtigos) as decimal(3,0)) as conta,--,CAST(AVG(fltQuantidadePend) as decimal(3,0)) as pendentes\n" +
                                "(SELECT CAST(SUM(COALESCE(fltQuantidadePend,0)) as decimal(3,0)) FROM Mov_Encomenda_Lin WHERE \n" +
                                "SUBSTRING(CAST(Mov_Encomenda_Lin.strCodSeccao AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Lin.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Lin.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Encomenda_Lin.intNumero AS CHAR(7)),1,7) in\n" +
                                "(SELECT DISTINCT SUBSTRING(CAST(Mov_Encomenda_Integracao.strCodSeccao AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Integracao.strEncomCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Encomenda_Integracao.strEncomAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Encomenda_Integracao.intEncomNumero AS CHAR(7)),1,7) \n" +
                                "FROM Mov_Encomenda_Integracao WITH (NOLOCK) \n" +
                                "WHERE Mov_Venda_Cab.strCodExercicio = Mov_Encomenda_Integracao.strCodExercicio AND Mov_Venda_Cab.strCodSeccao = Mov_Encomenda_Integracao.strCodSeccao AND Mov_Venda_Cab.strAbrevTpDoc = Mov_Encomenda_Integracao.strAbrevTpDoc AND Mov_Venda_Cab.intNumero = Mov_Encomenda_Integracao.intNumero)\n" +
                                ") as pendentes\n" +
                                "FROM Mov_Venda_Cab WITH (NOLOCK) \n" +
                                "WHERE Mov_Venda_Cab.strAbrevTpDoc in (" + placeholders(etiDocs.length) + ") and strCodEstadoDoc is null and bitAnulado=0 and bitConvertido=0 \n" +
                                "and CAST(fltInfTotalArtigos as decimal(3,0))>0 \n" +
                                "ORDER BY DtmData DESC,Mov_Venda_Cab.intNumero DESC";


                        // This is the last assignment, so this is the query that runs. It groups
                        // by document. pendentes is 'PEND' when the summed pending quantity is
                        // non-zero, and '0' otherwise.
                        connectionClass.sqlquery = "SELECT CASE WHEN Mov_Venda_Cab.strObs is null THEN '' ELSE Mov_Venda_Cab.strObs END as Obs,\n" +
                                "SUBSTRING(CAST(Mov_Venda_Cab.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Cab.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Cab.intNumero AS CHAR(7)),1,7)+' '+CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as nome,\n" +
                                "CASE WHEN strCVDNome<>'' and strCVDNome is not null  THEN strCVDNome ELSE 'Consumidor Final' END as NomeCliente,\n" +
                                "CASE WHEN strCVDMorada<>'' and strCVDMorada is not null  THEN strCVDMorada ELSE 'Sem Morada' END as MoradaCliente,\n" +
                                "CASE WHEN strCVDCodPostal<>'' and strCVDCodPostal is not null  THEN strCVDCodPostal ELSE 'Sem CP' END as CPCliente,\n" +
                                "CASE WHEN intCodVendedor is null THEN 0 ELSE intCodVendedor END as vendedor,'' as chave,\n" +
                                "SUBSTRING(CAST(Mov_Venda_Cab.strCodExercicio AS CHAR(7)),1,7)+' / '+SUBSTRING(CAST(Mov_Venda_Cab.strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(Mov_Venda_Cab.intNumero AS CHAR(7)),1,7) as nome2,\n" +
                                "intCodEntidade AS codigo,CAST(AVG(fltInfTotalArtigos) as decimal(5,0)) as conta,CASE WHEN CAST(sum(COALESCE(fltQuantidadePend,0)) as decimal(5,0))!=0 THEN 'PEND' ELSE CAST(CAST(sum(COALESCE(fltQuantidadePend,0)) as decimal(5,0)) as varchar(7)) END as pendentes\n" +
                                "FROM Mov_Venda_Cab WITH (NOLOCK) \n" +
                                "LEFT JOIN Mov_Encomenda_Integracao WITH (NOLOCK) ON (Mov_Venda_Cab.strCodExercicio = Mov_Encomenda_Integracao.strCodExercicio AND Mov_Venda_Cab.strCodSeccao = Mov_Encomenda_Integracao.strCodSeccao AND Mov_Venda_Cab.strAbrevTpDoc = Mov_Encomenda_Integracao.strAbrevTpDoc AND Mov_Venda_Cab.intNumero = Mov_Encomenda_Integracao.intNumero) \n" +
                                "LEFT JOIN Mov_Encomenda_Lin AS TabelaCab WITH (NOLOCK) ON (Mov_Encomenda_Integracao.strEncomCodExercicio = TabelaCab.strCodExercicio AND Mov_Encomenda_Integracao.strEncomCodSeccao = TabelaCab.strCodSeccao AND Mov_Encomenda_Integracao.strEncomAbrevTpDoc = TabelaCab.strAbrevTpDoc AND Mov_Encomenda_Integracao.intEncomNumero = TabelaCab.intNumero) \n" +
                                "WHERE --Mov_Venda_Cab.strCodExercicio = '2023'  AND Mov_Venda_Cab.strCodSeccao = '1'  AND Mov_Venda_Cab.strAbrevTpDoc = 'SEP'  AND Mov_Venda_Cab.intNumero = '0000'  \n" +
                                " Mov_Venda_Cab.strAbrevTpDoc in (" + placeholders(etiDocs.length) + ") and strCodEstadoDoc is null and bitAnulado=0 and bitConvertido=0 \n" +
                                "and CAST(fltInfTotalArtigos as decimal(5,0))>0 \n" +
                                "GROUP BY Mov_Venda_Cab.strCodExercicio,Mov_Venda_Cab.strAbrevTpDoc,Mov_Venda_Cab.intNumero,Mov_Venda_Cab.strCVDNome,strCVDMorada,strCVDCodPostal,Mov_Venda_Cab.strObs,Mov_Venda_Cab.intCodEntidade\n" +
                                ",Mov_Venda_Cab.intCodVendedor,Mov_Venda_Cab.dtmData\n" +
                                "ORDER BY DtmData DESC,Mov_Venda_Cab.intNumero DESC";

                    } else {
                        connectionClass.sqlquery = "XXX";
                    }



                }

                // The logged text shows ? markers, not the bound values.
                Log.e("Query", connectionClass.sqlquery);

                ps = con.prepareStatement(connectionClass.sqlquery);
                // JDBC parameter indexes start at 1, so list item i binds to position i + 1.
                for (int i = 0; i < params.size(); i++) {
                    ps.setString(i + 1, params.get(i));
                }
                rs = ps.executeQuery();

                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || (LoginActivity.dbconnector.startsWith("3bcmysql"))) {
                    // Reads one row to see whether any result exists. It then steps back so the
                    // loop below starts at the first row.
                    if (rs.next()) {
                        size = 1;
                        rs.previous();
                    } else {
                        size = 0;
                    }                              // Find the size of the RS//#### PORTAL 3BC

                } else {
                    // Any non-zero value takes the loop path. Zero produces the placeholder row.
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));

                // The placeholder row fills every key the caller reads. This lets "SEM
                // NECESSIDADES" be shown without null checks.
                if (size == 0) {
                    HashMap<String, String> map = new HashMap<>();

                    map.put("chave", "0");
                    map.put("cod", "0");
                    map.put("nome", "SEM NECESSIDADES");
                    map.put("conta", "0");
                    map.put("vendedor", "");
                    map.put("obs", "");
                    map.put("pendentes", "");
                    map.put("nomecliente", "");
                    map.put("moradacliente", "");
                    map.put("cpcliente", "");
                    mylist.add(map);
                } else {
                    while (rs.next()) {
                        HashMap<String, String> map = new HashMap<>();

                        // trim() fails on a NULL column. The catch below then sets z and keeps the
                        // rows already added. The CASE expressions in the queries replace NULL for
                        // most text columns.
                        map.put("chave", rs.getString("chave").trim());
                        map.put("cod", rs.getString("codigo").trim());
                        map.put("nome", rs.getString("nome").trim());
                        map.put("conta", rs.getString("conta").trim());
                        map.put("vendedor", rs.getString("vendedor").trim());
                        // JDBC column labels are matched without regard to case, so "obs" finds
                        // the Obs column.
                        map.put("obs", rs.getString("obs").trim());

                        // "0" becomes blank. Any other value is wrapped in dashes, for example
                        // "PEND" becomes "-PEND-" and "3" becomes "-3-".
                        String pend = rs.getString("pendentes").trim();
                        if (pend.equalsIgnoreCase("0")) {
                            map.put("pendentes", "");
                        } else {
                            pend="-" + pend + "-";
                            map.put("pendentes", pend);
                        }

                        map.put("nomecliente", rs.getString("NomeCliente").trim());
                        map.put("moradacliente", rs.getString("MoradaCliente").trim());
                        map.put("cpcliente", rs.getString("CPCliente").trim());


                        mylist.add(map);
                    }
                }
                rs.close();
                ps.close();
                con.close();
                // Set only after every row has been read and the resources closed.
                z = "Dados Atualizados";
            } catch (Exception ex) {
                // Any failure ends up here, including SQL errors, a missing column or a NULL
                // value. mylist may already hold some rows.
                z = "Não foram devolvidos resultados";
            }
        }
        return mylist;
    }

    /**
     * Builds a comma-separated list of count ? markers for an IN clause. For example, 3 gives
     * "?,?,?". 0 gives "", which would leave "in ()".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }


}
