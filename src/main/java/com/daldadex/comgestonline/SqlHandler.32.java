package com.daldadex.comgestonline;
import android.util.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs one statement per call against the back end chosen by the prefix of
 * LoginActivity.dbconnector, opening a new connection each time.
 */
public class SqlHandler {

    public String z;
    SqlConnectionClass  connectionClass;
    java.sql.PreparedStatement ps;
    ResultSet rs;



    /**
     * Sets column Campo of Tabela to Valor on the row whose
     * "TransSerial/TransDocument/TransDocNumber" equals Chave, e.g. Chave "A/FT/15" matches serial
     * A, document FT, number 15. Returns "OK" on success, otherwise an error message, also kept in
     * z.
     */
    public String AtualizaComentarios(String Chave,String Tabela,String Campo, String Valor) {

        String sDataAtual = "";
        String sData = "";
        List<String> sqlParams = new ArrayList<>();


        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                sDataAtual = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                sData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());



                // For these connectors auto-commit is turned off, so the update is committed at
                // the end or rolled back in the catch block. Other connectors run in auto-commit
                // mode.
                if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage") ||
                        LoginActivity.dbconnector.startsWith("phc") ||
                        LoginActivity.dbconnector.startsWith("eticadata") ) ) {
                    try {
                        con.setAutoCommit(false);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {


                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("3bcsql")) {

                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("sage")) {


                    // Only Valor and Chave are bound as parameters. Tabela and Campo go into the
                    // SQL text as identifiers. The order in sqlParams must match the order of the
                    // ? placeholders.
                    SqlConnectionClass.sqlquery =" Update "+Tabela+" set "+Campo+" = ?"+
                                                 " where CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber)=?;";
                    sqlParams.add(Valor);
                    sqlParams.add(Chave);
                    LogtoFile.add(" : Query Update  - " + SqlConnectionClass.sqlquery);

                }else if(LoginActivity.dbconnector.startsWith("phc")) {


                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("eticadata")) {


                    SqlConnectionClass.sqlquery="XXX";

                }

                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                // JDBC parameter indexes start at 1. When sqlParams is empty, no parameters are
                // bound.
                for (int i = 0; i < sqlParams.size(); i++) {
                    ps.setString(i + 1, sqlParams.get(i));
                }
                ps.executeUpdate();
                ps.close();

                if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage") ||
                        LoginActivity.dbconnector.startsWith("phc") ||
                        LoginActivity.dbconnector.startsWith("eticadata") )  ) {
                    con.commit();
                    LogtoFile.add(" : Documento Atualizado ");
                }


                con.close();

                // z becomes "OK" only after executeUpdate, the commit and close have all finished
                // without throwing.
                z = "OK";
            }

            } catch(Exception ex){
            System.out.println(ex);
            z = "Erro ao atualizar";
                LogtoFile.add(" : Erro ao atualizar - " + ex.getMessage());
                // Any failure after connecting, including in the commit, undoes the transaction
                // and restores auto-commit.
                if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")||
                        LoginActivity.dbconnector.startsWith("eticadata"))) {
                    try {
                        con.rollback();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        con.setAutoCommit(true);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
        }
        // This runs on both the success path and the failure path. Any SQLException thrown here is
        // only printed.
        if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                LoginActivity.dbconnector.startsWith("sage") ||
                LoginActivity.dbconnector.startsWith("phc") ||
                LoginActivity.dbconnector.startsWith("eticadata") ) ) {
            try {
                con.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return z;
    }


    /**
     * Returns the "TransSerial/TransDocument/TransDocNumber" key of a matching document whose
     * Createdate falls on the server's current date or later. Returns "" when nothing matches and
     * also when an error occurs.
     */
    public String VerificaDocumento(String Tabela,String Serie,String Numero,String ContractReferenceNumber,String Cliente,String Warehouse,String WarehouseReceipt) {

        String status="";
        List<String> sqlParams = new ArrayList<>();


        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();

        try {
            if (con != null) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;

                if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage")|| LoginActivity.dbconnector.startsWith("phc")||
                        LoginActivity.dbconnector.startsWith("eticadata") ) ) {
                    try {
                        con.setAutoCommit(false);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {


                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("3bcsql")) {

                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("sage")) {
                    String sFiltro;
                    // The union has two selects with the same filter, so the five values are added
                    // twice, ten in all. Each group is ordered warehouse, client, Serie, Numero,
                    // contract reference, to match the placeholders.
                    if(Tabela.equalsIgnoreCase("BuyTransaction")){
                        // purchases are also looked up among sales documents
                        sFiltro="DefaultWarehouse=? and PartyID=? and ";
                        SqlConnectionClass.sqlquery=" select top 1 CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) as chave from "+Tabela+" where "+sFiltro+" TransSerial=? and TransDocument=? and ContractReferenceNumber=? and CAST(Createdate as date)>=CAST(getdate() as date) \n "+
                                                     " union all select top 1 CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) as chave from SaleTransaction where "+sFiltro+" TransSerial=? and TransDocument=? and ContractReferenceNumber=? and CAST(Createdate as date)>=CAST(getdate() as date) \n"+
                                                     " order by CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) DESC ;\n";
                        for (int i = 0; i < 2; i++) {
                            sqlParams.add(Warehouse);
                            sqlParams.add(Cliente);
                            sqlParams.add(Serie);
                            sqlParams.add(Numero);
                            sqlParams.add(ContractReferenceNumber);
                        }
                    }else{
                        // This filter uses the outgoing and receiving warehouses. Cliente is not
                        // used on this branch.
                        sFiltro=" WarehouseOutgoing=? and WarehouseReceipt=? and ";
                        SqlConnectionClass.sqlquery=" select top 1 CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) as chave from "+Tabela+" where "+sFiltro+" TransSerial=? and TransDocument=? and ContractReferenceNumber=? and CAST(Createdate as date)>=CAST(getdate() as date) \n"+
                                                    " order by CONCAT(TransSerial,'/',TransDocument,'/',TransDocNumber) DESC ;\n";
                        sqlParams.add(Warehouse);
                        sqlParams.add(WarehouseReceipt);
                        sqlParams.add(Serie);
                        sqlParams.add(Numero);
                        sqlParams.add(ContractReferenceNumber);
                    }



                }else if(LoginActivity.dbconnector.startsWith("phc")) {


                    SqlConnectionClass.sqlquery="XXX";

                }else if(LoginActivity.dbconnector.startsWith("eticadata")) {


                    SqlConnectionClass.sqlquery="XXX";

                }


                Log.e("Query", SqlConnectionClass.sqlquery);

                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                for (int i = 0; i < sqlParams.size(); i++) {
                    ps.setString(i + 1, sqlParams.get(i));
                }
                rs = ps.executeQuery();


                status = "";
                // status keeps the last row read. The rows are sorted DESC as strings, so with two
                // rows from the union this is the lower key. For example, "A/FT/9" sorts above
                // "A/FT/10", so "A/FT/10" is the one returned.
                while (rs.next()) {
                    status = rs.getString("chave");
                }
                rs.close();
                ps.close();

                if(LoginActivity.dbconnector.startsWith("3bcsql")  || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")||
                        LoginActivity.dbconnector.startsWith("eticadata"))     {
                    // The commit ends the transaction opened at the start, even though this path
                    // only reads.
                    con.commit();
                    LogtoFile.add(" : Documento Atualizado ");
                }


                con.close();
            }

        } catch(Exception ex){
            System.out.println(ex);
            LogtoFile.add(" : Erro ao atualizar - " + ex.getMessage());

            if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                    LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")||
                    LoginActivity.dbconnector.startsWith("eticadata"))) {
                try {
                    con.rollback();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    con.setAutoCommit(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // An error gives the same "" as a lookup that found nothing.
            status="";
        }
        if(con!=null && (LoginActivity.dbconnector.startsWith("3bcsql") ||
                        LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")||
                                LoginActivity.dbconnector.startsWith("eticadata"))) {
            try {
                con.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return status;
    }


}
