/*
 * Abstract DashboardActivity that also listens for list item clicks, leaving onItemClick to
 * subclasses.
 */
package com.mivorio.dev113735.app407068;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener {
}
