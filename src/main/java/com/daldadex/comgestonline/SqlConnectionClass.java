/*
 * Opens a JDBC connection to the configured company database. It uses the MySQL driver when
 * LoginActivity.dbconnector begins with a "3bc" prefix, and jTDS for SQL Server otherwise. The
 * database name, user and password are copied from LoginActivity when the object is created, while
 * dbserver and dbconnector are read on each CONN call. On any failure CONN returns null and stores
 * the message in LoginActivity.sqlmsg, so callers must check for null. fecha releases what a query
 * used.
 */
package com.daldadex.comgestonline;

import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlConnectionClass {


    /**
     * Static, so every instance shares these; CONN only logs sqlquery.
     */
    public static String sqlquery = "";
    public static String sqlquerypede = "";
    String db = LoginActivity.dbdatabase;
    String un = LoginActivity.dbuser;
    String password = LoginActivity.dbpass;
    /**
     * dbport must be non-null when the object is created, or construction throws
     * NullPointerException.
     */
    String port = LoginActivity.dbport.trim();
    String driverClass ="net.sourceforge.jtds.jdbc.Driver";

    public Connection CONN(){
        // Allow network access on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection con = null;

        String ConnURL = null;
        try
        {
            // A connector such as "3bcmysql" or anything starting with "3bc.pt" selects MySQL;
            // every other value goes to the jTDS branch.
            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                driverClass = "com.mysql.jdbc.Driver";
                Class.forName("com.mysql.jdbc.Driver");
                ConnURL = "jdbc:mysql://" + LoginActivity.dbserver + "/" + db+"?user="+un+"&password="+password+"&allowMultiQueries=true";
            }else
            {
                Class.forName(driverClass);
                // Server given as an IP address (first and last characters are digits)
                if(TextUtils.isDigitsOnly(LoginActivity.dbserver.substring(0,1) + LoginActivity.dbserver.substring(LoginActivity.dbserver.length()-1,LoginActivity.dbserver.length())))
                {
                    ConnURL = "jdbc:jtds:sqlserver://"+LoginActivity.dbserver+";databaseName="+db+";user="+un+";password="+password+";";
                }
                else
                {
                    ConnURL = "jdbc:jtds:sqlserver://"+LoginActivity.dbserver+"/"+db+";"+"user="+un+";password="+password+";";
                }
            }
            Log.e("SQLCON Query",sqlquery);
            // This timeout is global to DriverManager, so it applies to every later getConnection
            // call in the process.
            DriverManager.setLoginTimeout(10);
            con = DriverManager.getConnection(ConnURL);
        }
        catch (SQLException se)
        {
            Log.e("ERRO1", se.getMessage());
            LoginActivity.sqlmsg = se.getMessage();
        }
        catch (ClassNotFoundException e)
        {
            Log.e("ERRO2", e.getMessage());
            LoginActivity.sqlmsg = e.getMessage();
        }
        catch (Exception e)
        {
            // Runtime failures, such as a null dbconnector or dbserver, end here and CONN returns
            // null.
            Log.e("ERRO3", e.getMessage());
            LoginActivity.sqlmsg = e.getMessage();
        }
        return con;
    }

    /** Closes what a query opened; any of the three may be null. */
    public static void fecha(ResultSet rs, Statement st, Connection c) {
        // Each close has its own try so a failure still lets the rest close, in order: result set,
        // statement, connection.
        try { if (rs != null) rs.close(); } catch (SQLException e) { e.printStackTrace(); }
        try { if (st != null) st.close(); } catch (SQLException e) { e.printStackTrace(); }
        try { if (c != null) c.close(); } catch (SQLException e) { e.printStackTrace(); }
    }

}
