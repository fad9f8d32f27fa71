/*
 * Connection and hand-off happen in a fixed order. onCreate reads the extras and binds the
 * service. onServiceConnected stores the binder and connects at once when an IP came in the
 * intent. A successful connection opens TscActivity, and onResume closes this screen once voltei
 * has been set. binder and voltei are static so they are shared across screens. The ligado flag
 * tracks whether a port is open, so onResume and onDestroy disconnect only what was connected.
 */
package com.daldadex.comgestonline.xprinterutils.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.PosprinterService;

/**
 * Xprinter (TSC) label printer: binds the printer service, connects to the printer at "ip"
 * (port 9100) and opens TscActivity with "auto" and "quantidade". TscActivity prints through
 * binder and sets voltei to 1 when it leaves; this screen then disconnects and closes. Without an
 * "ip" extra (printer test) the user types the IP and connects.
 */
public class XprintActivity extends AppCompatActivity {

    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected.
     */
    public static IMyBinder binder;
    public static int voltei = 0;

    /**
     * Defaults kept when the matching extra is absent; an empty modelo is passed on to TscActivity
     * as it is.
     */
    String modelo = "", ip = "", quantidade = "1", auto = "0";
    boolean ligado = false;

    EditText inputIP;
    Button btnLigar;
    TextView txtEstado;

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type leaves binder null, so the connect button then does nothing
            // and only the status line reports the problem.
            if (service instanceof IMyBinder) {
                binder = (IMyBinder) service;
                // Connects automatically only when an IP came with the intent; in test mode the
                // user must press the button.
                if (ip.length() != 0) {
                    liga();
                }
            } else {
                txtEstado.setText(getString(R.string.prn_sem_servico));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            ligado = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xp_activity_xprint);

        inputIP = (EditText) findViewById(R.id.inputIP);
        btnLigar = (Button) findViewById(R.id.btnLigar);
        txtEstado = (TextView) findViewById(R.id.txtEstado);

        // Reset on each creation so a value left by an earlier job does not close this screen at
        // its first onResume.
        voltei = 0;
        Intent intent = getIntent();
        if (intent.getStringExtra("modelo") != null) modelo = intent.getStringExtra("modelo");
        if (intent.getStringExtra("ip") != null) ip = intent.getStringExtra("ip").trim();
        if (intent.getStringExtra("auto") != null) auto = intent.getStringExtra("auto");
        // TscActivity parses quantidade as the copy count, so it must be a whole number.
        try {
            // " 3 " gives 3, and "0" or "-2" give 1. A missing extra (null.trim throws) or text
            // such as "abc" also falls back to 1.
            quantidade = String.valueOf(Math.max(1, Integer.parseInt(intent.getStringExtra("quantidade").trim())));
        } catch (Exception e) {
            quantidade = "1";
        }

        if (ip.length() == 0) {
            // Printer test: start from the documents printer of the settings (without a modelo,
            // the template TscActivity prints automatically is the documents one), else the
            // prices printer.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String ippref = sp.getString("prefIPIDocumentos", "");
            if (ippref.length() == 0) {
                ippref = sp.getString("prefIPIPrecos", "");
            }
            inputIP.setText(ippref);
        } else {
            inputIP.setText(ip);
        }

        btnLigar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed IP replaces the one from the intent. If the service is not bound yet,
                // the tap is ignored with no message.
                ip = inputIP.getText().toString().trim();
                if (ip.length() == 0) {
                    AppStatus.Mensagem(XprintActivity.this, "Indique o IP da impressora.");
                } else if (binder != null) {
                    liga();
                }
            }
        });

        bindService(new Intent(this, PosprinterService.class), conn, Context.BIND_AUTO_CREATE);
    }

    private void liga() {
        txtEstado.setText(getString(R.string.prn_a_ligar) + " " + ip);
        // Port 9100 is fixed. On success the status shows connected and TscActivity opens; on
        // failure the user gets a message and stays here to retry.
        binder.connectNetPort(ip, 9100, new UiExecute() {
            @Override
            public void onsucess() {
                ligado = true;
                txtEstado.setText(getString(R.string.prn_ligada) + " " + ip);
                abreTsc();
            }

            @Override
            public void onfailed() {
                ligado = false;
                txtEstado.setText(getString(R.string.prn_sem_ligacao) + " " + ip);
                AppStatus.Mensagem(XprintActivity.this, "Sem conexão á Impressora " + ip);
            }
        });
    }

    private void abreTsc() {
        PrintingActivity.limpaNulos();
        Intent i = new Intent(getApplicationContext(), TscActivity.class);
        i.putExtra("modelo", modelo);
        i.putExtra("auto", auto);
        i.putExtra("quantidade", quantidade);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TscActivity sets voltei when it closes: the job is over.
        if (voltei == 1) {
            voltei = 0;
            // The disconnect is fire-and-forget: both results are ignored and the screen finishes
            // at once.
            if (binder != null && ligado) {
                binder.disconnectCurrentPort(new UiExecute() {
                    @Override
                    public void onsucess() {
                    }

                    @Override
                    public void onfailed() {
                    }
                });
            }
            ligado = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only if still connected. onResume clears ligado after its own disconnect, so
        // the port is not closed twice. The service bound in onCreate is then unbound.
        if (binder != null && ligado) {
            binder.disconnectCurrentPort(new UiExecute() {
                @Override
                public void onsucess() {
                }

                @Override
                public void onfailed() {
                }
            });
        }
        unbindService(conn);
    }
}
