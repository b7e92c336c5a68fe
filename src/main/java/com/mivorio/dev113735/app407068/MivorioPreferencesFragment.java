/*
 * A PreferenceFragmentCompat whose onCreatePreferences is final and empty, so it adds no
 * preferences.
 */
package com.mivorio.dev113735.app407068;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat {

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}
}
