package com.daldadex.comgestonline.Armazem;

import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.adapter.ListAdapter2CorObj;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the lines of the loading document of type tipo ("SC") and the picked-versus-ordered
 * totals. Scanned codes are read through inputCod.
 */
public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {

    Spinner listadocs;


    public static EditText inputCod;


    EditText inputQnt;

    String myquery;

    TextView txconta;
    /**
     * Document type that filters every tabmov query in this screen.
     */
    String tipo="SC";
    String embalagem="";


    /**
     * Set to 1 to list all picked lines instead of only the pending ones; vertodos has the same
     * effect.
     */
    int verpicados=0;


    String qntenc="";





    int size=0;

    /**
     * 1 lists individual lines and 0 groups per artigo. The default is detailed.
     */
    int detalhe=1;


    String txtLote="";
    String txtValidade="";
    String txtSerie="";


    DatabaseHandler db = DatabaseHandler.getInstance(this);

    ListAdapter2Cor adapter;
    ListView lv;
    /**
     * Total qntenc over lines where qntenc exceeds quantidade. It is recomputed on every
     * CarregaLinhas call.
     */
    Float qntpendente=0f;


    /**
     * Rebuilds the line list and the totals for document type tipo in the current dbprofile. Every
     * DatabaseHandler call here reads the static DatabaseHandler.myquery, so each query string
     * must be assigned right before the call that uses it. Swapping that order would run the
     * previous query.
     */
    private void CarregaLinhas(){
        String mysituacao="";

        // Cleared before loading. Whatever it holds when falartexto runs below is passed to it.
        AppStatus.textoaler="";

        //Obtem as linhas

        if(MainScreenActivity.urlImg.trim().length()==0) {
            ArrayList<HashMap<String, String>> linhasmov = null;
            // When neither vertodos nor verpicados is 1, only pending lines are listed: quantidade
            // differs from qntenc and estado is '9'.
            if(MainScreenActivity.vertodos!=1 && verpicados!=1) {
                // detalhe 0 collapses lines to one row per artigo, with quantidade and qntenc
                // summed into conta and qntinicial. Any other value lists individual lines.
                if (detalhe==0) {
                    // The CASTs compare quantities numerically, so values such as '10' and '10.0'
                    // count as equal.
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,'' as codiva,'' as origem,'' as lote,'' as validade FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and estado='9' group by artigo order by "+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroup();
                } else {
                    // Per-line pending view: this also requires qntenc above 0.
                    DatabaseHandler.myquery="SELECT * FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and cast(tabmov.qntenc as REAL)>0 and estado='9' order by "+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMov(0);
                }
            } else {
                if (detalhe==0) {
                    // Lists every artigo with non-zero qntenc. dif is 1 where the summed
                    // quantidade and qntenc still differ, and "dif desc" puts those rows first.
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade ,CASE WHEN cast(sum(quantidade) as REAL)-cast(sum(qntenc) as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.qntenc as REAL)!=0 group by artigo order by dif desc,"+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroup();
                } else {
                    // Detailed view, grouped per artigo, lote and nserie. A group is kept when
                    // either quantity is non-zero.
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade ,CASE WHEN cast(sum(quantidade) as REAL)-cast(sum(qntenc) as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and (cast(tabmov.qntenc as REAL)!=0 or cast(tabmov.quantidade as REAL)!=0) group by artigo,lote,nserie order by dif desc,"+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroup();
                }
            }

            Log.e("Query",DatabaseHandler.myquery);

            // On an empty result no adapter is set, so the list keeps whatever it showed before
            // and listadocs keeps its focusability.
            if (linhasmov.size()!=0) {

                // The columns bound depend on dbconnector and on whether cortam starts with "S".
                // Each combination maps the same layout to different keys.
                if(LoginActivity.dbconnector.startsWith("sage")){
                    if (LoginActivity.cortam.startsWith("S")){
                        // The key array and the view-id array are parallel: the value under key i
                        // is shown in view id i. Both must keep the same length and order.
                        ListAdapter2Cor myadapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk, new String[] { "id", "movdcr","movref","movqnt","referencia","qntenc","estado","movori","caixa"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.qntenc,R.id.embalagem});
                        lv.setAdapter(myadapter);
                    } else {
                        ListAdapter2Cor myadapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk, new String[] { "id", "movdcr","movref","movqnt","movlot","movval","qntcxa","movori","qntenc","caixa"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.val,R.id.estado,R.id.qntenc,R.id.qntori,R.id.embalagem});
                        lv.setAdapter(myadapter);
                    }
                } else {
                    // Only this mapping binds nserie, to R.id.ser.
                    if(LoginActivity.dbconnector.startsWith("phc")){
                        ListAdapter2Cor myadapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk, new String[] { "id", "movdcr","movref","movqnt","movlot","movval","qntcxa","nserie","qntenc","movori","caixa"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.val,R.id.estado,R.id.ser,R.id.qntori,R.id.qntenc,R.id.embalagem});
                        lv.setAdapter(myadapter);
                    } else {
                        ListAdapter2Cor myadapter = new ListAdapter2Cor(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk, new String[] { "id", "movdcr","referencia","movqnt","movlot","movval","qntcxa","qntenc","movori","caixa"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.val,R.id.estado,R.id.qntori,R.id.qntenc,R.id.embalagem});
                        lv.setAdapter(myadapter);
                    }
                }
                // Set only after a non-empty list has been bound.
                listadocs.setFocusable(false);
            }
        } else {
            // Same query selection as above, read through the photo-aware handler methods, because
            // the rows carry codiva for the image lookup.
            ArrayList linhasmov = null;
            if(MainScreenActivity.vertodos!=1 && verpicados!=1) {
                if (detalhe==0) {
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and estado='9' group by artigo order by "+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroupFoto();
                } else {
                    DatabaseHandler.myquery="SELECT * FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and estado='9' order by "+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovFoto(0);
                }
            } else {
                if (detalhe==0) {
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade, CASE WHEN cast(sum(quantidade) as REAL)-cast(sum(qntenc) as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and cast(tabmov.qntenc as REAL)!=0 group by artigo order by dif desc,"+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroupFoto();
                } else {
                    DatabaseHandler.myquery="SELECT artigo,descricao,sum(quantidade) as conta,sum(qntenc) as qntinicial,referencia,codiva,origem,lote,validade ,CASE WHEN cast(sum(quantidade) as REAL)-cast(sum(qntenc) as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and (cast(tabmov.qntenc as REAL)!=0 or cast(tabmov.quantidade as REAL)!=0) group by artigo,lote,nserie order by dif desc,"+MainScreenActivity.ordenamov;
                    linhasmov = db.getLinhasMovGroupFoto();
                }
            }

            Log.e("Query",DatabaseHandler.myquery);

            if (linhasmov.size()!=0) {


                // Unlike the plain list, eticadata uses the same mapping as sage here.
                if(LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("eticadata") ){
                    if (LoginActivity.cortam.startsWith("S")){
                        // Photo variant. After the base row is bound, the image is taken from the
                        // local file PATH_FOTOSP/<pid>.jpg when it exists. Otherwise it is loaded
                        // from urlImg + pid + urlExt, and failing both the noimage drawable is
                        // used.
                        ListAdapter2CorObj myadapter = new ListAdapter2CorObj(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk_img, new String[] { "id", "movdcr","movref","movqnt","referencia","qntenc","estado","codiva","movori","movval"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.pid,R.id.qntenc,R.id.val}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row= super.getView(position, convertView, parent);
                                TextView myid=(TextView) row.findViewById( R.id.pid);
                                ImageView fotop= (ImageView) row.findViewById(R.id.fotop);
                                if(myid.toString().trim().isEmpty()){

                                } else {
                                    if(new File(MainScreenActivity.PATH_FOTOSP,myid.getText().toString().trim() + ".jpg").exists()) {
                                        // override(200,300) bounds the decoded size so list rows
                                        // do not load full-resolution photos. Load errors fall
                                        // back to noimage.
                                        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + myid.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200,300)).error(R.drawable.noimage).into(fotop);
                                    } else if (MainScreenActivity.urlImg.trim().length()!=0){
                                        String myurl=MainScreenActivity.urlImg+myid.getText().toString().trim()+MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(myurl).override(200,300).error(R.drawable.noimage).into(fotop);
                                    } else {
                                        // Sets the placeholder explicitly, so a recycled row does
                                        // not keep the previous item's photo when neither source
                                        // applies.
                                        fotop.setImageResource(R.drawable.noimage);
                                    }
                                }
                                return row;
                            }
                        };
                        lv.setAdapter(myadapter);
                    } else {
                        ListAdapter2CorObj myadapter = new ListAdapter2CorObj(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk_img, new String[] { "id", "movdcr","movref","movqnt","movlot","qntenc","qntcxa","codiva","movori","movval"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.pid,R.id.qntenc,R.id.val}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row= super.getView(position, convertView, parent);
                                TextView myid=(TextView) row.findViewById( R.id.pid);
                                ImageView fotop= (ImageView) row.findViewById(R.id.fotop);
                                if(myid.toString().trim().isEmpty()){

                                } else {
                                    if(new File(MainScreenActivity.PATH_FOTOSP,myid.getText().toString().trim() + ".jpg").exists()) {
                                        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + myid.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200,300)).error(R.drawable.noimage).into(fotop);
                                    } else if (MainScreenActivity.urlImg.trim().length()!=0){
                                        String myurl=MainScreenActivity.urlImg+myid.getText().toString().trim()+MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(myurl).override(200,300).error(R.drawable.noimage).into(fotop);
                                    } else {
                                        fotop.setImageResource(R.drawable.noimage);
                                    }
                                }
                                return row;
                            }
                        };
                        lv.setAdapter(myadapter);
                    }
                } else {
                    // Here nserie is shown in the qntenc view slot.
                    if(LoginActivity.dbconnector.startsWith("phc")){
                        ListAdapter2CorObj myadapter = new ListAdapter2CorObj(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk_img, new String[] { "id", "movdcr","movref","movqnt","movlot","qntenc","estado","codiva","nserie","movval"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.pid,R.id.qntenc,R.id.val}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row= super.getView(position, convertView, parent);
                                TextView myid=(TextView) row.findViewById( R.id.pid);
                                ImageView fotop= (ImageView) row.findViewById(R.id.fotop);
                                if(myid.toString().trim().isEmpty()){

                                } else {
                                    if(new File(MainScreenActivity.PATH_FOTOSP,myid.getText().toString().trim() + ".jpg").exists()) {
                                        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + myid.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200,300)).error(R.drawable.noimage).into(fotop);
                                    } else if (MainScreenActivity.urlImg.trim().length()!=0){
                                        String myurl=MainScreenActivity.urlImg+myid.getText().toString().trim()+MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(myurl).override(200,300).error(R.drawable.noimage).into(fotop);
                                    } else {
                                        fotop.setImageResource(R.drawable.noimage);
                                    }
                                }
                                return row;
                            }
                        };
                        lv.setAdapter(myadapter);
                    } else {
                        ListAdapter2CorObj myadapter = new ListAdapter2CorObj(ArmazemDocCargaDocumentoActivity.this, linhasmov, R.layout.list_linhas_docstk_img, new String[] { "id", "movdcr","referencia","movqnt","movlot","movval","qntcxa","codiva","qntenc","movval"}, new int[] {R.id.id, R.id.dcr, R.id.ref,R.id.qnt,R.id.lot,R.id.qntori,R.id.estado,R.id.pid,R.id.qntenc,R.id.val}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row= super.getView(position, convertView, parent);
                                TextView myid=(TextView) row.findViewById( R.id.pid);
                                ImageView fotop= (ImageView) row.findViewById(R.id.fotop);
                                if(myid.toString().trim().isEmpty()){

                                } else {
                                    if(new File(MainScreenActivity.PATH_FOTOSP,myid.getText().toString().trim() + ".jpg").exists()) {
                                        Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + myid.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200,300)).error(R.drawable.noimage).into(fotop);
                                    } else if (MainScreenActivity.urlImg.trim().length()!=0){
                                        String myurl=MainScreenActivity.urlImg+myid.getText().toString().trim()+MainScreenActivity.urlExt.trim();
                                        Glide.with(getApplicationContext()).load(myurl).override(200,300).error(R.drawable.noimage).into(fotop);
                                    } else {
                                        fotop.setImageResource(R.drawable.noimage);
                                    }
                                }
                                return row;
                            }
                        };
                        lv.setAdapter(myadapter);
                    }
                }
                listadocs.setFocusable(false);
            }
        }


        AppStatus.falartexto(ArmazemDocCargaDocumentoActivity.this, AppStatus.textoaler);

        // Totals line, shown as "<sum quantidade> / <sum qntenc>  Separadas". For example, lines
        // of 3/5 and 2/2 show "5 / 7  Separadas". COALESCE turns an empty match into 0 instead of
        // NULL.
        DatabaseHandler.myquery="SELECT COALESCE(sum(quantidade),0) as qnt FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' ";
        HashMap<String, String> qntpik = db.getSumQntPik();
        if (qntpik.size()!=0) {
            mysituacao = qntpik.get("qnt");
        }

        DatabaseHandler.myquery="SELECT COALESCE(sum(qntenc),0) as qnt FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' ";
        qntpik = db.getSumQntPik();
        if (qntpik.size()!=0) {
            mysituacao=mysituacao+" / "+qntpik.get("qnt")+"  Separadas";
        }

        txconta.setText(mysituacao);

        // qntpendente sums qntenc only over lines where qntenc is greater than quantidade. For
        // example, lines (quantidade 3, qntenc 5) and (2, 2) give 5. The sum is 0 when no line
        // qualifies.
        DatabaseHandler.myquery="SELECT COALESCE(sum(qntenc),0) as qnt FROM tabmov WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and tipo='"+tipo+"' and CAST(qntenc as REAL)>CAST(quantidade as REAL) ";
        qntpik = db.getSumQntPik();
        if (qntpik.size()!=0) {
            // parseFloat throws NumberFormatException if the returned value is not numeric.
            // COALESCE keeps the no-rows case at "0".
            qntpendente=Float.parseFloat(qntpik.get("qnt"));
        } else {
            qntpendente=0f;
        }

        // Posted to the current thread's looper, so the inputs are reset after the list and totals
        // above have been updated. The code field ends up empty and focused, with quantity back to
        // 1.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Lote, validade and serie are cleared together with the code, so the next scan
                // starts without values from the previous one.
                inputQnt.setText("1");
                inputCod.setText("");
                txtSerie="";
                txtLote="";
                txtValidade="";
                inputCod.requestFocus();

            }

        });

    }


}
