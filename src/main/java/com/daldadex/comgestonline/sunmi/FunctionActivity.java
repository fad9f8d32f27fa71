/*
 * Binding starts in onCreate and is released in onDestroy. Each button reads the shared helper's
 * state when tapped, so a tap made before the service connects either warns or does nothing. The
 * state text is refreshed by polling instead of a callback from the helper.
 */
package com.daldadex.comgestonline.sunmi;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.utils.SunmiPrintHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sunmi built-in printer test: shows the printer state and mode, prints a test text, the label of
 * the last article looked up, and feeds paper.
 */
public class FunctionActivity extends AppCompatActivity {

    TextView txtEstado, txtModo;
    Button btnTexto, btnEtiqueta, btnAvancar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunmi_activity_function);

        txtEstado = (TextView) findViewById(R.id.txtEstado);
        txtModo = (TextView) findViewById(R.id.txtModo);
        btnTexto = (Button) findViewById(R.id.btnTexto);
        btnEtiqueta = (Button) findViewById(R.id.btnEtiqueta);
        btnAvancar = (Button) findViewById(R.id.btnAvancar);

        // The state is Check unless the bind failed outright, and mostraEstado keeps polling until
        // it changes.
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
        mostraEstado();

        btnTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Found state prints; Check, Lost and No all show the not-found message.
                if (SunmiPrintHelper.getInstance().sunmiPrinter != SunmiPrintHelper.FoundSunmiPrinter) {
                    Toast.makeText(FunctionActivity.this, R.string.prn_sunmi_nao, Toast.LENGTH_LONG).show();
                    return;
                }
                // empnome may be null before login, and an empty company line is printed then.
                String empresa = LoginActivity.empnome == null ? "" : LoginActivity.empnome;
                String data = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                SunmiPrintHelper.getInstance().printText(empresa + "\nTeste de impressao\n" + data + "\n");
                // Three extra lines follow the text, the same feed as the third button.
                SunmiPrintHelper.getInstance().feedPaper(3);
            }
        });

        btnEtiqueta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label needs the printer in label mode. In receipt mode, or with no service, a
                // toast is shown instead. The type passed contains neither "palete" nor "estante",
                // so printEtiqueta uses its smallest size, 24.
                if (SunmiPrintHelper.getInstance().isLabelMode()) {
                    SunmiPrintHelper.getInstance().printEtiqueta("etq-prateleira (portatil)");
                } else {
                    Toast.makeText(FunctionActivity.this, R.string.toast_12, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SunmiPrintHelper.getInstance().feedPaper(3);
            }
        });
    }

    /**
     * Shows the state; while the service is still being checked it looks again every 2 seconds.
     */
    private void mostraEstado() {
        int estado = SunmiPrintHelper.getInstance().sunmiPrinter;
        if (estado == SunmiPrintHelper.FoundSunmiPrinter) {
            txtEstado.setText(R.string.prn_sunmi_encontrada);
        } else if (estado == SunmiPrintHelper.CheckSunmiPrinter) {
            txtEstado.setText(R.string.prn_sunmi_verificar);
            // The Handler is created on the main thread, so the check reruns there every 2000 ms
            // until the state leaves Check or the activity is finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mostraEstado();
                    }
                }
            }, 2000);
        } else if (estado == SunmiPrintHelper.LostSunmiPrinter) {
            txtEstado.setText(R.string.prn_sunmi_perdida);
        } else {
            txtEstado.setText(R.string.prn_sunmi_nao);
        }
        // Without a service isLabelMode is false, so the mode line shows receipt mode.
        txtModo.setText(SunmiPrintHelper.getInstance().isLabelMode() ? R.string.prn_sunmi_etiquetas : R.string.prn_sunmi_talao);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is a single shared instance, so unbinding here also drops the service for any
        // other screen using it.
        SunmiPrintHelper.getInstance().deInitSunmiPrinterService(this);
    }
}
