package com.daldadex.comgestonline;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Date picker dialog. The caller passes the start date in the arguments ("year", "month" 0-based,
 * "day"; today when missing) and gets the chosen date through the listener set with setCallBack.
 */
public class DatePickerFragment extends DialogFragment {
	DatePickerDialog.OnDateSetListener ondateSet;

	public DatePickerFragment() {
	}

	public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
		ondateSet = ondate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored after its screen was recreated (e.g. the device rotated): the listener is not
		// kept, so a date picked here would reach no caller. The picker closes instead.
		if (ondateSet == null) dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		Bundle args = getArguments();
		if (args != null) {
			year = args.getInt("year", year);
			month = args.getInt("month", month);
			day = args.getInt("day", day);
		}
		return new DatePickerDialog(getActivity(), ondateSet, year, month, day);
	}
}
