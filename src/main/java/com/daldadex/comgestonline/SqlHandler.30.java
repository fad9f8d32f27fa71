package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Each call opens its own connection and reports its outcome in z. The ps and rs fields are reused
 * by every method.
 */
public class SqlHandler {
    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;
    public String z;

    //Consulta SQL
    //Verificar se a tabela existe na base de dados
    public String getInfoTabela(String tb) {
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        //resultado: 1 se a tabela existe, 0 se nao existe
        String res="";

        try {
            if (connect == null) {
                // Without a connection the method returns "" and only z tells the cause.
                z = "Erro ao ligar ao SQL server";
            } else {
                //Query
                boolean parametrizada = false;
                if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
                        LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                } else {
                    // OBJECT_ID with N'U' only matches user tables, so the query always returns
                    // one row with 1 or 0.
                    SqlConnectionClass.sqlquery = "IF OBJECT_ID (?, N'U') IS NOT NULL " +
                            "SELECT 1 AS existe ELSE SELECT 0 AS existe;";
                    parametrizada = true;
                }

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                // Binds only when the chosen query has the placeholder.
                if (parametrizada) {
                    ps.setString(1, tb);
                }
                rs = ps.executeQuery();

                // Keeps the last row's value; with no rows the method returns "".
                while (rs.next()) {
                    res = rs.getString("existe");
                }

                rs.close();
                ps.close();
                connect.close();

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";

            Log.e("Resultado.", "Erro");
        }
        return res;
    }

    //Conta os registos da tabela em que o campo tem o valor indicado
    public String getValueCampoTabela(String tb,String cp,String vl) {
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        //numero de registos encontrados
        String contaterc="";

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                //Query
                SqlConnectionClass.sqlquery = "select count(*) as conta from " + tb + " where " + cp + "=?";

                // Only vl is bound; tb and cp go into the query text as given.
                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                ps.setString(1, vl);
                rs = ps.executeQuery();

                // count(*) always returns one row, so this is the count as text, e.g. "0".
                while (rs.next()) {
                    contaterc = rs.getString("conta");
                }

                rs.close();
                ps.close();
                connect.close();

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";

            Log.e("Resultado.", "Erro");
        }
        return contaterc;
    }

    /**
     * Runs whatever SqlConnectionClass.sqlquery already holds. The caller must set it first, with
     * the wanted column aliased "campo".
     */
    public String getFieldData(){
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        //valor do campo
        String campo="";

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                //Query
                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                while (rs.next()) {
                    campo = rs.getString("campo");
                }

                rs.close();
                ps.close();
                connect.close();

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";

            Log.e("Resultado.", "Erro");
        }

        return campo;
    }

    public String getStringExtra(String idcaracteristica,String idvaloracar,String idcabdoc){
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        //valor do campo
        String campo="";

        try {
            if (connect == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                String queryextravalues="";
                boolean parametrizada = false;
                //Query
                if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
                        LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }else if(LoginActivity.dbconnector.startsWith("sage")) { //Sage
                    // Counts whether the extra field is configured for this document type; the
                    // value lookup runs only when that count is non-zero.
                    queryextravalues=" select count(ExtraFieldID) as conta from ConfExtraFieldsDocuments"+
                            " where ExtraFieldID=?" +
                            " and TransDocumentID=?";
                    // Splits the field's answer list on ';' and keeps the entry containing
                    // "(idvaloracar)". With "Red (1);Blue (2)" and idvaloracar "2", the result is
                    // "Blue (2)". The placeholders bind, in order, idcaracteristica, idcabdoc and
                    // idvaloracar.
                    SqlConnectionClass.sqlquery = " select value from STRING_SPLIT(( select CAST(LongTextAnswersList as varchar(MAX)) from " +
                            "ConfExtraFields where ExtraFieldID=?" +
                            " and ConfExtraFields.ExtraFieldID in" +
                            " (select ExtraFieldID from ConfExtraFieldsDocuments as cfd where cfd.TransDocumentID=?)" +
                            "), ';') as a where a.value like '%(' + ? + ')%'";
                    parametrizada = true;
                }else if(LoginActivity.dbconnector.startsWith("phc")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }else if(LoginActivity.dbconnector.startsWith("eticadata")) {
                    SqlConnectionClass.sqlquery = "XXX";
                }

                ps = connect.prepareStatement(queryextravalues);
                if (parametrizada) {
                    ps.setString(1, idcaracteristica);
                    ps.setString(2, idcabdoc);
                }
                rs = ps.executeQuery();

                // Starts at "0" so a query with no rows counts as not configured and yields "-1".
                String contagem="0";
                while (rs.next()) {
                    contagem = rs.getString("conta");
                }

                // A return of "-1" means the field is not configured for the document. "" means it
                // is configured but no answer entry matched.
                if(Integer.parseInt(contagem)!=0) {
                    ps=null;
                    rs=null;

                    ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                    if (parametrizada) {
                        ps.setString(1, idcaracteristica);
                        ps.setString(2, idcabdoc);
                        ps.setString(3, idvaloracar);
                    }
                    rs = ps.executeQuery();

                    while (rs.next()) {
                        campo = rs.getString("value");
                    }
                }else
                    campo="-1";

                rs.close();
                ps.close();
                connect.close();

                z = "Dados Atualizados";
            }
        } catch (Exception ex) {
            z = "Não foram devolvidos resultados";

            Log.e("Extra:", ex.toString());
        }

        return campo;
    }

    /**
     * Status goes to LoginActivity.sqlmsg rather than z.
     */
    public List<String> getUtilizadores(int tipoutl) {
        //Ligacao ao servidor
        connectionClass = new SqlConnectionClass();
        Connection connect = connectionClass.CONN();

        final List<String> result = new ArrayList<String>();

        try {
            if (connect == null) {
                LoginActivity.sqlmsg = "Erro ao ligar ao SQL server";
            } else {
                //Query
                if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
                        LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    SqlConnectionClass.sqlquery = "SELECT CODIGO as codigo,RTRIM(NOME) AS utilizador FROM utl where codigo>0";
                }else if(LoginActivity.dbconnector.startsWith("3bcsql")) {

                    // tipoutl 0 limits the list to users of store 99 or of the current
                    // LoginActivity.loja.
                    SqlConnectionClass.sqlquery = "SELECT CODIGO as codigo,RTRIM(NOME) AS utilizador FROM conf.dbo.utl where codigo>0 and mag<>''"
                            +(tipoutl==0?" and (UTL_LOJ=99 or UTL_LOJ="+LoginActivity.loja+") ":"");
                }else if(LoginActivity.dbconnector.startsWith("sage")){
                    // Uses Mega_Users when that table exists, which adds the store per user.
                    // Otherwise it falls back to Salesman with store 0. tipoutl 0 also requires a
                    // non-empty IdentityCard.
                    SqlConnectionClass.sqlquery = "IF EXISTS(SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Mega_Users') " +
                            "\nselect CASE WHEN Mega_Users.SalesmanID is null THEN 0 ELSE Mega_Users.SalesmanID END as codigo,SalesmanName as utilizador,Password,CASE WHEN LojaID is null THEN 0 ELSE LojaID END as armazem from " +
                            "Mega_Users inner join Salesman on Mega_Users.SalesmanID=Salesman.SalesmanID where Password!='xxxzzzz' and Salesman.Inactive=0 and ((LojaID!=0 and TipoArmazem='Loj') or TipoArmazem!='Loj') order by SalesmanName " +
                            "\nELSE \nselect SalesmanID as codigo,SalesmanName as utilizador,SalesmanPassword as Password,0 as armazem from salesman where "+
                            (tipoutl==0?" len(IdentityCard)!=0 and ":"")+
                            " Salesman.Inactive=0 order by SalesmanName --and SalesmanPassword!=''\n";
                }else if(LoginActivity.dbconnector.startsWith("phc")){
                    // When the US table has a u_pass column, only users with u_pass different from
                    // 0 are listed.
                    SqlConnectionClass.sqlquery = "IF EXISTS(SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'US' AND " +
                            "COLUMN_NAME = 'u_pass') SELECT userno as codigo,RTRIM(usercode) AS utilizador FROM us where u_pass!=0\n" +
                            "ELSE\n" +
                            "SELECT userno as codigo,RTRIM(usercode) AS utilizador FROM us";

                }else if(LoginActivity.dbconnector.startsWith("eticadata")){
                    // When CA_PassPda exists, the list shows the PDA login, and only for sellers
                    // with a password set. Otherwise it shows the seller name.
                    SqlConnectionClass.sqlquery = "IF EXISTS(SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Tbl_Gce_Vendedores' AND " +
                            "COLUMN_NAME = 'CA_PassPda')\n" +
                            "SELECT intCodigo as codigo,RTRIM(CA_LoginPda) AS utilizador FROM Tbl_Gce_Vendedores where (CA_PassPda is  not null and CA_PassPda!='' )\n" +
                            "ELSE\n" +
                            "SELECT intCodigo as codigo,RTRIM(strNome) AS utilizador FROM Tbl_Gce_Vendedores";

                }

                Log.e("Query",SqlConnectionClass.sqlquery);

                ps = connect.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();

                while (rs.next()) {
                    // For Sage, each entry is the name, a run of spaces, then "# codigo #
                    // armazem", so callers can split on '#'. For example, "Name<spaces># 5 # 2".
                    if(LoginActivity.dbconnector.startsWith("sage")) {
                        result.add(rs.getString("utilizador") +
                                "                                                                  #" +
                                " " +
                                rs.getString("codigo") +
                                " # " +
                                rs.getString("armazem"));
                    }else{
                        result.add(rs.getString("utilizador"));
                    }
                }

                rs.close();
                ps.close();
                connect.close();

                LoginActivity.sqlmsg = "Dados Atualizados";
            }
        } catch (Exception ex) {
            // Rows added before the failure stay in the returned list.
            LoginActivity.sqlmsg = "Erro: Não foram devolvidos resultados";
        }

        return result;
    }
}
