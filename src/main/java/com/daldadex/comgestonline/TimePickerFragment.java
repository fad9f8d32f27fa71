package com.daldadex.comgestonline;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Time picker dialog (24 h). The caller passes the start time in the arguments ("hour", "minute";
 * now when missing) and gets the chosen time through the listener set with setCallBack.
 */
public class TimePickerFragment extends DialogFragment {
	TimePickerDialog.OnTimeSetListener ontimeSet;

	public TimePickerFragment() {
	}

	public void setCallBack(TimePickerDialog.OnTimeSetListener ontime) {
		ontimeSet = ontime;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		Bundle args = getArguments();
		if (args != null) {
			hour = args.getInt("hour", hour);
			minute = args.getInt("minute", minute);
		}
		return new TimePickerDialog(getActivity(), ontimeSet, hour, minute, true);
	}
}
