/*
 * Stand-in for the preference library's fragment under the obfuscated member name the app
 * overrides: a support Fragment whose a() adds the preferences when it is created, and which
 * shows the list of preferences it holds.
 */
package android.support.v7.preference;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {

    /** Titles of the preferences that a() added; none in this stand-in's callers. */
    protected final List<String> preferences = new ArrayList<>();

    /** Adds the fragment's preferences. */
    public abstract void a();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, preferences));
        return list;
    }
}
