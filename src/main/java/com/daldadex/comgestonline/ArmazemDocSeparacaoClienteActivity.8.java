package com.daldadex.comgestonline;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {

    PreparedStatement ps, getdbf;
    ResultSet rs;
    Statement s;
    Connection con;
    SqlConnectionClass connectionClass;
    int descarga = 0;
    String z = "";
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    EditText inputDoc;

    String myquery;
    Cursor cursor=null;
    String clicod="",lojcod="",lojdestcod="";
    String tipodoc = "",cab,lin,fim;
    int idbf = 0,numero=0,numeroant=0;
    int linha = 0;
    String seldbf;
    String rescli = "0";
    String resfor = "0";
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    String sepdocdest="";
    String separmori = "";
    String separmdest = "";

    private ProgressDialog pDialog;

    //Envio de Documento
    private class EnviaDocumentoPHC extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            ps = null;
            rs = null;
            String NumDoc = "0";
            String stamp = "";
            String stampi2 = "";
            String refoant = "";

            numero=0;
            numeroant=0 ;

            linha = 0;
            lin = "";
            cab = "";
            myquery = "";

            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            SimpleDateFormat dataf = new SimpleDateFormat("yyyy-MM-dd");
            String dataatual = dataf.format(new Date());
            dataf.format(new Date());
            dataf = new SimpleDateFormat("HH:mm:ss" );
            dataf.format(new Date());

            z = "Criando Documento";
            publishProgress(z);
            Log.e("Log", z);
            try {
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                z = "Erro..";
            }
            if (con != null)
            {
                try {
                    con.setAutoCommit(false);

                    s = null;
                    s = con.createStatement();

                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

            lojcod = separmori;
            lojdestcod = separmdest;
            tipodoc = sepdocdest;

            Log.e("1Doc",tipodoc);
            Log.e("1Loj",lojcod);
            Log.e("1LojDest",lojdestcod);
            Log.e("1Clicod",clicod);


            if (cursor.moveToFirst()) {

                do {

                    linha++;

                    String qtt = cursor.getString(7).trim();
                    cursor.getString(25).trim();
                    String bii = cursor.getString(27).trim();
                    String boo = cursor.getString(28).trim();
                    String qttext = cursor.getString(17).trim();
                    String refo = cursor.getString(6).trim();

                    String linhaexec = String.valueOf(linha);

                    try {

                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        }

                        z ="Integrando Documento "+inputDoc.getText().toString()+" na posicao:"+linha;

                        publishProgress(z);

                        Log.e("Log", "Vou conetar.");


                        if (linha == 1) {
                            try {
                                seldbf = "SELECT COALESCE(max(obrano),0)+1 as conta from bo  where ndos='" + tipodoc + "' and boano='"+LoginActivity.dbserie+"'";
                                Log.e("Getnum ", seldbf);
                                getdbf = con.prepareStatement(seldbf);
                                rs = null;
                                rs = getdbf.executeQuery();
                                while (rs.next()) {
                                    idbf = 0;
                                    idbf = Integer.parseInt(rs.getString("conta"));
                                }

                            } catch (SQLException ex) {
                                Log.e("Log", "Erro ao verificar a numeração");
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao verificar a numeração - " + ex.getMessage());
                                ex.printStackTrace();

                            }
                            String idt = String.valueOf(idbf);
                            NumDoc = idt;

                            if (!LoginActivity.dbconnector.startsWith("phc") || idbf <= 0) {
                                z = "Erro ao verificar numerador";
                                Log.e("Log", z);
                                return z;
                            }

                            Log.e("Time", String.valueOf(System.currentTimeMillis())+" : "+String.valueOf(linha));
                            stamp = ("CG-O" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%4s", "" + NumDoc) + "," + String.format("%4s", "" + NumDoc)).replace(" ", "0");
                            Log.e("stampbo", stamp);

                            String stampt1 = ("CG-T" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%5s", "" + NumDoc) + ",001").replace(" ", "0");
                            Log.e("stampbot1", stampt1);

                            String stampt2 = ("CG-T" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%5s", "" + NumDoc) + ",002").replace(" ", "0");
                            Log.e("stampbot2", stampt2);

                            String stampt3 = ("CG-T" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%5s", "" + NumDoc) + ",003").replace(" ", "0");
                            Log.e("stampbot3", stampt3);

                            String stampt4 = ("CG-T" + dataatual.replace("-", "") + String.format("%4s", "" + tipodoc) + String.format("%5s", "" + NumDoc) + ",004").replace(" ", "0");
                            Log.e("stampbot4", stampt4);

                            // Cabeçalho do documento (só na primeira linha)
                            cab = "DECLARE @id INT ; SELECT @id = COALESCE(max(obrano),0)+1 from bo  where ndos='" + tipodoc + "' and boano='"+LoginActivity.dbserie+"' ;"
                                    + "INSERT INTO bo2 (bo2stamp,pscm,zncm,excm,ptcm,encm,ntcm,pscmdesc,znregiao,excmdesc,ptcmdesc,encmdesc,ncin,ncout,usaintra,ttieca,adjbostamp,orcamento,autotipo,pdtipo,ttecoval,autobostamp,bo71_bins,bo71_iva,ebo71_bins,ebo71_iva,bo81_bins,bo81_iva,ebo81_bins,ebo81_iva,bo91_bins,bo91_iva,ebo91_bins,ebo91_iva,bo72_bins,bo72_iva,ebo72_bins,ebo72_iva,bo82_bins,bo82_iva,ebo82_bins,ebo82_iva,bo92_bins,bo92_iva,ebo92_bins,ebo92_iva,szzstamp1,zona1,armazem,ar2mazem,ttecoval2,xpddata,xpdhora,morada,local,codpost,cladrszona,telefone,contacto,email,area,mtotalciva,etotalciva,totalciva,cambiofixo,cambio,tiposaft,idserie,carga,descar,consfinal) SELECT '"
                                    + stamp + "',pscm,zncm,excm,ptcm,encm,ntcm,pscmdesc,znregiao,excmdesc,ptcmdesc,encmdesc,ncin,ncout,usaintra,ttieca,adjbostamp,orcamento,autotipo,pdtipo,ttecoval,autobostamp,bo71_bins,bo71_iva,ebo71_bins,ebo71_iva,bo81_bins,bo81_iva,ebo81_bins,ebo81_iva,bo91_bins,bo91_iva,ebo91_bins,ebo91_iva,bo72_bins,bo72_iva,ebo72_bins,ebo72_iva,bo82_bins,bo82_iva,ebo82_bins,ebo82_iva,bo92_bins,bo92_iva,ebo92_bins,ebo92_iva,szzstamp1,zona1,armazem,ar2mazem,ttecoval2,xpddata,xpdhora,morada,local,codpost,cladrszona,telefone,contacto,email,area,mtotalciva,etotalciva,totalciva,cambiofixo,cambio,tiposaft,idserie,carga,descar,consfinal from bo2 where bo2stamp='"+ boo + "' ;";
                            cab+="INSERT INTO bo3 (bo3stamp,codpais,descpais,distrito,taxpointdt,barcode,codmotiseimp,motiseimp) SELECT '"
                                    + stamp + "',codpais,descpais,distrito,taxpointdt,barcode,codmotiseimp,motiseimp from bo3 where bo3stamp='"+ boo + "'; ";
                            cab+="SET IDENTITY_INSERT bo ON;INSERT INTO bo (bostamp,nmdos,obrano,dataobra,nome,totaldeb,etotaldeb,tipo,datafinal,smoe4,smoe3,smoe2,smoe1,moetotal,sdeb2,sdeb1,sdeb4,sdeb3,sqtt14,sqtt13,sqtt12,sqtt11,sqtt24,sqtt23,sqtt22,sqtt21,vqtt24,vqtt23,vqtt22,vqtt21,vendedor,vendnm,stot1,stot2,stot3,stot4,no,obranome,boano,dataopen,datafecho,fechada,nopat,total,tecnico,tecnnm,nomquina,maquina,marca,serie,zona,obs,trab1,trab2,trab3,trab4,trab5,ndos,custo,moeda,estab,morada,local,codpost,ultfact,period,tabela1,ncont,logi1,logi2,logi3,logi4,logi5,logi6,logi7,logi8,segmento,impresso,userimpresso,fref,ccusto,ncusto,cobranca,infref,lifref,esdeb1,esdeb2,esdeb3,esdeb4,evqtt21,evqtt22,evqtt23,evqtt24,estot1,estot2,estot3,estot4,etotal,ecusto,bo_2tdesc1,bo_2tdesc2,ebo_2tdes1,ebo_2tdes2,descc,edescc,bo_1tvall,bo_2tvall,ebo_1tvall,ebo_2tvall,bo11_bins,bo11_iva,ebo11_bins,ebo11_iva,bo21_bins,bo21_iva,ebo21_bins,ebo21_iva,bo31_bins,bo31_iva,ebo31_bins,ebo31_iva,bo41_bins,bo41_iva,ebo41_bins,ebo41_iva,bo51_bins,bo51_iva,ebo51_bins,ebo51_iva,bo61_bins,bo61_iva,ebo61_bins,ebo61_iva,bo12_bins,bo12_iva,ebo12_bins,ebo12_iva,bo22_bins,bo22_iva,ebo22_bins,ebo22_iva,bo32_bins,bo32_iva,ebo32_bins,ebo32_iva,bo42_bins,bo42_iva,ebo42_bins,ebo42_iva,bo52_bins,bo52_iva,ebo52_bins,ebo52_iva,bo62_bins,bo62_iva,ebo62_bins,ebo62_iva,bo_totp1,bo_totp2,ebo_totp1,ebo_totp2,edi,memissao,nome2,pastamp,snstamp,mastamp,origem,orinopat,iiva,iunit,itotais,iunitiva,itotaisiva,site,pnome,pno,cxstamp,cxusername,ssstamp,ssusername,alldescli,alldesfor,series,series2,quarto,ocupacao,tabela2,obstab2,iemail,inome,situacao,lang,ean,iecacodisen,boclose,dtclose,tpstamp,tpdesc,emconf,statuspda,aprovado,boid,ousrinis,ousrdata,ousrhora,usrinis,usrdata,usrhora,marcada)  SELECT '"
                                    + stamp + "',(select nmdos from ts where ndos='"+tipodoc+"'),'"+NumDoc+"','"+dataatual+"',nome,totaldeb,etotaldeb,tipo,'"+dataatual+"',smoe4,smoe3,smoe2,smoe1,moetotal,sdeb2,sdeb1,sdeb4,sdeb3,sqtt14,sqtt13,sqtt12,sqtt11,sqtt24,sqtt23,sqtt22,sqtt21,vqtt24,vqtt23,vqtt22,vqtt21,vendedor,vendnm,stot1,stot2,stot3,stot4,no,obranome,'"+LoginActivity.dbserie+"','"+dataatual+"','"+dataatual+"',fechada,nopat,total,tecnico,tecnnm,nomquina,maquina,marca,serie,zona,obs,trab1,trab2,trab3,trab4,trab5,'"+tipodoc+"',custo,moeda,estab,morada,local,codpost,ultfact,period,tabela1,ncont,logi1,logi2,logi3,logi4,logi5,logi6,logi7,logi8,segmento,impresso,userimpresso,fref,ccusto,ncusto,cobranca,infref,lifref,esdeb1,esdeb2,esdeb3,esdeb4,evqtt21,evqtt22,evqtt23,evqtt24,estot1,estot2,estot3,estot4,etotal,ecusto,bo_2tdesc1,bo_2tdesc2,ebo_2tdes1,ebo_2tdes2,descc,edescc,bo_1tvall,bo_2tvall,ebo_1tvall,ebo_2tvall,bo11_bins,bo11_iva,ebo11_bins,ebo11_iva,bo21_bins,bo21_iva,ebo21_bins,ebo21_iva,bo31_bins,bo31_iva,ebo31_bins,ebo31_iva,bo41_bins,bo41_iva,ebo41_bins,ebo41_iva,bo51_bins,bo51_iva,ebo51_bins,ebo51_iva,bo61_bins,bo61_iva,ebo61_bins,ebo61_iva,bo12_bins,bo12_iva,ebo12_bins,ebo12_iva,bo22_bins,bo22_iva,ebo22_bins,ebo22_iva,bo32_bins,bo32_iva,ebo32_bins,ebo32_iva,bo42_bins,bo42_iva,ebo42_bins,ebo42_iva,bo52_bins,bo52_iva,ebo52_bins,ebo52_iva,bo62_bins,bo62_iva,ebo62_bins,ebo62_iva,bo_totp1,bo_totp2,ebo_totp1,ebo_totp2,edi,memissao,nome2,pastamp,snstamp,mastamp,origem,orinopat,iiva,iunit,itotais,iunitiva,itotaisiva,site,pnome,pno,cxstamp,cxusername,ssstamp,ssusername,alldescli,alldesfor,series,series2,quarto,ocupacao,tabela2,obstab2,iemail,inome,situacao,lang,ean,iecacodisen,boclose,dtclose,tpstamp,tpdesc,emconf,statuspda,aprovado,boid,'CG','" + dataatual + "',format(getdate(),'HH:mm:ss'),'CG','" + dataatual + "',format(getdate(),'HH:mm:ss'),marcada from bo where bostamp='"+ boo + "'; SET IDENTITY_INSERT bo OFF";

                        } else {
                            cab = "";
                        }

                        String stampi ="";
                        String stampin =("CG-I"+dataatual.replace("-","")+String.format("%4s","" + tipodoc)+String.format("%4s","" + NumDoc)+","+String.format("%3s",""+linhaexec)).replace(" ", "0");
                        stampi=stampin;
                        Log.e("stampbi", stampi);
                        String nlin = String.valueOf(Integer.parseInt(linhaexec)*10000);
                        if (!qttext.contains("."))
                            qttext += ".0";
                        // novo stamp sempre que a referência muda
                        if (refo.length() > 1) {
                            if (!refoant.equals(refo)) {
                                SimpleDateFormat ds = new SimpleDateFormat("yyMMddHHmmssSSS");
                                String datastamp = ds.format(new Date());
                                stampi2 = "CG" + LoginActivity.dbvendedor + datastamp;
                            }
                        }
                        if (refo.length() == 1)
                            stampi2 = "";

                        lin = " INSERT INTO bi2 (bi2stamp,szzstamp1,zona1,semserprv,bostamp,cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp) SELECT '" + stampi + "',szzstamp1,zona1,semserprv,'"+stamp+"',cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp from bi2 where bi2stamp='" + bii + "';"
                                + "INSERT INTO BI (bistamp, nmdos, obrano, ref, design, qtt, qtt2, iva, tabiva, armazem, pu, debito, prorc, stipo, no, pcusto, serie, nomquina, nopat, fno, fdata, nmdoc, ndoc, ndos, forref, txiva, rdata, dedata, atedata, lobs, ldossier, obranome, fechada, datafinal, dataobra, dataopen, datafecho, tecnico, maquina, marca, zona, litem, vumoeda, resfor, rescli, resrec, iprint, lobs2, litem2, lobs3, estab, resusr, ar2mazem, composto, compostoori, lrecno, lordem, fmarcada, producao, local, morada, codpost, nome, vendedor, vendnm, tabfor, tabela1, descli, reff, lote, ivaincl, cor, tam, segmento, bofref, bifref, grau, partes, partes2, altura, largura, espessura, biserie, infref, lifref, uni2qtt, epu, edebito, eprorc, epcusto, ttdeb, ettdeb, ttmoeda, adoc, binum1, binum2, codigo, cpoc, stns, obistamp, oobistamp, usr1, usr2, usr3, usr4, usr5, usr6, usalote, texteis, unidade, unidad2, oftstamp, ofostamp, promo, epromo, familia, sattotal, noserie, slvu, eslvu, sltt, esltt, slvumoeda, slttmoeda, ncmassa, ncunsup, ncvest, encvest, nccod, ncinteg, classif, classifc, posic, desconto, desc2, desc3, desc4, desc5, desc6, series, series2, ccusto, ncusto, num1, fechabo, oobostamp, ltab1, ltab2, ltab3, ltab4, ltab5, fami, pctfami, adjudicada, tieca, etieca, mtieca, volume, iecasug, iecagrad, iecacodisen, peso, pbruto, codfiscal, dgeral, temoci, temomi, temsubemp, encargo, eencargo, custoind, ecustoind, tiposemp, pvok, boclose, dtclose, quarto, emconf, efornecedor, efornec, efornestab, cativo, optstamp, oristamp, temeco, ecoval, eecoval, tecoval, etecoval, ecoval2, eecoval2, tecoval2, etecoval2, econotcalc, bostamp, ousrinis, ousrdata, ousrhora, usrinis, usrdata, usrhora, marcada, mntencargos, debitoori, edebitoori, trocaequi, tpromo, valdesc, evaldesc) SELECT '"+stampi+"', (select nmdos from ts where ndos='"+tipodoc+"'),'"+NumDoc+"', ref, design, '" + qtt + "', 0, iva, tabiva, '" + lojcod + "', pu, debito, prorc, stipo, no, pcusto, serie, nomquina, nopat, fno, fdata, nmdoc, ndoc, '"+tipodoc+"', forref, txiva, rdata, dedata, atedata, lobs, ldossier, obranome, fechada, datafinal, dataobra, dataopen, datafecho, tecnico, maquina, marca, zona, litem, vumoeda, '" + resfor + "', '" + rescli + "', resrec, iprint, lobs2, litem2, lobs3, estab, resusr, '"+lojdestcod+"', composto, compostoori, '"+stampi2+"', '" + linha + "'*1000, fmarcada, producao, local, morada, codpost, nome, vendedor, vendnm, tabfor, tabela1, descli, reff, lote, ivaincl, cor, tam, segmento, bofref, bifref, grau, partes, partes2, altura, largura, espessura, biserie, infref, lifref, uni2qtt, epu, edebito, eprorc, epcusto, (ttdeb/qtt)*'" + qtt + "', (ettdeb/qtt)*'" + qtt + "', ttmoeda, adoc, binum1, binum2, codigo, cpoc, stns, '" + bii + "', '" + bii + "', usr1, usr2, usr3, usr4, usr5, usr6, usalote, texteis, unidade, unidad2, oftstamp, ofostamp, promo, epromo, familia, sattotal, noserie, slvu, eslvu, sltt, eslvu*" + qtt + ", slvumoeda, slttmoeda, ncmassa, ncunsup, ncvest, encvest, nccod, ncinteg, classif, classifc, posic, desconto, desc2, desc3, desc4, desc5, desc6, series, series2, ccusto, ncusto, num1, fechabo, oobostamp, ltab1, ltab2, ltab3, ltab4, ltab5, fami, pctfami, adjudicada, tieca, etieca, mtieca, volume, iecasug, iecagrad, iecacodisen, peso, pbruto, codfiscal, dgeral, temoci, temomi, temsubemp, encargo, eencargo, custoind, ecustoind, tiposemp, pvok, boclose, dtclose, quarto, emconf, efornecedor, efornec, efornestab, cativo, optstamp, oristamp, temeco, ecoval, eecoval, tecoval, etecoval, ecoval2, eecoval2, tecoval2, etecoval2, econotcalc, '"+stamp+"', 'CG', format(getdate(),'yyyy-MM-dd'), format(getdate(),'HH:mm:ss'), 'CG', format(getdate(),'yyyy-MM-dd'), format(getdate(),'HH:mm:ss'), marcada, mntencargos, debitoori, edebitoori, trocaequi, tpromo, valdesc, evaldesc FROM bi where bistamp='" + bii + "';";

                        Log.e("Log", "Query CAB " + cab);
                        s.addBatch(cab);
                        Log.e("Log", "Query LININS " + lin);
                        s.addBatch(lin);

                    } catch (Exception ex) {
                        // desfaz tudo o que já foi enviado nesta transação
                        if (con != null) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);

                            } catch (SQLException ex2) {

                                ex2.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha " + linha ;
                        return z;
                    }

                    refoant = refo;
                } while (cursor.moveToNext());
            }

            try {

                fim = "exec FAZBOTOTAIS '" + stamp + "'";
                s.addBatch(fim);
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();

                if (rs != null) rs.close();
                if (s != null) s.close();

            } catch (SQLException ex2) {
                ex2.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
                try {
                    con.rollback();
                    con.setAutoCommit(true);
                    s.clearBatch();

                    if (rs != null) rs.close();
                    if (s != null) s.close();

                } catch (SQLException ex3) {
                    ex3.printStackTrace();
                    Log.e("Log", z);
                }
            }


            if(z.startsWith("Erro")){
                Log.e("Erro",z);
            }else
                {
                // Alterar os separadores
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                   db.updateestadoDocSep("0", "SC");
               }
            //Fim Alterar os separadores

            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            super.onProgressUpdate(msg);
            pDialog.setMessage(z);

        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            pDialog.dismiss();
            if(!z.startsWith("Erro")){
                z = "Envio de Documento efectuada com Sucesso.";
                descarga=0;
            }
            Mensagem();
           releaseWakeLock();
        }
    }

}
