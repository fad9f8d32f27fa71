/*
 * Static helpers that hand work to the printerplus app by explicit component. sendOrder starts its
 * PrintService with the StructReport and an S2PRINT flag as extras. sendPDF opens its
 * SharedContent activity with a PDF Uri.
 */
package es.valrarex.printerplus.printcom.models;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

public class PrintTool {

    static public void sendOrder(Context ctx, StructReport mstr) {
        Intent n = new Intent();
        n.setComponent(new ComponentName("es.valrarex.printerplus", "es.valrarex.printerplus.PrintService"));
        n.putExtra("S2PRINT", true);
        n.putExtra("STRUCTREPORT", (Parcelable) mstr);
        n.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 26 a background app must use startForegroundService, and the started service is
        // then expected to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            ctx.startForegroundService(n);
        } else {
            ctx.startService(n);
        }
    }
    static public void sendPDF(Context ctx, Uri uriPdf) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("es.valrarex.printerplus", "es.valrarex.printerplus.SharedContent");
        // Lets the receiving app read uriPdf even when the Uri points into this app's own content
        // provider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uriPdf);
        intent.setType("application/pdf");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
