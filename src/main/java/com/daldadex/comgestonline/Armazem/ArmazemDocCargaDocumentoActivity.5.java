package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import java.util.HashMap;

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {

    EditText inputDoc;
    Spinner listadocs;
    String myquery;
    String tipo="SC";
    HashMap<String, String> chavelinha2;
    public static EditText inputCod;
    EditText inputQnt;
    int produtook=0;
    String docstamp="";
    int size=0;
    int init=0;
    public String obrigalote="0";
    public String obrigaserie="0";
    String txtLote="", txtValidade="", txtSerie="";
    String queryfilter="";


    // Database Helper
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    private SQLiteDatabase database;

    // Records the scanned product against a matching cargo line; when no line fits,
    // asks the user whether to record it anyway.
    private void inserelinha() {
        // With a cortam value starting with "S" the scanned code is matched only against
        // referencia. Otherwise it may match either artigo or referencia. Both sides are rtrimmed,
        // so trailing spaces in stored or scanned values do not matter.
        if (LoginActivity.cortam.startsWith("S")) {
            // The first lookup takes the earliest line (by movtam) that still has room for the
            // whole entered quantity. For example, qntenc 10 and quantidade 7 accept a quantity of
            // 3 but not 4. The query is handed over through the static DatabaseHandler.myquery, so
            // it must be assigned right before each db call that uses it.
            DatabaseHandler.myquery =
                    "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                            "tipo='" + tipo + "' and (rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                            "cast(qntenc as REAL)>=cast(quantidade as REAL)+cast("+DatabaseUtils.sqlEscapeString(inputQnt.getText().toString().trim())+" as REAL) and estado='9' order by movtam";
        } else {
            DatabaseHandler.myquery =
                    "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                            "tipo='" + tipo + "' and (rtrim(artigo)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ") or rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                            "cast(qntenc as REAL)>=cast(quantidade as REAL)+cast("+DatabaseUtils.sqlEscapeString(inputQnt.getText().toString().trim())+" as REAL) and estado='9' order by movtam";
        }

        Log.e("Query", DatabaseHandler.myquery);
        HashMap<String, String> chavelinha=db.getChave();

        // An empty result means no open line (estado 9) of this type can take the full quantity.
        if (chavelinha.size()!=0) {
            // A row whose key is empty is treated as no match and rejected without a dialog.
            if (chavelinha.get("chave").length()>0) {

                db.updatelinhaSeparacao(tipo, chavelinha.get("chave").toString(), 0, txtSerie, txtLote, tipo+obrigalote, inputQnt.getText().toString().trim(), txtValidade);
                CarregaLinhas();

                AppStatus.Ok(this);
                listadocs.setVisibility(View.GONE);
                inputDoc.setVisibility(View.VISIBLE);
                listadocs.setFocusable(false);
                init=1;

               // Posted to the current thread's looper, so the fields are reset and focus returns
               // to the code field after this method and the current event have finished.
               new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        inputQnt.setText("1");
                        inputCod.setText("");
                        txtSerie="";
                        txtLote="";
                        txtValidade="";
                        inputCod.requestFocus();
                    }
                });

            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        inputQnt.setText("1");
                        inputCod.setText("");
                        txtSerie="";
                        txtLote="";
                        txtValidade="";
                        inputCod.requestFocus();
                    }
                });
                AppStatus.Wrong(this);
            }

        }
        else {

            // The second lookup only looks for a line with some remaining quantity. Without the
            // "S" setting it ignores the entered amount. A hit there means the quantity would fit
            // if split over lines.
            if (LoginActivity.cortam.startsWith("S")) {
                DatabaseHandler.myquery =
                        "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                "tipo='" + tipo + "' and (rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                                "cast(qntenc as REAL)>cast(quantidade as REAL)+cast("+DatabaseUtils.sqlEscapeString(inputQnt.getText().toString().trim())+" as REAL) and estado='9' order by movtam";
            } else {
                DatabaseHandler.myquery =
                        "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                "tipo='" + tipo + "' and (rtrim(artigo)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ") or rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                                "cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
            }
            Log.e("Query", DatabaseHandler.myquery);

            chavelinha2=db.getChave();
            String mensagem="A quantidade indicada pode ser rececionada em outra linha de deste produto!!!";
            // The third lookup is only made for connectors starting with "sage" or "3bc". It
            // accepts a line even when the entered amount exceeds what is ordered, and it changes
            // the warning to say so.
            if ((chavelinha2.size()==0) && (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc"))) {
                if (LoginActivity.cortam.startsWith("S")) {
                    DatabaseHandler.myquery =
                            "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                    "tipo='" + tipo + "' and (rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                                    "cast(qntenc as REAL)>=cast(quantidade as REAL)+cast("+DatabaseUtils.sqlEscapeString(inputQnt.getText().toString().trim())+" as REAL) and estado='9' order by movtam";
                } else {
                    DatabaseHandler.myquery =
                            "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                    "tipo='" + tipo + "' and (rtrim(artigo)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ") or rtrim(referencia)=rtrim(" + DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim()) + ")) "+queryfilter+" and " +
                                    "cast(qntenc as REAL)>=cast(quantidade as REAL) and estado='9' order by movtam";
                }
                Log.e("Query", DatabaseHandler.myquery);
                chavelinha2 = db.getChave();
                mensagem="A quantidade indicada é superior ao encomendado!!!";
            }

        // Lines found by the fallback lookups are only offered for update on "sage" and "3bc"
        // connectors. Every other connector goes to the dialog that inserts a new line.
        if ((chavelinha2.size()!=0) && (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc"))) {
            if (chavelinha2.get("chave").length() > 0) {

                // When produtook is 0, this message replaces the split or excess warning.
                if (produtook==0) {
                    mensagem="Este Produto nao esta nas necessidades da carga!";
                }

                new AlertDialog.Builder(this)
                        .setTitle(mensagem)
                        .setMessage("deseja continuar?")

                        .setNeutralButton("Nao", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        inputQnt.setText("1");
                                        inputCod.setText("");
                                        txtSerie="";
                                        txtLote="";
                                        txtValidade="";
                                        inputCod.requestFocus();
                                    }
                                });

                                AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
                            }

                        })

                        .setPositiveButton("Lançar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the key held in the chavelinha2 field at the moment the
                                // button is pressed, not a copy taken when the dialog was built.
                                db.updatelinhaSeparacao(tipo, chavelinha2.get("chave").toString(),0,txtSerie,txtLote,tipo+obrigalote,inputQnt.getText().toString().trim(),txtValidade);
                                CarregaLinhas();
                                AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
                            }

                        }).show();

            } else {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        inputQnt.setText("1");
                        inputCod.setText("");
                        txtSerie="";
                        txtLote="";
                        txtValidade="";
                        inputCod.requestFocus();
                    }
                });
                AppStatus.Wrong(this);
            }
        }
        else {
            // The generic "not in the load" text is used only when the product is unflagged and
            // neither lot nor serial is required. In every other case the warning names the lot or
            // serial number.
            if (produtook==0 && obrigalote.equalsIgnoreCase("0") && obrigaserie.equalsIgnoreCase("0"))
                mensagem="Este Produto nao esta nas necessidades da carga!";
            else
                mensagem="Este lote/noserie na Qnt. indicada nao esta nas necessidades da carga!";
            new AlertDialog.Builder(this)
                    .setTitle(mensagem)
                    .setMessage("deseja continuar?")

                    .setNeutralButton("Nao", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    inputQnt.setText("1");
                                    inputCod.setText("");
                                    txtSerie="";
                                    txtLote="";
                                    txtValidade="";
                                    inputCod.requestFocus();
                                }
                            });

                            AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
                        }

                    })

                    .setPositiveButton("Lançar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resolves the scanned code through the barcode table (tabcba) to a
                            // product reference before looking up the article.
                            DatabaseHandler.myquery =
                                    "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and " +
                                            "(pidcba LIKE "+DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim())+")  ";
                            Log.e("Query",DatabaseHandler.myquery);
                            HashMap<String, String> cbart=db.getCbaDetails();
                            String pega_referencia="";
                            if (cbart.size() != 0) {
                                pega_referencia=cbart.get("cbaref");
                            }

                            // With no barcode row, pega_referencia stays empty and the article is
                            // searched by the raw code, as either pidart or artcbp.
                            if (pega_referencia.length()!=0)
                                DatabaseHandler.myquery =
                                        "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and "+
                                                "CAST(tabart.inativo as REAL)=0 and (pidart LIKE "+DatabaseUtils.sqlEscapeString(pega_referencia.trim())+" )  ";
                            else
                                DatabaseHandler.myquery =
                                        "SELECT * FROM tabart WHERE tabart.dbprofile LIKE '" + LoginActivity.dbprofile + "' and "+
                                                "CAST(tabart.inativo as REAL)=0 and (pidart LIKE "+DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim())+" or artcbp LIKE "+DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim())+" )  ";
                            Log.e("Query",DatabaseHandler.myquery);
                            HashMap<String, String> p=db.getProductDetails();
                            String ref_prod1="";
                            String pega_descricao="";
                            // An unknown product is still recorded. The scanned code becomes the
                            // article and the description is left empty.
                            if (p.size() != 0) {
                                ref_prod1=p.get("pidart");
                                pega_descricao=p.get("artdcr");
                            }
                            else {
                                ref_prod1=inputCod.getText().toString().trim();
                            }

                            // The extra line gets qntenc "0", so it never satisfies the quantity
                            // checks above. For example, 0 >= 0 + 1 fails. Scanning the same code
                            // again therefore asks again and adds another line.
                            ContentValues values = new ContentValues();
                            values.put("chavedoc", docstamp);
                            values.put("chavelin", "");
                            values.put("movcor", "");
                            // movtam takes docstamp, which is the same value as chavedoc.
                            values.put("movtam", docstamp);
                            values.put("artigo", ref_prod1);
                            values.put("descricao", pega_descricao);
                            values.put("qntenc", "0");
                            // Stored as the text typed by the user, the same form the update path
                            // passes on.
                            values.put("quantidade", inputQnt.getText().toString().trim());
                            values.put("estado", "9");
                            values.put("tipo", tipo);
                            values.put("lote", txtLote);
                            values.put("validade", "");
                            values.put("origem", "");
                            values.put("destino", "");
                            // Stored untrimmed, unlike artigo. The lookups rtrim it, so only
                            // leading spaces would stop a later match.
                            values.put("referencia", inputCod.getText().toString());
                            values.put("taxaiva", "0");
                            values.put("desconto", "");
                            values.put("custo", "");
                            values.put("custociva", "");
                            values.put("valiva", "");
                            values.put("valbase", "");
                            values.put("valtotal", "");
                            values.put("datadoc", "");
                            values.put("nif", "");
                            values.put("picking", "");
                            values.put("codiva", "");
                            values.put("operador", "");
                            // Only the "phc" connector keeps the serial number on the new line.
                            // Documento and entidade are empty for every connector.
                            if (LoginActivity.dbconnector.startsWith("phc")) {
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("nserie", txtSerie);
                            } else {
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("nserie", "");
                            }
                            values.put("dbprofile", LoginActivity.dbprofile);
                            // A writable handle is opened for this single insert and closed
                            // straight after it.
                            database = db.getWritableDatabase();

                            database.insert("tabmov", null, values);
                            database.close();

                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    inputQnt.setText("1");
                                    inputCod.setText("");
                                    txtSerie="";
                                    txtLote="";
                                    txtValidade="";
                                    inputCod.requestFocus();
                                }
                            });

                            // Called after the insert, so the refreshed list includes the new row.
                            CarregaLinhas();

                            AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
                        }

                    }).show();
        }
        }
    }

}
