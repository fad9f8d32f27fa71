/*
 * Provides the screen for creating or editing a visit record. When the "pid" extra is not "0", it
 * loads the stored visit through DatabaseHandler.getDetalhesVisita and fills the form; otherwise
 * the form starts blank. Focusing either date field opens a date picker, then a time picker. The
 * chosen values are kept as "yyyy-MM-dd HH:mm" strings in data or ndata, and dt selects which one
 * is being edited. The save menu item checks the required fields, hands them with pid to
 * db.inserevisita, and then clears the form.
 */
package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EditVisitaActivity extends AppCompatActivity{
    PreparedStatement ps;
    ResultSet rs;
    Connection con;
    Statement s;
    private static final String TAG_SUCCESS = "success";
    SqlConnectionClass connectionClass;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    String z = "";
    String pid = "0";
    EditText inputAssunto, inputData, inputNdata, inputMensagem;
    public static EditText inputEntidade;
    ImageButton btnEntidade;
    /**
     * Static, so it survives the activity being recreated. gravavisita reads it as the selected
     * entity code, and it must be non-empty for a save to go through.
     */
    public static String codigoentidade = "";
    /**
     * The pickers cut these strings at fixed character offsets (0-4, 5-7, 8-10, 11-13, 14-16), so
     * each must keep the 16-character "yyyy-MM-dd HH:mm" shape once a picker opens.
     */
    String data = "";
    String ndata = "";
    int size=0;
    /**
     * Selects the field the pickers edit: 1 means inputData, and any other value (the code sets 2)
     * means inputNdata.
     */
    int dt=0;
    protected PowerManager.WakeLock mWakeLock;
    Cursor cursor = null;
    String myquery;
    String lin,cab;
    int ilin,icab,guardado;
    int linha =0;
    SimpleDateFormat datas;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_visita);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.editvisita));
        setSupportActionBar(toolbar);
        boolean autenticid=false;
        if (getString(R.string.app_name).startsWith("3bc"))autenticid=true;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        inputEntidade = (EditText) findViewById(R.id.inputEntidade);
        inputAssunto = (EditText) findViewById(R.id.inputAssunto);
        inputData = (EditText) findViewById(R.id.inputData);
        inputNdata = (EditText) findViewById(R.id.inputNdata);
        inputMensagem = (EditText) findViewById(R.id.inputMensagem);
        datas = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Intent i = getIntent();
        pid = i.getStringExtra("pid");
        // A pid of "0" means a new visit. The static entity code is cleared only on a fresh start
        // (savedInstanceState null), so a recreated screen keeps the entity already chosen.
        if ( pid.equals("0")) {
            if (savedInstanceState == null) codigoentidade = "";
        } else {
            // getDetalhesVisita takes its SQL from the static DatabaseHandler.myquery, so this
            // must be set just before the call. pid is quoted with sqlEscapeString, and rows are
            // limited to the current LoginActivity.dbprofile.
            DatabaseHandler.myquery = "SELECT  * FROM tabvis WHERE id LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and dbprofile LIKE '" + LoginActivity.dbprofile + "' ";
            HashMap<String, String> numquery = db.getDetalhesVisita();
            // An empty map means no matching row. The form stays blank, but pid keeps its value
            // and is passed on the next save.
            if (numquery.size() == 0)
            {
            } else {
                try {
                    codigoentidade = numquery.get("codent");
                    inputEntidade.setText(numquery.get("nomeent"));
                    inputAssunto.setText(numquery.get("assunto"));
                    inputData.setText(numquery.get("data"));
                    inputNdata.setText(numquery.get("novadata"));
                    inputMensagem.setText(numquery.get("mensagem"));
                    // Seeds the working strings from the loaded text so the pickers open at the
                    // stored date and time.
                    data = inputData.getText().toString();
                    ndata = inputNdata.getText().toString();
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
            }
        }
        btnEntidade = (ImageButton) findViewById(R.id.btnEntidade);
        // Opens the client list, tagged with "chama" = "visitas", under request code 100.
        btnEntidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AllClientsActivity.class);
                intent.putExtra("chama", "visitas");
                startActivityForResult(intent, 100);
            }
        });
            // If the field is empty, data is seeded with the current time so the pickers have a
            // parsable value. Otherwise the last stored value in data is reused.
            inputData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        dt=1;
                        if (inputData.getText().length() == 0) {
                            data = datas.format(new Date());
                            Log.e("pos","0 "+data);
                        }
                        showDatePicker();

                    }
                }
            });
        inputNdata.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        dt=2;
                        if (inputNdata.getText().length() == 0) {
                            ndata = datas.format(new Date());
                            Log.e("pos", "0 " + ndata);
                        }
                        showDatePicker();
                    }
                }
            });
    }
    /**
     * Closes the JDBC connection if one is held before finishing; a close failure is only printed.
     */
    @Override
    public void onBackPressed(){
        try{
            if(con != null) {
                con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finish();

    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent intent) {
        // A non-null parse result puts its contents into the entity field. Otherwise, a result
        // code of 100 restarts this screen with its original intent.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            inputEntidade.setText(contents);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            if (resultCode == 100) {
                Intent refresh = getIntent();
                finish();
                startActivity(refresh);
            }
        }
    }
    /**
     * Hides the soft keyboard for the given view's window, and does nothing if the input service
     * is unavailable.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)  view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void pullWakeLock() {
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * mWakeLock is assigned only in pullWakeLock, so that must run first.
     */
    public void releaseWakeLock() {
        mWakeLock.release();
    }

    /**
     * Resetting pid to "0" means the next save passes the value onCreate treats as a new visit.
     * The static entity code is cleared too, so gravavisita rejects a save until a new entity is
     * chosen.
     */
    public void limpacampos() {
        inputEntidade.setText("");
        inputAssunto.setText("");
        inputData.setText("");
        inputNdata.setText("");
        inputMensagem.setText("");
        codigoentidade = "";
        data="";
        ndata="";
        pid = "0";
    }

    /**
     * Only opt1 (cancel, which clears the form) and opt2 (save) are shown; the other three stay
     * hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem opt1 = menu.findItem(R.id.opt1);
        opt1.setIcon(R.drawable.ic_action_cancel);
        opt1.setTitle("Cancelar");
        opt1.setVisible(true);
        MenuItem opt2 = menu.findItem(R.id.opt2);
        opt2.setIcon(R.drawable.ic_action_save);
        opt2.setTitle("Gravar");
        opt2.setVisible(true);
        MenuItem opt3 = menu.findItem(R.id.opt3);
        opt3.setIcon(R.drawable.ic_action_search);
        opt3.setVisible(false);
        MenuItem opt4 = menu.findItem(R.id.opt4);
        opt4.setIcon(R.drawable.ic_action_share);
        opt4.setVisible(false);
        MenuItem opt5 = menu.findItem(R.id.opt5);
        opt5.setIcon(R.drawable.ic_action_accept);
        opt5.setVisible(false);
        return true;
    }
    /**
     * Home finishes the screen, opt1 clears the form, and opt2 saves. The hidden items are
     * consumed with no action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.opt1:
                limpacampos();
                return true;
            case R.id.opt2:
                gravavisita();
                return true;
            case R.id.opt3:
                return true;
            case R.id.opt4:
                return true;
            case R.id.opt5:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void gravavisita() {
        // Entity code, subject, message and date are required, with whitespace-only text counting
        // as empty. The next-date field is optional and may be saved empty.
        if (codigoentidade.length()<=0 || inputAssunto.getText().toString().trim().length() <=0 || inputMensagem.getText().toString().trim().length() <=0 || inputData.getText().toString().trim().length() <=0) {
            AppStatus.Mensagem(this, "Existem campos em falta, Verifique e tente novamente.");
        } else {
            // The form is cleared only after inserevisita is called, so a rejected save keeps what
            // the user typed.
            db.inserevisita(inputEntidade.getText().toString().trim(), inputAssunto.getText().toString().trim(), inputData.getText().toString().trim(), inputNdata.getText().toString().trim(), inputMensagem.getText().toString().trim(), codigoentidade, pid);
            limpacampos();
        }
    }

    /**
     * Month is converted to zero-based for the picker, so month text "07" becomes 6. Day and year
     * are passed as written.
     */
    private void showDatePicker() {
        com.daldadex.comgestonline.DatePickerFragment date = new com.daldadex.comgestonline.DatePickerFragment();
        Bundle args = new Bundle();
        if(dt==1){
            args.putInt("year", Integer.parseInt(data.substring(0, 4)));
            args.putInt("month", Integer.parseInt(data.substring(5, 7)) - 1);
            args.putInt("day", Integer.parseInt(data.substring(8, 10)));
        }else {
            args.putInt("year", Integer.parseInt(ndata.substring(0, 4)));
            args.putInt("month", Integer.parseInt(ndata.substring(5, 7)) - 1);
            args.putInt("day", Integer.parseInt(ndata.substring(8, 10)));
        }
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based, so it is shifted up by one and zero-padded below 9: 8
            // gives "09" and 9 gives "10". Days below 10 get a leading zero.
            String mesdata = String.valueOf(year) + "-" + (monthOfYear < 9 ? (String.valueOf("0" + String.valueOf(monthOfYear + 1))) : (String.valueOf(monthOfYear + 1))) + "-" + ((dayOfMonth) < 10 ? (String.valueOf("0" + String.valueOf(dayOfMonth))) : (String.valueOf(dayOfMonth)));
            if (dt==1) {
                // Keeps the old " HH:mm" tail (characters 10-16), so a date change alone leaves
                // the time intact until the time picker sets it.
                inputData.setText(mesdata + data.substring(10, 16));
                data=(mesdata + data.substring(10,16));
            }else{
                inputNdata.setText(mesdata + ndata.substring(10,16));
                ndata=(mesdata + ndata.substring(10,16));
            }
            // Chains straight into the time picker, which reads the hour and minute back from the
            // string just updated.
            showCustomTimePicker();
        }
    };
    public void showCustomTimePicker() {
        Calendar myCalender = Calendar.getInstance();
        int hour;
        int minute;
        if(dt==1){
            // Hour and minute are read from characters 11-13 and 14-16 of the working string.
            hour = Integer.parseInt(data.substring(11, 13));
            minute = Integer.parseInt(data.substring(14, 16));
        }else{
            hour = Integer.parseInt(ndata.substring(11, 13));
            minute = Integer.parseInt(ndata.substring(14, 16));
        }
        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // The listener only applies the time when the picker view is shown; otherwise the
                // field keeps the time from the date step.
                if (view.isShown()) {
                    myCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalender.set(Calendar.MINUTE, minuteOfHour);
                    int horas = myCalender.get(Calendar.HOUR_OF_DAY);
                    int minutos = myCalender.get(Calendar.MINUTE);
                    // Rebuilds the value from the first 10 characters (the date) plus the
                    // zero-padded time: hour 9 gives "09", and 10 stays "10".
                    String mesdata = (dt == 1 ? data : ndata).substring(0, 10) + " " + (String.valueOf(horas <= 9 ? (("0" + horas)) : (horas)) + ":" + String.valueOf(minutos <= 9 ? (("0" + minutos)) : (minutos)));
                    Log.e("novadata",mesdata);
                    if(dt==1){
                        inputData.setText(mesdata);
                        data=mesdata;
                    }else{
                        inputNdata.setText(mesdata);
                        ndata=mesdata;
                    }
                    Handler handler = new Handler();
                    // Moving focus to the message field after 200 ms takes focus off the date
                    // field, so focusing it again fires its focus listener and reopens the
                    // pickers.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputMensagem.requestFocus();
                            return;
                        }
                    }, 200);
                }
            }
        };
        // Opens in 24-hour mode, starting at the parsed hour and minute, with a transparent window
        // background.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar, myTimeListener, hour, minute, true);
        timePickerDialog.setTitle("Definir Hora:");
        timePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        timePickerDialog.show();

    }
}
