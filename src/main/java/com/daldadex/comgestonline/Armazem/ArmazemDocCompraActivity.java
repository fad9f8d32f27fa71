package com.daldadex.comgestonline.Armazem;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;

public class ArmazemDocCompraActivity extends AppCompatActivity {
    private static final String TAG_SUCCESS = "success";
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    Button btnLanca, btnEnvia;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    public static EditText inputData,inputCod,inputNome,inputNif;
    EditText inputDoc,inputVossaref,inputSerie,inputDestino,inputQnt,inputCxa,inputLote,inputValidade;
    RadioGroup  radiouni;
    RadioButton un,cx;
    Spinner lista;
    ImageButton btnEntidades,btnArtigos;
    ListView lv;
    LinearLayout lnum1,lnum2;
    ArrayList<HashMap<String, String>> Linhas;
    HashMap<String, String> queryValues;
    ListAdapter2Cor adapter;
    Boolean lotesmanuais;
    int pedientidade=0;
    int pedepreco=0;
    String z="";
    String forcod="";
    String fornif="";
    String datadoc,qntenc="",dataval;
    String tipodoc="";
    String artref="",artdcr="",artcst="0",artiva="0",artcodiva="0",artcstciva="0",valbase="0",valiva="0",valtotal="0",artfam="",artdsc="0",artcxa="0",artemb="0",artarm="0",maxlote="0";
    String txtLote="",txtSerie="",txtValidade="";
    String embalagem="",docori="",linori="",codarm,artigo,lin,cab,pidlin;
    int dt=0, size=0,verfor=0,init=1,icab,ilin;
    String separador = " - ";
    String dborigem="DocEntrada",dbtipo="E";
    int row = 0;
    int success = 0,successcab = 0, limpa=0,numero=0,numeroant=0,guardado,obrigalote=1;
    int movstk=0,movdisponivel=0,movfiscal=0;

    JSONParser jsonParser = new JSONParser();

    List<String> ArrayID = new ArrayList<String>();

    Cursor cursor=null;
    private ProgressDialog pDialog;
    int linha=0,fechadocori=0;

    protected PowerManager.WakeLock mWakeLock;
    Boolean suspended = false;

    /**
     * The URL is built once, when the activity object is created, so a later change to
     * LoginActivity.dbapi does not reach this instance.
     */
    String postBody ="",postUrlVnd = LoginActivity.dbapi + "/api/DocumentoVenda",resultado = "Erro ao integrar.",resultado2 = "Erro ao integrar.";
    String nota = "",artlot = "0",artser = "0",arttam = "0";

    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String linqnt="0",linlot="",linval="",linser="",cstlin="0";
    SqlConnectionClass connectionClass;
    Statement s;
    Connection con;
    PreparedStatement ps;
    ResultSet rs;
    String myquery,resultado3;

    // dt == 1 fills the expiry date; otherwise the document date
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so January arrives as 0 and must be shifted before
            // formatting.
            month++;
            // Day and month are zero-padded to give yyyy-MM-dd, e.g. month index 2 and day 7
            // become "-03-07".
            String mes = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
            String dia = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
            String text2=year + "-" + mes + "-" + dia;

            if (dt == 1) {
                inputValidade.setText(text2);
                dataval = text2 ;
                // With a lot already typed the user skips straight to the destination; otherwise
                // focus goes back to the lot field.
                if (inputLote.getText().toString().trim().length() > 0) {
                    inputDestino.requestFocus();
                    inputValidade.clearFocus();
                }else{
                    inputLote.requestFocus();
                    inputValidade.clearFocus();
                }
            }else{
                inputData.setText(text2);
                datadoc = text2 ;

                // The code field gets focus only when a supplier code is set and z still holds its
                // initial empty literal; in every other case focus goes to the NIF field.
                if(forcod.toString().trim().length() >0 && z == ""){
                    inputCod.requestFocus();
                    inputData.clearFocus();
                }else{
                    inputNif.requestFocus();
                    inputData.clearFocus();
                    inputCod.clearFocus();
                }

            }
        }
    };

    String ccaixa="";
    String unidade="UNI",movimento="";
    SqlHandler sqldb;
    /**
     * Keeps at most three decimals, drops trailing zeros and adds no grouping, e.g. 12.500 gives
     * "12.5" and 1.23456 gives "1.235". The decimal mark follows the default locale.
     */
    DecimalFormat df = new DecimalFormat("#######.###");

}
