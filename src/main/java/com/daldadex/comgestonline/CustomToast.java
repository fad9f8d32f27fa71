package com.daldadex.comgestonline;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
    Context context;
    public static void showToastMessage(Context context, String msg) {
        // Messages of 31 characters or more show long; 30 or fewer show short.
        int duration = (msg.length() > 30) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT; // If message is longer than 30 chars, change toast duration to long

        // context must be an Activity; any other Context fails this cast with ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.customtoast, (ViewGroup) ((Activity) context).findViewById(R.id.custom_toast_layout)); // Inflate the layout from XML

        TextView text = (TextView) layout.findViewById(R.id.custom_toast_message);
        text.setText(msg);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); // Aligning toast to vertical middle of layout
        toast.setDuration(duration); // Toast's length (Long or Short)
        toast.setView(layout); // Set the layout of toast
        toast.show();
    }
}
