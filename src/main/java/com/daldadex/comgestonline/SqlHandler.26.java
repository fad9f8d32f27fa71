package com.daldadex.comgestonline;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class SqlHandler
{
    public String z;
    PreparedStatement ps;
    ResultSet rs;
    SqlConnectionClass connectionClass;
    int size = 0;


    /**
     * Obter a lista de produção conforme o conector da base de dados.
     *
     * @param fseller  prefixo "B2" escolhe a consulta alternativa (phc / primavera)
     * @param prodcod  texto de pesquisa; vazio pesquisa tudo
     * @param estado   prefixo "PEN" escolhe as consultas de pendentes
     * @param contains tipo de documento; "Todos" pesquisa tudo
     * @return lista de registos; um registo "SEM DADOS" quando não há resultados
     */
    public ArrayList<HashMap<String, String>> getAllProducao(String fseller, String prodcod, String estado,
                                                             String contains) {
        connectionClass = new SqlConnectionClass();
        Connection con = connectionClass.CONN();
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        if (con == null) {
            try {
                z = "Erro ao ligar ao SQL server";
            } catch (Exception ex) {
                z = "Não foram devolvidos resultados";
            }
        } else {
            try {
                if (prodcod.length() == 0) {
                    prodcod = "%";
                }
                // escapar o texto de pesquisa antes de o juntar à consulta
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    prodcod = prodcod.replace("\\", "\\\\");
                }
                prodcod = prodcod.replace("'", "''");
                String doc = contains;
                if (doc.startsWith("Todos")) {
                    doc = "%";
                }
                String docIn = sqlInList(doc);
                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                    doc = doc.replace("\\", "\\\\");
                }
                doc = doc.replace("'", "''");
                if (estado.startsWith("PEN")) {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // pesquisa documentos de encomendas de venda
                        SqlConnectionClass.sqlquery = "SELECT 0 as idop,DAD_CHV as PID,'' as mrg,DAD_CHV,DAD_ENT,DAD_DAT," +
                                "ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '%' and" +
                                " (CLI_NOM LIKE '%"+prodcod+"%' or CLI_NCO LIKE '%"+prodcod+"%' or CLI_COD LIKE '"+prodcod+
                                "') AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V'" +
                                " AND TDC_DAD='ENC' AND DAD_TDC like '"+doc+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // pesquisa encomendas de venda com linhas por satisfazer
                        SqlConnectionClass.sqlquery = "SELECT 0 as idop,DAD_CHV as PID,DAD_ETG,DAD_PRO,DAD_CHV,DAD_ENT," +
                                "DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM cli,tdc,enc where CLI_VEN LIKE '%'" +
                                " and (CLI_NOM LIKE '%" + prodcod + "%' or CLI_NCO LIKE '%" + prodcod + "%' or " +
                                "CLI_COD LIKE '" + prodcod + "') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD" +
                                " AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND Substring(DAD_TDC,1,6) like '" +
                                doc + "' and dad_chv in " +
                                "(select top 1 lin_dad from  lie where  lin_dad=dad_chv and lin_qnt>lin_sat+lin_nsat and lin_qnt<>0) " +
                                "ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        if (fseller.startsWith("B2")) {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,bo.bostamp as pid,rtrim(bi.design) as artigo," +
                                    "CAST(bi.qtt-bi.qtt2 as decimal(5,2)) as quantidade," +
                                    "CAST(bo.boano as varchar(4))+' # '+rtrim(ltrim(bo.ndos))+'-'+rtrim(bo.nmdos)" +
                                    "+' - '+SUBSTRING(CAST(bo.obrano AS CHAR(10)),1,10) as documento," +
                                    "fase as datainicial,CONVERT(VARCHAR(10),datai,112) as datafinal," +
                                    "rtrim(bo.nome) as cliente,CAST( ROUND(bo.etotaldeb,2) AS DECIMAL(15,2)) as total " +
                                    "from bo inner join bi on bo.bostamp=bi.bostamp " +
                                    "inner join u_histstatus on bo.bostamp=u_histstatus.bostamp and dataf='1900-01-01' " +
                                    "where bo.fechada=0 and bi.ref<>'' and " +
                                    "bo.ndos in (" + docIn + ") and " +
                                    "bo.fechada=0 and (bo.bostamp  like '" + prodcod + "' or bi.design like '%" + prodcod + "%') " +
                                    "order by bo.dataobra desc, bo.obrano desc ,bi.lordem asc " + "";
                        } else {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,bo.bostamp as pid,rtrim(bi.design) as artigo," +
                                    "CAST(bi.qtt-bi.qtt2 as decimal(5,2)) as quantidade," +
                                    "CAST(bo.boano as varchar(4))+' # '+rtrim(ltrim(bo.ndos))+'-'+rtrim(bo.nmdos)" +
                                    "+' - '+SUBSTRING(CAST(bo.obrano AS CHAR(10)),1,10) as documento," +
                                    "CONVERT(VARCHAR(10),bo.dataobra,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),bo.datafinal,112) as datafinal," +
                                    "rtrim(bo.nome) as cliente," +
                                    "CAST( ROUND(bo.etotaldeb,2) AS DECIMAL(15,2)) as total " +
                                    "from bo inner join bi on bo.bostamp=bi.bostamp " +
                                    "where bo.ndos in (" + docIn + ") and bo.fechada=0 and bi.ref<>'' and " +
                                    "(bo.bostamp  like '" + prodcod + "' or bi.design like '%" + prodcod + "%') " +
                                    "order by bo.dataobra desc, bo.obrano desc ,bi.lordem asc " + "";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        //Esta pesquisa devolve as ENCOMENDAS do CLIENTE com quantidades pendentes
                        SqlConnectionClass.sqlquery = "" +
                                "SELECT 0 as idop,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '" +
                                "+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID," +
                                " CONVERT(VARCHAR(10),dtmDataentregacab,105) as DAD_PRO," +
                                "SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '"+
                                "+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) "+
                                "AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,"+
                                "CAST(ROUND(fltTotal,2) AS DECIMAL(10,2)) AS DAD_TOT,strECVDNome as CLI_NOM "+
                                "FROM Mov_Encomenda_Cab where "+
                                "(select sum(fltquantidadepend) from Mov_encomenda_Lin where Mov_Encomenda_Lin.strCodSeccao=Mov_Encomenda_Cab.strCodSeccao "+
                                "and Mov_Encomenda_Lin.strAbrevTpDoc=Mov_Encomenda_cab.strAbrevTpDoc "+
                                "and Mov_Encomenda_Lin.strCodExercicio=Mov_Encomenda_Cab.strCodExercicio "+
                                "and Mov_Encomenda_Lin.intNumero=Mov_Encomenda_Cab.intNumero)>0 "+
                                "and intCodVendedor LIKE '%' and (strECVDNome LIKE '%" + prodcod + "%' or " +
                                "intCodEntidade LIKE '" + prodcod + "' or strECVDNumContrib LIKE '" + prodcod + "') " +
                                "and bitAnulado=0 and bitquotation>=0 AND SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) "+
                                "like '" + doc + "' ORDER BY DtmData DESC,strNumero DESC";
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        if (fseller.startsWith("B2")) {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,REPLACE(OrdemFabrico,'.','') as pid,RTRIM(OFC.Artigo) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_OrdemFabrico as OFC with (nolock) " +
                                    "inner join GPR_OrdemFabricoArtigos as OFA with (nolock) on OFA.IDOrdemFabrico=OFC.IDOrdemFabrico " +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' " +
                                    " \n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%')" +
                                    "AND (select count(*) from GPR_DiarioTrabalho as DT with (nolock) where OFA.[IDOrdemFabrico]=DT.[IDOrdemFabrico]  and DataFim is null)!=0 "+
                                    "order by OrdemFabrico asc,IDOrdemFabricoArtigo asc";
                            // a consulta seguinte substitui a anterior
                            SqlConnectionClass.sqlquery = "" +
                                    "select DT.IDOperador as idop,REPLACE(OrdemFabrico,'.','') as pid,RTRIM(OFC.Artigo) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_DiarioTrabalho as DT with (nolock) \n" +
                                    "inner join GPR_OrdemFabricoArtigos as OFA  with (nolock) on OFA.[IDOrdemFabrico]=DT.[IDOrdemFabrico]  \n" +
                                    "inner join GPR_OrdemFabrico as OFC with (nolock) on OFA.IDOrdemFabrico=OFC.IDOrdemFabrico\n" +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT'  \n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%') " +
                                    "AND DataFim is null";
                        } else {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,REPLACE(OrdemFabrico,'.','') as pid,RTRIM(OFC.Artigo) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_OrdemFabrico as OFC with (nolock) " +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' " +
                                    "\n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%') " +
                                    "order by OrdemFabrico asc";
                        }
                    }
                } else {
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        // pesquisa todos os documentos de encomendas
                        SqlConnectionClass.sqlquery = "SELECT 0 as idop,DAD_CHV as PID,'' as DA_PRO,DAD_CHV,DAD_ENT,DAD_DAT,"+
                                "ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM dad,cli,tdc where CLI_VEN LIKE '%' and "+
                                "(CLI_COD LIKE '"+prodcod+"' or CLI_NCO LIKE '%"+prodcod+"%' or CLI_COD LIKE '"+prodcod+"') "+
                                "AND DAD_ENT=CLI_COD AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_STK<>'R' AND DAD_MOV='V' "+
                                "AND TDC_DAD='ENC' AND DAD_TDC like '"+doc+"' ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        // pesquisa todos os documentos de encomendas
                        SqlConnectionClass.sqlquery = "SELECT 0 as idop,DAD_CHV as PID,DAD_ETG,DAD_PRO,DAD_CHV,DAD_ENT,"+
                                "DAD_DAT,ROUND(DAD_TOT,2) AS DAD_TOT,CLI_NOM FROM cli,tdc,enc where CLI_VEN "+
                                "LIKE '%' and (CLI_NOM LIKE '%"+prodcod+"%' or CLI_NCO LIKE '%"+prodcod+"%' or "+
                                "CLI_COD LIKE '"+prodcod+"') AND DAD_ENT=CLI_COD AND SUBSTRING(DAD_TDC,1,2)=TDC_COD "+
                                "AND TDC_STK<>'R' AND DAD_MOV='V' AND TDC_DAD='ENC' AND DAD_TDC like '"+doc+"' "+
                                "ORDER BY DAD_DAT DESC,DAD_TDC,DAD_NUM DESC";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        SqlConnectionClass.sqlquery = "";
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        if (fseller.startsWith("B2")) {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,bo.bostamp as pid,rtrim(bi.design) as artigo," +
                                    "CAST(bi.qtt-bi.qtt2 as decimal(5,2)) as quantidade," +
                                    "CAST(bo.boano as varchar(4))+' # '+rtrim(ltrim(bo.ndos))+'-'+rtrim(bo.nmdos)" +
                                    "+' - '+SUBSTRING(CAST(bo.obrano AS CHAR(10)),1,10) as documento," +
                                    "fase as datainicial,CONVERT(VARCHAR(10),datai,112) as datafinal," +
                                    "rtrim(bo.nome) as cliente,CAST( ROUND(bo.etotaldeb,2) " +
                                    "AS DECIMAL(15,2)) as total from bo inner join bi on bo.bostamp=bi.bostamp " +
                                    "inner join u_histstatus on bo.bostamp=u_histstatus.bostamp and dataf='1900-01-01' " +
                                    "where bo.ndos in (" + docIn + ") and bo.fechada=0 and bi.ref<>'' " +
                                    "and (bo.bostamp  like '" + prodcod + "' or bi.design like '%" + prodcod + "%') " +
                                    "order by bo.dataobra desc, bo.obrano desc ,bi.lordem asc " + "";
                        } else {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,bo.bostamp as pid,rtrim(bi.design) as artigo," +
                                    "CAST(bi.qtt-bi.qtt2 as decimal(5,2)) as quantidade," +
                                    "CAST(bo.boano as varchar(4))+' # '+rtrim(ltrim(bo.ndos))+'-'+rtrim(bo.nmdos)" +
                                    "+' - '+SUBSTRING(CAST(bo.obrano AS CHAR(10)),1,10) as documento," +
                                    "CONVERT(VARCHAR(10),bo.dataobra,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),bo.datafinal,112) as datafinal," +
                                    "rtrim(bo.nome) as cliente," +
                                    "CAST( ROUND(bo.etotaldeb,2) AS DECIMAL(15,2)) as total " +
                                    "from bo inner join bi on bo.bostamp=bi.bostamp " +
                                    "where bo.ndos in (" + docIn + ") and bo.fechada=0 and bi.ref<>'' " +
                                    "and (bo.bostamp  like '" + prodcod + "' or bi.design like '%" + prodcod + "%') " +
                                    "order by bo.dataobra desc, bo.obrano desc ,bi.lordem asc " + "";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        //Esta pesquisa devolve todas as ENCOMENDAS DE CLIENTE do tipo de documento escolhido
                        SqlConnectionClass.sqlquery = "" +
                                "SELECT 0 as idop,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '"+
                                "+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) as PID," +
                                " CONVERT(VARCHAR(10),dtmDataentregacab,105) as DAD_PRO,SUBSTRING(CAST(strCodExercicio AS CHAR(7)),1,7)+' / '"+
                                "+SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) +' - '+SUBSTRING(CAST(intNumero AS CHAR(7)),1,7) "+
                                "AS  DAD_CHV,intCodEntidade AS DAD_ENT,CONVERT(VARCHAR(10),dtmData,105) AS DAD_DAT,"+
                                "CAST(ROUND(fltTotal,2) AS DECIMAL(10,2)) AS DAD_TOT,strECVDNome as CLI_NOM "+
                                "FROM Mov_Encomenda_Cab where intCodVendedor like '%' and (strECVDNome LIKE '%" + prodcod + "%' or " +
                                "intCodEntidade LIKE '" + prodcod + "' or strECVDNumContrib LIKE '" + prodcod + "') " +
                                "and bitAnulado=0 and bitquotation>=0 AND SUBSTRING(CAST(strAbrevTpDoc AS CHAR(7)) ,1,7) "+
                                "like '" + doc + "' ORDER BY DtmData DESC,strNumero DESC";
                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        if (fseller.startsWith("B2")) {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,REPLACE(OrdemFabrico,'.','') as pid,rtrim(AI.Descricao) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_OrdemFabrico as OFC with (nolock) \tinner join GPR_OrdemFabricoArtigos as OFA with (nolock) on OFA.IDOrdemFabrico=OFC.IDOrdemFabrico " +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' " +
                                    " \n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%')" +
                                    "AND (select count(*) from GPR_DiarioTrabalho as DT with (nolock) where OFA.[IDOrdemFabrico]=DT.[IDOrdemFabrico]  and DataFim is null)!=0 "+
                                    "order by OrdemFabrico desc";
                            // a consulta seguinte substitui a anterior
                            SqlConnectionClass.sqlquery = "" +
                                    "select DT.IDOperador as idop,REPLACE(OrdemFabrico,'.','') as pid,RTRIM(OFC.Artigo) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_DiarioTrabalho as DT with (nolock) \n" +
                                    "inner join GPR_OrdemFabricoArtigos as OFA  with (nolock) on OFA.[IDOrdemFabrico]=DT.[IDOrdemFabrico]  \n" +
                                    "inner join GPR_OrdemFabrico as OFC with (nolock) on OFA.IDOrdemFabrico=OFC.IDOrdemFabrico\n" +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT'  \n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%') " +
                                    "AND DataFim is null";
                        } else {
                            SqlConnectionClass.sqlquery = "" +
                                    "select 0 as idop,REPLACE(OrdemFabrico,'.','') as pid,rtrim(AI.Descricao) as artigo,CAST(QtOrdemFabrico-OFC.QtFabricada as float) as quantidade," +
                                    "REPLACE(OrdemFabrico,'.','') as documento,CONVERT(VARCHAR(10),DataIniPrevista,112) as datainicial," +
                                    "CONVERT(VARCHAR(10),DataFimPrevista,112) as datafinal," +
                                    "'Cliente' as cliente," +
                                    "'0' as total \n" +
                                    "from GPR_OrdemFabrico as OFC with (nolock) " +
                                    "inner join ArtigoIdioma as AI with (nolock) on OFC.Artigo=AI.Artigo and AI.Idioma='PT' " +
                                    "\n" +
                                    "where estado!=5 and (OrdemFabrico  like '" + prodcod + "' or AI.Descricao like '%" + prodcod + "%') " +
                                    "order by OrdemFabrico desc";
                        }
                    }
                }
                Log.e("Query",SqlConnectionClass.sqlquery);
                ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                rs = ps.executeQuery();
                size = 0;
                if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
                 if (rs.next()){
                     size = 1;
                     rs.previous();
                 }
                }else {
                    size = rs.getFetchSize();
                }
                Log.e("Registos devolvidos:", String.valueOf(size));
                if (size == 0) {
                    //devolve registo vazio "SEM DADOS"
                    HashMap<String, String> datanum = new HashMap<String, String>();
                    datanum.put("id", "");
                    datanum.put("artigo", "");
                    datanum.put("documento","SEM DADOS");
                    datanum.put("datainicial", "");
                    datanum.put("datafinal", "");
                    datanum.put("quantidade","");
                    datanum.put("idop", "");
                    mylist.add(datanum);

                } else {
                    while (rs.next()) {
                        // Prencher o array
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("id", rs.getString("pid"));
                        data.put("artigo", rs.getString("artigo"));
                        data.put("documento",rs.getString("documento"));
                        data.put("datainicial", (rs.getString("datainicial")));
                        data.put("datafinal", (rs.getString("datafinal")));
                        data.put("quantidade", (rs.getString("quantidade")));
                        data.put("idop", (rs.getString("idop")));
                        mylist.add(data);
                    }
                }
                rs.close();
                ps.close();
                con.close();
                z = "Dados Atualizados";

            } catch (Exception ex) {
                z = "Não foram devolvidos resultados";
            }
        }
        return mylist;
    }

    private static String sqlInList(String value) {
        StringBuilder sb = new StringBuilder();
        for (String item : value.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(item.replace("'", "").trim()).append('\'');
        }
        return sb.toString();
    }

}
