package com.daldadex.comgestonline.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.daldadex.comgestonline.R;

public class Tools {

	// This function returns true or false depending on if bluetooth is on or not.
	public static boolean isBlueToothOn(Context context) {
        // A null adapter means the device has no Bluetooth.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
    		Toast.makeText(context, context.getString(R.string.bluetooth_not_available), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
    		Toast.makeText(context, context.getString(R.string.turnon_bluetooth), Toast.LENGTH_LONG).show();
        	// Asks the user to turn Bluetooth on but returns false without waiting, so callers
        	// must check again later.
        	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	context.startActivity(enableBtIntent);
            return false;
        }
        return true;
	}

}
