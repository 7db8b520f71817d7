/*
 * A click opens a date picker at the profile's date of birth, or at today when none is set. The
 * picked date is saved to the profile as epoch milliseconds and shown formatted.
 */
package com.telbevio.sdk;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.Calendar;

/**
 * Lets the player pick their date of birth, from the one the profile holds.
 */
public class DobClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private final PersonalActivity activity;

	public DobClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Calendar calendar = Calendar.getInstance();
		Long dob = PersonalActivity.getProfile(activity).getDob();
		if (dob != null) {
			calendar.setTimeInMillis(dob);
		}
		new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Clearing drops the current time of day, so the stored value is local midnight of the
		// picked date.
		calendar.clear();
		// Calendar and DatePicker both count months from 0, so month passes through unchanged.
		calendar.set(year, month, day);
		PersonalActivity.getProfile(activity).setDob(calendar.getTimeInMillis());
		PersonalActivity.getDobView(activity).setText(TextFormatter.formatDate(calendar.getTime()));
	}
}
