package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method opens its own connection, picks the SQL text by the prefix of
 * LoginActivity.dbconnector and returns display strings. The outcome message is left in z. Calls
 * share rs, ps, z and size, so these hold only the latest call's state.
 */
public class SqlHandler {

    SqlConnectionClass connectionClass;
    ResultSet rs = null;
    PreparedStatement ps = null;
    /**
     * Holds the outcome message of the last call: a connection error, "Dados Atualizados" or "Não
     * foram devolvidos resultados". Every path sets it.
     */
    public String z;
    int size = 0;


    public List<String> getSubFamilias(String CMPR)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> DescTecList = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    // Each entry is the first three characters of SFA_COD, then " - " and the
                    // description, ordered by description.
                    SqlConnectionClass.sqlquery = "SELECT CONCAT(SUBSTRING(SFA_COD,1,3),' - ',SFA_DCR) as FAM FROM sfa where sfa_fam=? order by SFA_DCR ";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT CAST(SFA_COD as CHAR(7))+' - '+SFA_DCR as FAM FROM sfa where sfa_fam=? order by SFA_DCR ";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                // SqlConnectionClass.sqlquery is static and shared. If dbconnector matches no
                // branch above, the text it last held is prepared here.
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Liga o valor a cada parametro da query
                int paramCount = SqlConnectionClass.sqlquery.length() - SqlConnectionClass.sqlquery.replace("?", "").length();
                for (int i = 1; i <= paramCount; i++) {
                    ps.setString(i, CMPR);
                }
                rs = ps.executeQuery();
                // The placeholder is added only after the query succeeds. On failure the list is
                // empty, not a single "0 - Indicar".
                DescTecList.add("0 - Indicar");
                while (rs.next()) {
                    DescTecList.add(rs.getString("FAM"));
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            // Rows added before the exception stay in the returned list.
            z = "Não foram devolvidos resultados";
        }
        return DescTecList;
    }


    public List<String> getLojasPed()
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> LojList = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT CONCAT('L ',SUBSTRING(LOJ_COD,1,2),' - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_ABR,LOJ_DCR FROM loj order by LOJ_COD";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(convert(varchar, LOJ_COD ),1,2)+' - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_ABR,LOJ_DCR FROM loj order by LOJ_COD";
                    SqlConnectionClass.sqlquery = "EXEC loja_pda_encomendas 1";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_ABR,Description as LOJ_DCR FROM Warehouse order by WarehouseID";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT 'L '+SUBSTRING(CAST(no AS CHAR),1,2) as LOJ_ABR,nome as LOJ_DCR FROM sz order by no";
                }
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();
                // Index 0 stays blank, so the first store sits at index 1. It is added only after
                // the query runs, so a failed call returns an empty list.
                LojList.add(""); //Adiciona espaço em branco no indice 0

                while (rs.next()) {
                    // The 3bcsql rows carry lin_loj and loj_abr, and the label is built from them
                    // as "L <lin_loj> - <loj_abr>". Other connectors return it ready in LOJ_ABR.
                    if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        LojList.add("L "+rs.getString("lin_loj")+" - "+rs.getString("loj_abr"));
                    }
                    else {
                        LojList.add(rs.getString("LOJ_ABR"));
                    }

                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            z = "Não foram devolvidos resultados";
        }
        return LojList;
    }

    public List<String> getEtiquetas(String EDIT_MTR)
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> FetList = new ArrayList<String>();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT FET_COD,FET_NOM FROM fet where FET_TIP='E'";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // The label whose FET_COD equals character 35 of EMP_MAG sorts first (ordem
                    // 1). That EMP_MAG comes from the company whose codigo is characters 4-5 of
                    // the trimmed database name.
                    SqlConnectionClass.sqlquery = "SELECT FET_COD,FET_NOM, CASE WHEN FET_COD=(SELECT COALESCE(SUBSTRING(EMP_MAG,35,1),0) from conf.dbo.emp with (nolock) where codigo=substring('"+ LoginActivity.dbdatabase.trim() +"',4,2) ) THEN 1 ELSE 0 END AS ordem  FROM fet where FET_TIP IN ('P','E') order by ordem desc ";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                // Runs only after the query succeeds. A null EDIT_MTR throws here and lands in the
                // catch, leaving the list empty.
                if (EDIT_MTR.equalsIgnoreCase("2")) {
                    // When EDIT_MTR is "2", these three portable entries take indices 0-2 and
                    // database names start at index 3.
                    FetList.add("etq-prateleira (portatil)");
                    FetList.add("etq-estante (portatil)");
                    FetList.add("etq-palete (portatil)");
                }

                while (rs.next()) {
                    FetList.add(rs.getString("FET_NOM"));
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            z = "Não foram devolvidos resultados";
        }
        return FetList;
    }


    public List<String> getVendedores()
    {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> LojList = new ArrayList<String>();
        LojList.add("Todos"); //Adiciona "Todos" ao indice 0

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT CONCAT('V ',SUBSTRING(VEN_COD,1,2),' - ',SUBSTRING(VEN_ABR,1,20)) as VEN_COD,VEN_ABR AS LOJ_DCR FROM ven order by VEN_COD";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    // Keeps the first two characters of the code and twenty of the abbreviation,
                    // for example "V 12 - name".
                    SqlConnectionClass.sqlquery = "SELECT 'V '+SUBSTRING(CAST(VEN_COD AS CHAR),1,2)+' - '+SUBSTRING(VEN_ABR,1,20) as VEN_COD,VEN_ABR AS LOJ_DCR FROM ven order by VEN_COD";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    SqlConnectionClass.sqlquery = "SELECT 'V '+SUBSTRING(CAST(SalesmanID AS CHAR),1,3)+' - '+SUBSTRING(Salesmanname,1,25) as VEN_COD,Salesmanname as LOJ_DCR FROM Salesman order by SalesmanID";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "SELECT 'V '+SUBSTRING(CAST(cm AS CHAR),1,2)+' - '+SUBSTRING(cmdesc,1,20) as VEN_COD,cmdesc as LOJ_DCR FROM cm3 where inactivo=0 order by cm";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "SELECT 'V '+SUBSTRING(CAST(cm AS CHAR),1,2)+' - '+SUBSTRING(cmdesc,1,20) as VEN_COD,cmdesc as LOJ_DCR FROM cm3 where inactivo=0 order by cm";
                }
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();
                while (rs.next()) {
                    LojList.add(rs.getString("VEN_COD"));
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            z = "Não foram devolvidos resultados";
            Log.e("Vend.", "Erro");
        }
        return LojList;
    }

    public List<String> getTotalDocVenda(String DOC_NUM){

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> DadosList = new ArrayList<String>();

        try
        {
            if (con == null)
            {
                z = "Erro ao ligar ao SQL server";
            }
            else
            {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    // Aggregating with no GROUP BY yields one row even when no line matches, with
                    // DAD_SUM 0 from COALESCE.
                    SqlConnectionClass.sqlquery = "SELECT CLI_NOM,COALESCE(ROUND(SUM(LIN_TOT),2),0) AS DAD_SUM FROM lin,cli WHERE LIN_ENT=CLI_COD AND LIN_DAD= ?";
                }
                else
                {
                    if (LoginActivity.dbconnector.startsWith("3bcsql"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT CLI_NOM as CLI_NOM,ROUND(SUM(LIN_TOT),2) AS DAD_SUM FROM lin,cli WHERE LIN_ENT=CLI_COD AND LIN_DAD= ? GROUP BY CLI_NOM,LIN_DAD";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage"))
                    {
                        // DOC_NUM is read at fixed offsets: characters 1-3 for the series, 7-9 for
                        // the document type and 13-18 for the number. A shorter value yields empty
                        // slices and no match.
                        SqlConnectionClass.sqlquery = "SELECT OrganizationName AS CLI_NOM,ROUND(SUM(TotalAmount),2) AS DAD_SUM FROM Customer,SaleTransactionDetails WHERE Customer.PartyID=SaleTransactionDetails.PartyID AND TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) GROUP BY Customer.OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT ft.nome AS CLI_NOM,ROUND(SUM(etotal),2) AS DAD_SUM FROM ft WHERE ftstamp=? GROUP BY nome";
                    }
					else if (LoginActivity.dbconnector.startsWith("eticadata"))
                    {
                        // The offsets here are characters 1-7, 11-17 and 21-27 of DOC_NUM. The
                        // gaps of three characters between fields are skipped.
                        SqlConnectionClass.sqlquery ="SELECT strCVDNome as CLI_NOM, CAST(ROUND((SUM(fltValorLiquido)),2) AS DECIMAL(10,2)) AS DAD_SUM FROM Mov_Venda_Lin as Lin inner join Mov_Venda_Cab as Cab on Lin.strCodExercicio=Cab.strCodExercicio and Lin.strAbrevTpDoc=Cab.strAbrevTpDoc and Lin.intNumero=Cab.intNumero  WHERE Lin.strCodExercicio=Substring(?,1,7) and Lin.strAbrevTpDoc=SUBSTRING(? ,11,7) and Lin.intNumero=SUBSTRING(?,21,7) group by Lin.strCodExercicio,Lin.strAbrevTpDoc,Lin.intNumero,Cab.strCVDNome";
                    }
					else if (LoginActivity.dbconnector.startsWith("primavera"))
					{
						// A DOC_NUM with "/" is split by offset like the other connectors. Any
						// other value is matched against Id with LIKE, so '%' and '_' in it act as
						// wildcards.
						if (DOC_NUM.contains("/") == true){
							SqlConnectionClass.sqlquery = "SELECT Nome as CLI_NOM, CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_SUM FROM CabecDoc where Serie=SUBSTRING(?,1,7) and TipoDoc=SUBSTRING(?,11,7) and NumDoc=SUBSTRING(?,21,7) ";
						}
						else {
							SqlConnectionClass.sqlquery = "SELECT Nome as CLI_NOM, CAST(ROUND(TotalDocumento,2) AS DECIMAL(10,2)) AS DAD_SUM FROM CabecDoc where Id like ? ";
						}
					}
					else if (LoginActivity.dbconnector.startsWith("wintouch"))
					{
						SqlConnectionClass.sqlquery = "SELECT Nome as CLI_NOM, CAST(ROUND(base1+base2+base3+base4+iva1+iva2+iva3+iva4,2) AS DECIMAL(10,2)) AS DAD_SUM FROM wgcdoccab where Serie=SUBSTRING(?,1,7) and TipoDoc=SUBSTRING(?,11,7) and NumDoc=SUBSTRING(?,21,7) ";
					}
                }
                // Logs the chosen SQL text, not the bound DOC_NUM.
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Liga o valor a cada parametro da query
                int paramCount = SqlConnectionClass.sqlquery.length() - SqlConnectionClass.sqlquery.replace("?", "").length();
                for (int i = 1; i <= paramCount; i++) {
                    ps.setString(i, DOC_NUM);
                }
                rs = ps.executeQuery();
                // 0 means no rows. The list then holds only "ERRO".
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    size = 0;
                    if  (rs.next()){ //COALESCE garante que retorna resultado. Se não houver Ent retorna "CliNom"  e "DadSum"=0
                        size = 1;
                        // Moves the cursor back before the row just probed, so the while loop
                        // below reads that row as well.
                        rs.previous();
                    }
                }
                else {
                    // Any connector other than the two MySQL ones takes size from the result set's
                    // fetch size. That value decides between the "ERRO" entry and the row loop.
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos ",String.valueOf(size));
                // The returned list is either the single entry "ERRO" or one pair per row: client
                // name, then total. A null column becomes "ERRO" in its slot.
                if (size == 0){
                    DadosList.add("ERRO"); //ArrayPos 0
                } else {
                    while (rs.next())
                    {
                        // Columns are read by position here, so the select list must keep the name
                        // first and the sum second.
                        DadosList.add(rs.getString(1) != null ? rs.getString(1) : "ERRO"); //ArrayPos 0 - Cliente
                        DadosList.add(rs.getString(2) != null ? rs.getString(2) : "ERRO"); //ArrayPos 1 - DadSum
                    }
                }

                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            z = "Não foram devolvidos resultados";
        }
        return DadosList;
    }

    public List<String> getTotalDocEncomenda(String DOC_NUM){

        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        List<String> DadosList = new ArrayList<String>();

        try
        {
            if (con == null)
            {
                z = "Erro ao ligar ao SQL server";
            }
            else
            {
                // CHANGE QUERY
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    SqlConnectionClass.sqlquery = "SELECT CLI_NOM,COALESCE(ROUND(SUM(LIN_TOT),2),0) AS DAD_SUM FROM lin,cli WHERE LIN_ENT=CLI_COD AND LIN_DAD= ?";
                }
                else
                {
                    if (LoginActivity.dbconnector.startsWith("3bcsql"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT CLI_NOM,COALESCE(ROUND(SUM(LIN_TOT),2),0) AS DAD_SUM FROM lie,cli WHERE LIN_ENT=CLI_COD AND LIN_DAD= ? GROUP BY CLI_NOM,LIN_DAD";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT OrganizationName AS CLI_NOM,ROUND(SUM(TotalAmount),2) AS DAD_SUM FROM Customer,SaleTransactionDetails WHERE Customer.PartyID=SaleTransactionDetails.PartyID AND TransSerial=Substring(?,1,3) and TransDocument=Substring(?,7,3) and TransDocNumber=Substring(?,13,6) GROUP BY Customer.OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc"))
                    {
                        SqlConnectionClass.sqlquery = "SELECT ft.nome AS CLI_NOM,ROUND(SUM(etotal),2) AS DAD_SUM FROM ft WHERE ftstamp=? GROUP BY nome";
                    }
					else if (LoginActivity.dbconnector.startsWith("eticadata"))
                    {
                        SqlConnectionClass.sqlquery ="SELECT strCVDNome as CLI_NOM, CAST(ROUND((SUM(fltValorLiquido)),2) AS DECIMAL(10,2)) AS DAD_SUM FROM Mov_Venda_Lin as Lin inner join Mov_Venda_Cab as Cab on Lin.strCodExercicio=Cab.strCodExercicio and Lin.strAbrevTpDoc=Cab.strAbrevTpDoc and Lin.intNumero=Cab.intNumero  WHERE Lin.strCodExercicio=Substring(?,1,7) and Lin.strAbrevTpDoc=SUBSTRING(? ,11,7) and Lin.intNumero=SUBSTRING(?,21,7) group by Lin.strCodExercicio,Lin.strAbrevTpDoc,Lin.intNumero,Cab.strCVDNome";
                    }
                }
                Log.e("Query", SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // Liga o valor a cada parametro da query
                int paramCount = SqlConnectionClass.sqlquery.length() - SqlConnectionClass.sqlquery.replace("?", "").length();
                for (int i = 1; i <= paramCount; i++) {
                    ps.setString(i, DOC_NUM);
                }
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql"))
                {
                    size = 0;
                    if  (rs.next()){ //COALESCE garante que retorna resultado. Se não houver Ent retorna "CliNom"  e "DadSum"=0
                        size = 1;
                        rs.previous();
                    }
                }
                else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:",String.valueOf(size));
                if (size == 0){
                    DadosList.add("ERRO");
                } else {
                    while (rs.next())
                    {
                        // Unlike getTotalDocVenda, columns are read by alias, so every query must
                        // name them CLI_NOM and DAD_SUM.
                        DadosList.add(rs.getString("CLI_NOM") != null ? rs.getString("CLI_NOM") : "ERRO"); //ArrayPos 0 - Cliente
                        DadosList.add(rs.getString("DAD_SUM") != null ? rs.getString("DAD_SUM") : "ERRO"); //ArrayPos 1 - DadSum
                    }
                }

                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";
            }
        }
        catch (Exception ex)
        {
            z = "Não foram devolvidos resultados";
        }
        return DadosList;
    }
}
