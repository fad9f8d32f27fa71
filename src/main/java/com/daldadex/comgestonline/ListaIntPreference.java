package com.daldadex.comgestonline;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Lista de preferências cujo valor escolhido é gravado como número inteiro: o UserPreferencesActivity
 * lê o intervalo da sincronização automática (syncFrequencyValues, em minutos) com getInt.
 */
public class ListaIntPreference extends ListPreference {

	public ListaIntPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		return String.valueOf(getPersistedInt(0));
	}
}
