package com.daldadex.comgestonline;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/*
 * Login screen: holds the connection settings and runs the LoadUserSQL task, which builds the
 * company and user queries for the configured back-office software and runs them on the server.
 */
public class LoginActivity extends ListActivity {
    LinearLayout rootLayout;

    public static String dbconnector = "";
    public static String dbdatabase = "";
    public static String dbserie = "";
    public static String dbvendedor = "";
    public static String Modulos = "000000000000000";
    public static String meuimei = "";
    public static String password = "";
    public static String utilizador = "";
    SqlConnectionClass connectionClass;
    String queryemp;
    String queryutl;
    PreparedStatement psemp;
    ResultSet rsemp;
    PreparedStatement psutl;
    ResultSet rsutl;
    public static String loja = "";
    String palavra = "XXXXXXXXXXXXXXXXXXXXXXXXXX";

    class LoadUserSQL extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected String doInBackground(String... params) {
            if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) {
                try {
                    dbconnector.startsWith("3bcsql");
                    Connection con = connectionClass.CONN();
                    if (con == null) {
                        z = "Erro ao ligar ao server";
                        Log.e("Erro", "Erro ao ligar ao server");
                    } else {

                        if (dbconnector.startsWith("3bc.pt") || dbconnector.startsWith("3bcmysql")) {
                            queryemp = "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros, NOME as nome,MORADA as morada,CODPOSTAL as codpostal,CONTRIB as contrib,TELEFONE as telefone,EMAIL as email,FAX as fax,IF(EMP_IVA=True,1,0) as empiva,IF(tdc_iva=True,1,IF(tdc_iva=False,0,9)) as empenciva FROM emp left join tdc on tdc_cod=SUBSTRING('" + dbserie + "',1,2)";
                        } else if (dbconnector.startsWith("3bcsql")) {
                            //Procedures
                            queryemp = "DECLARE @sqlCommand as varchar(MAX);\n" +
                                    "SET @sqlCommand = 'CREATE PROCEDURE [dbo].[CG_ATUALIZA_ENC] \n" +
                                    "@par1 varchar(6),\n" +
                                    "@lin_tdc varchar(6),\n" +
                                    "@par3 varchar(6),\n" +
                                    "@lin_num as int\n" +
                                    "AS\n" +
                                    "BEGIN\n" +
                                    "SET NOCOUNT ON;\n" +
                                    "update lie set lin_qnt=1 where (lin_qnt is null or lin_qnt=''0'')  \n" +
                                    "AND lin_loj=''" + loja + "'' AND art_ref=''*'' \n" +
                                    "AND lin_tdc=@lin_tdc and lin_num>=@lin_num;\n" +
                                    "END\n" +
                                    "'"
                                    + ";\n" +
                                    "IF NOT EXISTS ( SELECT 1 FROM Information_schema.Routines WHERE   Specific_schema = 'dbo' AND specific_name = 'CG_ATUALIZA_ENC' AND Routine_Type = 'PROCEDURE' )\n" +
                                    "EXEC (@sqlCommand)\n";
                            if (!Modulos.startsWith("000000000000000") && Modulos.substring(2, 3).equals("1" + "")) {
                                queryemp += "SELECT (select top 1 ser_def from par) as serieenc,EMP_LOTES as emplotes,substring(emp_mag,12,1) as empinteiros, RTRIM(NOME) AS nome,RTRIM(MORADA) AS morada,RTRIM(CODPOSTAL) AS codpostal,RTRIM(CONTRIB) AS contrib,RTRIM(TELEFONE) AS telefone,RTRIM(EMAIL) AS email,RTRIM(FAX) AS fax,EMP_IVA as empiva,COALESCE((select tdc_iva from tdc with (nolock) where tdc_cod=SUBSTRING('" + dbserie + "',1,2)),9) as empenciva,(select loj_arm from loj where loj_cod=" + loja + ") as multiarm,(select loj_pri from loj where loj_cod=" + loja + ") as armprincipal,(select compraloj from loj where loj_cod=" + loja + ") as compracentral FROM conf.dbo.emp  with (nolock) where codigo=substring('" + dbdatabase.trim() + "',4,2)";
                            } else {
                                queryemp += "SELECT (select top 1 ser_def from par) as serieenc,EMP_LOTES as emplotes,substring(emp_mag,12,1) as empinteiros, RTRIM(NOME) AS nome,RTRIM(MORADA) AS morada,RTRIM(CODPOSTAL) AS codpostal,RTRIM(CONTRIB) AS contrib,RTRIM(TELEFONE) AS telefone,RTRIM(EMAIL) AS email,RTRIM(FAX) AS fax,EMP_IVA as empiva,0 as empenciva,(select loj_arm from loj where loj_cod=" + loja + ") as multiarm,(select loj_pri from loj where loj_cod=" + loja + ") as armprincipal,(select compraloj from loj where loj_cod=" + loja + ") as compracentral FROM conf.dbo.emp with (nolock) where codigo=substring('" + dbdatabase.trim() + "',4,2)";
                            }
                        } else if (dbconnector.startsWith("sage")) {
                            //Functions
                            queryemp = "DECLARE @sqlCommand as varchar(MAX);\n" +
                                    "SET @sqlCommand = 'CREATE  FUNCTION [dbo].[sfn_ean_chkdigit]\n" +
                                    "(    \n" +
                                    "    @barcode    varchar(20)\n" +
                                    ")\n" +
                                    "RETURNS CHAR(1)\n" +
                                    "AS\n" +
                                    "BEGIN\n" +
                                    "    DECLARE\n" +
                                    "        @chk_digit    int,\n" +
                                    "        @chk        int\n" +
                                    " \n" +
                                    "    DECLARE    @num TABLE\n" +
                                    "    (\n" +
                                    "        num    int\n" +
                                    "    )\n" +
                                    " \n" +
                                    "    IF    LEN(@barcode) NOT IN (7, 12)\n" +
                                    "    BEGIN\n" +
                                    "        RETURN     NULL\n" +
                                    "    END\n" +
                                    " \n" +
                                    "    INSERT INTO @num \n" +
                                    "    SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL  SELECT  5 UNION ALL SELECT  6 UNION ALL\n" +
                                    "    SELECT 7 UNION ALL SELECT 8 UNION ALL SELECT 9 UNION ALL SELECT 10 UNION ALL SELECT 11 UNION ALL SELECT 12\n" +
                                    " \n" +
                                    "    SELECT    @chk_digit = SUM(CONVERT(int, SUBSTRING(@barcode, LEN(@barcode) - num + 1, 1)) * CASE WHEN num % 2 = 1 THEN 3 ELSE 1 END)\n" +
                                    "    FROM    @num\n" +
                                    "    WHERE    num    <= LEN(@barcode)\n" +
                                    " \n" +
                                    "    SELECT    @chk_digit = (10 - (@chk_digit % 10)) % 10\n" +
                                    " \n" +
                                    "     RETURN  CHAR(ASCII(''0'') + @chk_digit)\n" +
                                    "END'" + ";\n" +
                                    "IF NOT EXISTS ( SELECT 1 FROM Information_schema.Routines WHERE   Specific_schema = 'dbo' AND specific_name = 'sfn_ean_chkdigit' AND Routine_Type = 'FUNCTION' )\n" +
                                    "EXEC (@sqlCommand);\n" +
                                    "IF EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_NAME='Mega_Picking') AND " +
                                    "COL_LENGTH('MEGA_Picking', 'Validade') IS NULL\n" +
                                    "BEGIN\n" +
                                    "ALTER TABLE [MEGA_Picking] ADD [Validade] [date] NULL\n" +
                                    "END\n";


                            queryemp += "IF OBJECT_ID (N'DBEmpresa', N'U') IS NOT NULL  " +
                                    "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros,Name AS nome,Address AS morada," +
                                    "SUBSTRING(CAST(PostalCode AS CHAR(8)),1,8)+' - '+SUBSTRING(CAST(PostalCodeLocality AS CHAR(25))" +
                                    " ,1,25) AS codpostal," +
                                    "FiscalNumber AS contrib,Telephone AS telefone,Email AS email,Fax AS fax,'1' as empiva,'1' as empenciva " +
                                    "FROM DBEmpresa with (nolock) where CompanyID='1' " +
                                    "ELSE SELECT '0' as emplotes, '0' as empinteiros,AddressLine1 AS nome," +
                                    "AddressLine2 AS morada,PostalCode AS codpostal," +
                                    "'' AS contrib," +
                                    "'' AS telefone," +
                                    "'' AS email,'' AS fax,'1' as empiva,'1' as empenciva " +
                                    "FROM Warehouse with (nolock) where WarehouseID='1' ";

                        } else if (dbconnector.startsWith("phc")) {
                            //Procedures
                            queryemp = "DECLARE @sqlCommand as varchar(MAX);\n" +
                                    "SET @sqlCommand = 'CREATE PROCEDURE [dbo].[FAZBOTOTAIS] \n" +
                                    "                @bostamp char(25)\n" +
                                    "AS\n" +
                                    "BEGIN\n" +
                                    "\n" +
                                    "SET NOCOUNT ON;\n" +
                                    "\n" +
                                    "insert into bot (botstamp,bostamp,codigo,taxa,ebaseinc,baseinc,evalor,valor,ousrinis,ousrdata,ousrhora,usrinis,usrdata,usrhora,marcada)\n" +
                                    "select left(BO.BOSTAMP,22)+cast(t.codigo as varchar(3)) as botstamp,BO.BOSTAMP as bostamp,t.codigo,t.taxa,isnull((select sum(case when bi.ivaincl=1 then (bi.ettdeb/(1+bi.iva/100)) else bi.ettdeb end) from bi (nolock) where bi.bostamp=BO.BOSTAMP and bi.tabiva=t.codigo),0) as ebaseinc,isnull((select sum(case when bi.ivaincl=1 then (bi.ettdeb/(1+bi.iva/100)) else bi.ettdeb end) from bi (nolock) where bi.bostamp=BO.BOSTAMP and bi.tabiva=t.codigo),0)*200.482 as ebaseinc,round(isnull((select sum(case when bi.ivaincl=1 then (bi.ettdeb/(1+bi.iva/100)) else bi.ettdeb end) from bi (nolock) where bi.bostamp=BO.BOSTAMP and bi.tabiva=t.codigo),0)*(t.taxa/100.000000),2) as evalor,round(isnull((select sum(case when bi.ivaincl=1 then (bi.ettdeb/(1+bi.iva/100)) else bi.ettdeb end) from bi (nolock) where bi.bostamp=BO.BOSTAMP and bi.tabiva=t.codigo),0)*(t.taxa/100.000000),2)*200.482 as valor,BO.OUSRINIS,BO.OUSRDATA,BO.ousrhora,BO.OUSRINIS,BO.OUSRDATA,BO.ousrhora,0 from taxasiva as t (nolock) INNER JOIN BO (NOLOCK) ON BO.BOSTAMP=@bostamp WHERE ISNULL((SELECT COUNT(BOT.BOTSTAMP) FROM BOT (NOLOCK) WHERE BOT.BOSTAMP=BO.BOSTAMP),0)=0 order by codigo\n" +
                                    "\n" +
                                    "update bo set ETOTALDEB=ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),TOTALDEB=ISNULL((SELECT SUM(BI.TTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),EBO_2TVALL=ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),BO_2TVALL=ISNULL((SELECT SUM(BI.TTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),EBO_TOTP2=ISNULL((SELECT SUM(round(BI.EDEBITO*bi.qtt,2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),ECUSTO=ISNULL((SELECT SUM(round(BI.epcusto*bi.qtt,2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),CUSTO=ISNULL((SELECT SUM(round(BI.pcusto*bi.qtt,2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP),0),SQTT11=ISNULL((SELECT SUM(bi.qtt) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=1),0),ESDEB1=ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=1),0),SDEB1=ISNULL((SELECT SUM(BI.TTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=1),0),SQTT12=ISNULL((SELECT SUM(bi.qtt) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=2),0),ESDEB2=ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=2),0),SDEB2=ISNULL((SELECT SUM(BI.TTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and BI.STIPO=2),0),EBO_2TDES1=ISNULL((SELECT SUM(ROUND((BI.EDEBITO*bi.qtt)*(BI.DESCONTO/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND BI.DESCONTO<>0),0),BO_2TDESC1=ISNULL((SELECT SUM(ROUND((BI.DEBITO*bi.qtt)*(BI.DESCONTO/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND BI.DESCONTO<>0),0),EBO_2TDES2=ISNULL((SELECT SUM(ROUND((BI.EDEBITO*bi.qtt)*(BI.DESC2/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND BI.DESC2<>0),0),BO_2TDESC2=ISNULL((SELECT SUM(ROUND((BI.DEBITO*bi.qtt)*(BI.DESC2/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND BI.DESC2<>0),0),EDESCC=ISNULL((SELECT SUM(ROUND((BI.EDEBITO*bi.qtt)*(CASE WHEN BI.DESCONTO=0 THEN 1 ELSE (BI.DESCONTO/100) END)*(CASE WHEN BI.DESC2=0 THEN 1 ELSE (BI.DESC2/100) END),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP aND (BI.DESCONTO<>0 OR BI.DESC2<>0)),0),DESCC=ISNULL((SELECT SUM(ROUND((BI.DEBITO*bi.qtt)*(BI.DESCONTO/100)*(BI.DESC2/100),2)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP and (BI.DESCONTO<>0 OR BI.DESC2<>0)),0),EBO12_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=1),0),2),EBO12_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=1),0),2),EBO22_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=2),0),2),EBO22_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=2),0),2),EBO32_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=3),0),2),EBO32_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=3),0),2),EBO42_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=4),0),2),EBO42_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=4),0),2),EBO52_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=5),0),2),EBO52_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=5),0),2),EBO62_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=6),0),2),EBO62_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO.BOSTAMP AND bi.tabiva=6),0),2) WHERE BO.BOSTAMP=@bostamp\n" +
                                    "\n" +
                                    "update bo2 set etotalciva=isnull((select sum(bot.ebaseinc+bot.evalor) from bot (nolock) where bot.bostamp=bo2.bo2stamp),0),totalciva=isnull((select sum(bot.baseinc+bot.valor) from bot (nolock) where bot.bostamp=bo2.bo2stamp),0),EBO72_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=7),0),2),EBO72_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=7),0),2),EBO82_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=8),0),2),EBO82_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=8),0),2),EBO92_BINS=ROUND(ISNULL((SELECT SUM(BI.ETTDEB) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=9),0),2),EBO92_IVA=ROUND(ISNULL((SELECT SUM(BI.ETTDEB*(BI.IVA/100)) FROM BI (NOLOCK) WHERE BI.BOSTAMP=BO2.BO2STAMP AND bi.tabiva=9),0),2) WHERE BO2.BO2STAMP=@bostamp\n" +
                                    "\n" +
                                    "END'" + ";\n" +
                                    "IF NOT EXISTS ( SELECT 1 FROM Information_schema.Routines WHERE   Specific_schema = 'dbo' AND specific_name = 'FAZBOTOTAIS' AND Routine_Type = 'PROCEDURE' )\n" +
                                    "EXEC (@sqlCommand);\n";


                            queryemp += "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros, nomabrv AS nome,morada AS morada,codpost AS codpostal,ncont AS contrib,telefone AS telefone,email AS email,fax AS fax,'1' as empiva,'1' as empenciva FROM e1 with (nolock) where estab=0";
                        } else if (dbconnector.startsWith("eticadata")) {
                            //PROCEDURE
                            queryemp = "DECLARE @sqlCommand as varchar(MAX);\n" +
                                    "SET @sqlCommand = 'CREATE PROCEDURE [dbo].[CG_ATUALIZA_ENC] \n" +
                                    "@seccao varchar(6),\n" +
                                    "@tpdoc varchar(5),\n" +
                                    "@exercicio varchar(17),\n" +
                                    "@numero as int\n" +
                                    "AS\n" +
                                    "BEGIN\n" +
                                    "SET NOCOUNT ON;\n" +
                                    "update Mov_Encomenda_Lin set strCodArmazem=''" + loja + "'' where (strCodArmazem is null or strCodArmazem=''0'') and \n" +
                                    "(SELECT CASE WHEN bitNaoMovStk=0 THEN 1 ELSE 0 END FROM Tbl_Gce_Artigos  WITH (NOLOCK) WHERE Tbl_Gce_Artigos.strCodigo = Mov_Encomenda_Lin.strCodArtigo)=1 and \n" +
                                    "strCodSeccao=@seccao and strAbrevTpDoc=@tpdoc and strCodExercicio=@exercicio and intNumero>=@numero;\n" +
                                    "update Mov_Encomenda_Lin set strCodArtigo=(select art.strCodigo from Tbl_Gce_Artigos as art where art.strCodigo=strCodArtigo)\n" +
                                    ",CA_Campo09=(select CA_EMB from Tbl_Gce_Artigos where Tbl_Gce_Artigos.strCodigo=Mov_Encomenda_Lin.strCodArtigo) where \n" +
                                    "strCodSeccao=@seccao and strAbrevTpDoc=@tpdoc and strCodExercicio=@exercicio and intNumero>=@numero;\n" +
                                    "END\n" +
                                    "'" + ";\n" +
                                    "IF NOT EXISTS ( SELECT 1 FROM Information_schema.Routines WHERE   Specific_schema = 'dbo' AND specific_name = 'CG_ATUALIZA_ENC' AND Routine_Type = 'PROCEDURE' )\n" +
                                    "EXEC (@sqlCommand)\n";


                            //EMPRESA
                            queryemp += "IF (select count(strCampoAdicional) from Tbl_CamposAdicionais where strCampoAdicional='CA_EMB')=0\n" +
                                    " BEGIN\n" +
                                    " INSERT [dbo].[Tbl_CamposAdicionais] ([strTabela], [strCampoAdicional], [strDescricao], [intTipo], [intTamanho], [strLegenda], [intCasasDecimais], [intOrdem], [intNumLinhas]" +
                                    ", [intIntroducao], [intDadosLista], [strDadosLista], [bitNaoVisivel], [bitNaoEditavel], [dtmAbertura], [dtmAlteracao], [Id], [strListaValorVisivel], [strListaValorGravado], [strListaTamanhoColunas]" +
                                    ") " +
                                    "VALUES (N'Tbl_Gce_Artigos', N'CA_EMB', N'Qnt Embalagem', 1, 10, N'Qnt Embalagem', 0, " +
                                    " (select max(intOrdem)+1 from Tbl_CamposAdicionais), 1, 0, 0, NULL, 0, 0, CAST(N'2018-01-09 00:00:00' AS SmallDateTime), " +
                                    "CAST(N'2018-01-09 00:00:00' AS SmallDateTime), (select max(id)+1 from Tbl_CamposAdicionais), NULL, NULL, NULL);\n " +
                                    "ALTER TABLE Tbl_Gce_Artigos add CA_EMB nvarchar(20) DEFAULT ''; END " +
                                    "SELECT top 1 " +
                                    " '' as serieenc," +
                                    "'0' as emplotes, " +
                                    "'0' as empinteiros," +
                                    "(select CASE WHEN strValor is null THEN 'Empresa' ELSE strValor END " +
                                    "from Tbl_Configuracao_Empresa with (nolock) where intCodigo=0 and strCodExercicio='-1' " +
                                    "and strLogin='-1') as nome," +
                                    "(select strValor from Tbl_Configuracao_Empresa with (nolock) where " +
                                    "intCodigo=2 and strCodExercicio='-1' and strLogin='-1') as morada," +
                                    "(select strValor from Tbl_Configuracao_Empresa with (nolock) where" +
                                    " intCodigo=5 and strCodExercicio='-1' and strLogin='-1') as codpostal," +
                                    "(select strValor from Tbl_Configuracao_Empresa with (nolock) where " +
                                    "intCodigo=8 and strCodExercicio='-1' and strLogin='-1') as email," +
                                    "(select strValor from Tbl_Configuracao_Empresa with (nolock) where " +
                                    "intCodigo=11 and strCodExercicio='-1' and strLogin='-1') as contrib," +
                                    "'' as telefone, " +
                                    "'' as fax, " +
                                    "'1' as empiva ," +
                                    "'1' as empenciva " +
                                    "from Tbl_Configuracao_Empresa with (nolock);";


                        } else if (dbconnector.startsWith("primavera")) {
                            queryemp = "";
                            queryemp += "" +
                                    "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros,IDNome AS nome,IDMorada AS morada,IDCodPostal+' '+IDCodPostalLocal AS codpostal,IFNIF AS contrib,IDTelefone AS telefone,IDEmail AS email,IDFax AS fax,'0' as empiva,'0' as empenciva" +
                                    " FROM PRIEMPRE.dbo.Empresas with (nolock) where Codigo=substring('" + dbdatabase.trim() + "' ,4,len('" + dbdatabase.trim() + "')) ";


                        } else if (dbconnector.startsWith("wintouch")) {
                            queryemp = "";
                            queryemp += "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros," +
                                    "Descricao AS nome,Morada1 AS morada,CodPostal+' '" +
                                    "+Localidade AS codpostal,NIF AS contrib," +
                                    "Telefone1 AS telefone,Email AS email,Fax AS fax," +
                                    "'0' as empiva,'0' as empenciva" +
                                    " FROM wadmin.dbo.wmngempresas with (nolock) where Codigo='" + dbdatabase.trim() + "' ";

                        } else if (dbconnector.startsWith("zonsoft")) {
                            queryemp = "";
                            queryemp += "SELECT '' as serieenc,'0' as emplotes, '0' as empinteiros," +
                                    "'' AS nome,'' AS morada,'" +
                                    "" + "' AS codpostal,'" +
                                    "" + "' AS contrib," +
                                    "'' AS telefone,'' AS email,'' AS fax," +
                                    "'0' as empiva,'0' as empenciva" +
                                    "  ";

                        }

                        Log.e("Query EMP", queryemp);
                        psemp = null;
                        psemp = con.prepareStatement(queryemp);
                        rsemp = null;
                        rsemp = psemp.executeQuery();

                        String pass2 = "";
                        // values bound to the ? placeholders of queryutl, in order
                        List<String> utlParams = new ArrayList<>();
                        if (password.toString().trim().length() > 0) {
                            try {
                                palavra = MD5(password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //DADOS DO UTILIZADOR
                        if (dbconnector.startsWith("3bc.pt") || dbconnector.startsWith("3bcmysql")) {
                            queryutl = "SELECT CASE WHEN clir=1 THEN '1' ELSE '0' END as fazrec,CASE WHEN ven_dad=3 THEN '1' ELSE '0' END as verccc,CASE WHEN ven_pda=3 THEN '1' ELSE '0' END as vercli,MAG as password, CODIGO as codigo,RTRIM(NOME) AS utilizador,CASE WHEN MENUS LIKE '%|15|%' THEN 1 ELSE 0 END as vendas,CASE WHEN MENUS LIKE '%|16|%' THEN 1 ELSE 0 END as compras,CASE WHEN MENUS LIKE '%|3|%' THEN 1 ELSE 0 END as dashboard,ARTANU as altprc,ARTCST as vercst FROM utl,ven  WHERE nome = ? and ven_cod = ? order by CODIGO limit 1  ";
                            utlParams.add(utilizador);
                            utlParams.add(dbvendedor);

                        } else if (dbconnector.startsWith("3bcsql")) {
                            utlParams.add(dbvendedor);
                            utlParams.add(utilizador);
                            // these devices log in without the password check
                            if (meuimei.equals("abf96f5a6509b298") || meuimei.equals("b8234f4af1090bbb")) {
                                pass2 = "";
                            } else if (!Modulos.startsWith("000000000000000") && Modulos.substring(2, 3).equals("1" + "")) {
                                pass2 = "and MAG = ? ";
                                utlParams.add(palavra);
                            } else {
                                pass2 = "and MAG = ? ";
                                utlParams.add(palavra);
                            }

                            queryutl = "SELECT TOP 1 ISNULL(CASE WHEN clir=1 THEN '1' ELSE '0' END,'0') as fazrec,ISNULL(CASE WHEN ven_dad=3 THEN '1' ELSE '0' END,'0') as verccc,ISNULL(CASE WHEN ven_pda=3 THEN '1' ELSE '0' END,'0') as vercli, MAG as password, CODIGO as codigo,RTRIM(NOME) AS utilizador,CASE WHEN MENUS LIKE '%|15|%' THEN 1 ELSE 0 END as vendas,CASE WHEN MENUS LIKE '%|16|%' THEN 1 ELSE 0 END as compras,CASE WHEN MENUS LIKE '%|3|%' THEN 1 ELSE 0 END as dashboard,CASE WHEN ARTANU=1 or ARTCRI=1 or substring(utl_mag,3,1)=1 THEN 1 ELSE 0 END as altprc,ARTCST as vercst,CASE WHEN ARTALT=1 or substring(utl_mag,4,1)=1 THEN 1 ELSE 0 END as altdsc,rtrim(documentos) as docsok FROM conf.dbo.utl left join ven on ven_cod= ?  WHERE nome = ? " + pass2 + "";


                        } else if (dbconnector.startsWith("sage")) {
                            queryutl = "SELECT '0' as fazrec,CASE WHEN IdentityCard LIKE '%6%' or len(IdentityCard)=0  THEN 1 ELSE 0 END as verccc,CASE WHEN IdentityCard LIKE '%7%' or len(IdentityCard)=0  THEN 1 ELSE 0 END as vercli,'' as password,SalesmanID AS codigo,SalesmanName AS utilizador,CASE WHEN IdentityCard LIKE '%1%' or len(IdentityCard)=0  THEN 1 ELSE 0 END as vendas,CASE WHEN IdentityCard LIKE '%2%' or len(IdentityCard)=0 THEN 1 ELSE 0 END as compras,CASE WHEN IdentityCard LIKE '%3%' or len(IdentityCard)=0 THEN 1 ELSE 0 END as dashboard,CASE WHEN IdentityCard LIKE '%4%' or len(IdentityCard)=0 THEN 1 ELSE 0 END as altprc,CASE WHEN IdentityCard LIKE '%5%' or len(IdentityCard)=0 THEN 1 ELSE 0 END as vercst FROM Salesman WHERE SalesmanName = ? ";
                            utlParams.add(utilizador);

                        } else if (dbconnector.startsWith("phc")) {
                            // the values end up in a literal inside the dynamic SQL, so quotes are doubled twice
                            queryutl = "DECLARE @sqlCommand as varchar(MAX);DECLARE @pass2 as varchar(100); SET @pass2='';DECLARE @pass1 as varchar(100); SET @pass1=''''' as password,';\n" +
                                    "IF EXISTS(SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'US' AND COLUMN_NAME = 'u_pass') \nBEGIN \n SET @pass2='and u_pass=TRY_CAST(''" + password.replace("'", "''''") + "'' as numeric(10)) and u_pass!=0';  SET @pass1='u_pass as password,';\nEND \n" +
                                    "SET @sqlCommand = 'SELECT ''0'' as fazrec,CASE WHEN smsemail LIKE ''%6%'' or len(smsemail)=0  THEN 1 ELSE 0 END as verccc,CASE WHEN smsemail LIKE ''%7%'' or len(smsemail)=0  THEN 1 ELSE 0 END as vercli,'+@pass1+' userno AS codigo,usercode AS utilizador\n" +
                                    ",CASE WHEN smsemail LIKE ''%1%'' or len(smsemail)=0  THEN 1 ELSE 0 END as vendas,CASE WHEN smsemail LIKE ''%2%'' or len(smsemail)=0  THEN 1 ELSE 0 END as compras\n" +
                                    ",CASE WHEN smsemail LIKE ''%3%'' or len(smsemail)=0  THEN 1 ELSE 0 END as dashboard,CASE WHEN smsemail LIKE ''%4%'' or len(smsemail)=0  THEN 1 ELSE 0 END as altprc\n" +
                                    ",CASE WHEN smsemail LIKE ''%5%'' or len(smsemail)=0  THEN 1 ELSE 0 END as vercst FROM us WHERE inactivo=0 and usercode = ''" + String.valueOf(utilizador).replace("'", "''''") + "'' '+ @pass2 \n" +
                                    "EXEC (@sqlCommand)\n";


                        } else if (dbconnector.startsWith("eticadata")) {
                            utlParams.add(utilizador);
                            if (meuimei.equals("abf96f5a6509b298")) {
                                pass2 = "";
                            } else {
                                pass2 = "and (CA_PassPda = ? or CA_PassPda is null) ";
                                utlParams.add(password);
                            }

                            queryutl = "SELECT " +
                                    "'0' as fazrec," +
                                    "CASE WHEN CA_VerCCC is null THEN 0 ELSE CA_VerCCC END as verccc," +
                                    "CASE WHEN CA_VerCli is null THEN 0 ELSE CA_VerCli END as vercli," +
                                    " CASE WHEN CA_PassPda is null THEN '' ELSE CA_PassPda END as password," +
                                    "intCodigo AS codigo,CASE WHEN CA_LoginPda is null THEN '' ELSE CA_LoginPda END " +
                                    "AS utilizador,CASE WHEN CA_VendasPda is null THEN 0 ELSE CA_VendasPda END " +
                                    "as vendas,CASE WHEN CA_ComprasPda is null THEN 0 ELSE CA_ComprasPda END" +
                                    " as compras,CASE WHEN CA_Dashboard is null THEN 0 ELSE CA_Dashboard END" +
                                    " as dashboard,CASE WHEN CA_AltPrc is null THEN 0 ELSE CA_AltPrc END " +
                                    "as altprc,CASE WHEN CA_VerCst is null THEN 0 ELSE CA_VerCst END" +
                                    " as vercst FROM Tbl_Gce_Vendedores  WHERE CA_LoginPda = ? " + pass2 + "";

                        } else if (dbconnector.startsWith("primavera")) {
                            queryutl = "Update Vendedores set notas='' where notas is null; SELECT '0' as fazrec," +
                                    "CASE WHEN Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END" +
                                    " as verccc,CASE WHEN Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END " +
                                    "as vercli,'' as password,Vendedor AS codigo,Nome AS utilizador,CASE WHEN Notas LIKE '%1%'" +
                                    " or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as vendas,CASE WHEN" +
                                    " Notas LIKE '%2%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as compras,CASE WHEN" +
                                    " Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as dashboard,CASE WHEN" +
                                    " Notas LIKE '%4%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as altprc,CASE WHEN" +
                                    " Notas LIKE '%5%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as vercst FROM Vendedores " +
                                    " WHERE Nome = ? and Vendedor = ? and DisponivelEmPMS=1";
                            utlParams.add(utilizador);
                            utlParams.add(dbvendedor);


                        } else if (dbconnector.startsWith("wintouch")) {
                            queryutl = "SELECT '0' as fazrec," +
                                    "CASE WHEN Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END" +
                                    " as verccc,CASE WHEN Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END " +
                                    "as vercli,'' as password,codigo AS codigo,nome AS utilizador,CASE WHEN Notas LIKE '%1%'" +
                                    " or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as vendas,CASE WHEN" +
                                    " Notas LIKE '%2%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as compras,CASE WHEN" +
                                    " Notas LIKE '%3%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as dashboard,CASE WHEN" +
                                    " Notas LIKE '%4%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as altprc,CASE WHEN" +
                                    " Notas LIKE '%5%' or len(CAST(Notas as varchar(20)))=0  THEN 1 ELSE 0 END as vercst FROM wgcVendedores " +
                                    " WHERE Nome = ? and codigo = ?";
                            utlParams.add(utilizador);
                            utlParams.add(dbvendedor);

                        } else if (dbconnector.startsWith("zonsoft")) {
                            queryutl = "SELECT '0' as fazrec," +
                                    "1 as verccc,1 as vercli,'' as password,codigo AS codigo,nome AS utilizador,1 as vendas,0 as compras,0 as dashboard,1 as altprc,1 as vercst FROM Utilizadores " +
                                    " WHERE Nome = ? and codigo = ?";
                            utlParams.add(utilizador);
                            utlParams.add(dbvendedor);

                        }


                        psutl = null;
                        psutl = con.prepareStatement(queryutl);
                        for (int i = 0; i < utlParams.size(); i++) {
                            psutl.setString(i + 1, utlParams.get(i));
                        }
                        rsutl = null;
                        rsutl = psutl.executeQuery();

                    }
                    dbconnector.startsWith("3bcsql");

                } catch (Exception ex) {
                    ex.printStackTrace();
                    z = "Não consegui connectar ao Servidor.";
                    Log.e("Erro", "Não consegui connectar ao Servidor.");
                }
            } else {
                z = "Equipamento sem internet";
                Log.e("Erro", "Equipamento sem internet");
            }

            return z;
        }

    }
}
