package com.mivorio.dev113735.app407068;

import android.widget.AdapterView;

/**
 * Adds item click handling to MivorioActivity; subclasses supply onItemClick.
 */
public abstract class ActionBarListActivity extends MivorioActivity implements AdapterView.OnItemClickListener {
}
