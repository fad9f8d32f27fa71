package com.daldadex.comgestonline;

import android.util.Log;

import com.daldadex.comgestonline.Armazem.ArmazemActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class SqlHandler {
    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;
    public String z;

    // Modulo Armazens
    public List<String>  getArmazens(String excluidos,int modo){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>() ;
        String where="";
        if (excluidos.length()!=0){
            where="WHERE WarehouseID not in ('"+excluidos.replace("'","''")+"')";
            if (ArmazemActivity.armok.length()!=0 && modo==1){
                String AD= ArmazemActivity.armok.replace("'","''").replace(",","','");
                where=where+" AND WarehouseID in ('"+AD+"')";
            }
        }else{
            if (ArmazemActivity.armok.length()!=0 && modo ==1){
                where=" WHERE WarehouseID in ('"+ArmazemActivity.armok.replace("'","''").replace(",","','")+"')";
            }
        }
        try{
            if (connection == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {
                    connectionClass.sqlquery="SELECT CONCAT(SUBSTRING(LOJ_COD,1,2),' - ',SUBSTRING(LOJ_DCR,1,20)) as LOJ_COD,LOJ_DCR FROM loj order by LOJ_COD";
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql") ) {
                    connectionClass.sqlquery="SELECT SUBSTRING(convert(varchar, LOJ_COD ),1,2)+' - '+SUBSTRING(LOJ_DCR,1,20) as LOJ_COD,LOJ_DCR FROM loj order by LOJ_COD";
                }
                else if (LoginActivity.dbconnector.startsWith("sage") ){
                    connectionClass.sqlquery="SELECT SUBSTRING(CAST(WarehouseID AS CHAR),1,3)+' - '+SUBSTRING(Description,1,25)  as LOJ_COD,Description as LOJ_DCR FROM Warehouse "+where+" order by WarehouseKey ASC"+(ArmazemActivity.armord.equalsIgnoreCase("0")?",Description ASC":",CAST(WarehouseID AS FLOAT) ASC");
                }
                else if (LoginActivity.dbconnector.startsWith("phc") ) {
                    connectionClass.sqlquery="SELECT SUBSTRING(CAST(no AS CHAR),1,2)+' - '+SUBSTRING(nome,1,25) as LOJ_COD,nome as LOJ_DCR FROM sz order by no";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata") ) {
                    connectionClass.sqlquery="SELECT SUBSTRING(CAST(no AS CHAR),1,2)+' - '+SUBSTRING(nome,1,25) as LOJ_COD,nome as LOJ_DCR FROM sz order by no";
                }
                Log.e("Query ARM: ",connectionClass.sqlquery);
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();
                while (rs.next()) {

                    String IV =rs.getString("LOJ_COD");
                    iData.add(IV);
                }

                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){
            z = "Não foram devolvidos resultados";
            Log.e("Lojas","Erro");
        }

        return iData;
    }

    public List<String>  getOperadores() {
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try {
            if (connection == null) {
                z = "Erro ao ligar ao SQL server";
            } else {
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("sage")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("phc")) {
                    connectionClass.sqlquery = "XXX";
                } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                    connectionClass.sqlquery = "XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("primavera")) {
                    connectionClass.sqlquery = "select  CONCAT(CAST(IDOperador as varchar(5)),' - ',SUBSTRING(Nome,1,25)) as Operador from GPR_Operadores where Inativo=0\n";
                }

                Log.e("Query ARM: ", connectionClass.sqlquery);
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();
                while (rs.next()) {

                    String IV = rs.getString("Operador");
                    iData.add(IV);
                }

                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
            return iData;
        } catch (Exception ex) {

            z = "Não foram devolvidos resultados";
            Log.e("Operadores", "Erro");
        }

        return iData;
    }

    public List<String> getClientesObrEnc(String pesquisa){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try{
            if (connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                if (pesquisa.length()>0){
                    // Escape quotes so the search text stays inside the SQL literal
                    pesquisa = pesquisa.replace("'", "''");
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE '%"+pesquisa+"%' OR CLI_NCO LIKE '%"+pesquisa+"%' OR CLI_COD LIKE '"+pesquisa+"') ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE '%"+pesquisa+"%' OR CLI_NCO LIKE '%"+pesquisa+"%' OR CLI_COD LIKE '"+pesquisa+"') ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="XXX SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where OrganizationName LIKE '%"+pesquisa+"%' order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM ag where nome LIKE '%"+pesquisa+"%' or no LIKE '"+pesquisa+"' or ncont LIKE '"+pesquisa+"' order by nome ";
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                        connectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE '%"+pesquisa+"%' or intCodigo LIKE '"+pesquisa+"' or strNumContrib LIKE '"+pesquisa+"' order by strNome ";
                    }
                }else{
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="XXX SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM ag where len(rtrim(nome))>0 order by nome";
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                        connectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }
                }
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();


                while (rs.next()){
                    String IV =rs.getString("Cliente");
                    iData.add(IV);
                }

                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){

            z = "Não foram devolvidos resultados";
        }

        return iData;
    }

    public List<String> getClientesEnc(String pesquisa){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try{
            if (connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                if (pesquisa.length()>0){
                    // Escape quotes so the search text stays inside the SQL literal
                    pesquisa = pesquisa.replace("'", "''");
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE '%"+pesquisa+"%' OR CLI_NCO LIKE '%"+pesquisa+"%' OR CLI_COD LIKE '"+pesquisa+"') ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli where (CLI_NOM LIKE '%"+pesquisa+"%' OR CLI_NCO LIKE '%"+pesquisa+"%' OR CLI_COD LIKE '"+pesquisa+"') ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,OrganizationName As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer where ActiveParty=1 and OrganizationName LIKE '%"+pesquisa+"%' order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM cl where nome LIKE '%"+pesquisa+"%' or no LIKE '"+pesquisa+"' or ncont LIKE '"+pesquisa+"' order by nome ";
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                        connectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes where strNome LIKE '%"+pesquisa+"%' or intCodigo LIKE '"+pesquisa+"' or strNumContrib LIKE '"+pesquisa+"' order by strNome ";
                    }
                }else{
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(CLI_NOM,' [',CLI_COD,']') as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT CLI_NOM+' ['+CAST(CLI_COD as varchar(15))+']' as Cliente,CLI_COD,CLI_NOM,CLI_CON FROM cli ORDER BY CLI_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(CustomerID as varchar(15))+']' as Cliente,CustomerID AS CLI_COD,CONVERT(VARCHAR(50), OrganizationName) As CLI_NOM,FederalTaxID AS CLI_CON FROM Customer WHERE ActiveParty=1 order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Cliente,no AS CLI_COD,nome As CLI_NOM,ncont AS CLI_CON FROM cl order by nome";
                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                        connectionClass.sqlquery="SELECT strNome+' ['+CAST(intCodigo as varchar(15))+']' as Cliente,intCodigo AS CLI_COD,strNome As CLI_NOM,strNumContrib AS CLI_CON FROM Tbl_Clientes  order by strNome ";
                    }
                }
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();


                while (rs.next()){
                    String IV =rs.getString("Cliente");
                    iData.add(IV);
                }

                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){

            z = "Não foram devolvidos resultados";
        }

        return iData;
    }

    public List<String> getFornecedoresEnc(String pesquisa){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try{
            if (connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                if (pesquisa.length()>0){
                    // Escape quotes so the search text stays inside the SQL literal
                    pesquisa = pesquisa.replace("'", "''");
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(FOR_NOM,' [',FOR_COD,']') as Fornecedor,FOR_COD,FOR_NOM,FOR_CON FROM tfo where (FOR_NOM LIKE '%"+pesquisa+"%' OR FOR_NCO LIKE '%"+pesquisa+"%') ORDER BY FOR_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT FOR_NOM+' ['+CAST(FOR_COD as varchar(15))+']' as Fornecedor,FOR_COD,FOR_NOM,FOR_CON FROM tfo where (FOR_NOM LIKE '%"+pesquisa+"%' OR FOR_NCO LIKE '%"+pesquisa+"%') ORDER BY FOR_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(SupplierID as varchar(15))+']' as Fornecedor,SupplierID AS FOR_COD,OrganizationName As FOR_NOM,FederalTaxID AS FOR_CON FROM Supplier where OrganizationName LIKE '%"+pesquisa+"%' and ActiveParty=1 order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Fornecedor,no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON FROM fl where nome LIKE '%"+pesquisa+"%' order by nome";
                    }
                }else{
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                        connectionClass.sqlquery="SELECT CONCAT(FOR_NOM,' [',FOR_COD,']') as Fornecedor,FOR_COD,FOR_NOM,FOR_CON FROM tfo ORDER BY FOR_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                        connectionClass.sqlquery="SELECT FOR_NOM+' ['+CAST(FOR_COD as varchar(15))+']' as Fornecedor,FOR_COD,FOR_NOM,FOR_CON FROM tfo ORDER BY FOR_NOM";
                    }
                    else if (LoginActivity.dbconnector.startsWith("sage") ){
                        connectionClass.sqlquery="SELECT CONVERT(VARCHAR(50), OrganizationName)+' ['+CAST(SupplierID as varchar(15))+']' as Fornecedor,SupplierID AS FOR_COD,CONVERT(VARCHAR(50), OrganizationName) As FOR_NOM,FederalTaxID AS FOR_CON FROM Supplier WHERE ActiveParty=1 order by OrganizationName";
                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")){
                        connectionClass.sqlquery="SELECT nome+' ['+CAST(no as varchar(15))+']' as Fornecedor,no AS FOR_COD,nome As FOR_NOM,ncont AS FOR_CON FROM fl order by nome ";
                    }
                }
                ps = connection.prepareStatement(connectionClass.sqlquery);

                rs = ps.executeQuery();


                while (rs.next()){
                    String IV =rs.getString("Fornecedor");
                    iData.add(IV);
                }

                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){

            z = "Não foram devolvidos resultados";
        }

        return iData;
    }

    public List<String>  getIvas(){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try {
            if (connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")){
                    connectionClass.sqlquery="SELECT CONCAT(SUBSTRING(IVA_COD,1,2),' - ',IVA_TAX) as IVA FROM iva order by iva_pre desc,IVA_TAX DESC";
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql")){
                    connectionClass.sqlquery="SELECT CAST(IVA_COD as CHAR(2))+' - '+CAST(IVA_TAX AS CHAR(5)) as IVA FROM iva order by iva_pre desc,IVA_TAX DESC";
                }
                else if (LoginActivity.dbconnector.startsWith("sage")){
                    connectionClass.sqlquery="XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("phc")){
                    connectionClass.sqlquery="XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata")){
                    connectionClass.sqlquery="XXX";
                }
                ps=connection.prepareStatement(connectionClass.sqlquery);
                rs=ps.executeQuery();

                while (rs.next()){
                    String IV =rs.getString("IVA");
                    iData.add(IV);
                }

                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){
            z = "Não foram devolvidos resultados";
        }

        return iData;
    }

    public List<String>  getFamilias(){
        connectionClass = new SqlConnectionClass();
        Connection connection = connectionClass.CONN();
        List<String> iData = new ArrayList<String>();
        try {
            if (connection==null){
                z = "Erro ao ligar ao SQL server";
            }else{
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ){
                    connectionClass.sqlquery="SELECT CONCAT(SUBSTRING(FAM_COD,1,3),' - ',FAM_DCR) as FAM FROM fam order by FAM_DCR ";
                }
                else if (LoginActivity.dbconnector.startsWith("3bcsql") ){
                    connectionClass.sqlquery="SELECT CAST(FAM_COD as CHAR(4))+' - '+FAM_DCR as FAM FROM fam order by FAM_DCR ";
                }
                else if (LoginActivity.dbconnector.startsWith("sage") ){
                    connectionClass.sqlquery="XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("phc") ){
                    connectionClass.sqlquery="XXX";
                }
                else if (LoginActivity.dbconnector.startsWith("eticadata") ){
                    connectionClass.sqlquery="XXX";
                }

                ps = connection.prepareStatement(connectionClass.sqlquery);
                rs = ps.executeQuery();
                iData.add("0 - Indicar");
                while (rs.next()) {

                    String IV =rs.getString("FAM");
                    iData.add(IV);
                }

                rs.close();
                ps.close();
                connection.close();
                z = "Dados Atualizados";
            }
            return iData;
        }catch (Exception ex){

            z = "Não foram devolvidos resultados";
        }

        return iData;
    }

}
