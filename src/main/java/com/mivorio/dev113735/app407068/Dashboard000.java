/*
 * Home screen list whose row titles come from dashboard_000_titles and whose targets come from
 * dashboard_000_classes at the same index. A tap resolves the class by name and starts it as an
 * activity. Youtube157027 is the exception: it is run through its own runIntent instead.
 */
package com.mivorio.dev113735.app407068;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the app's sections by title and opens the one tapped.
 */
public class Dashboard000 extends ActionBarListDashboardActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.dashboard_000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.dashboard_000_titles)));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The two arrays must line up in order, and the classes array must be at least as long as
		// the titles array, or this throws ArrayIndexOutOfBoundsException.
		String className = getResources().getStringArray(R.array.dashboard_000_classes)[position];
		// The match is by full class name, so the array entry must equal Youtube157027's
		// package-qualified name.
		if (Youtube157027.class.getName().equals(className)) {
			new Youtube157027().runIntent(this);
			return;
		}
		try {
			// A class name that cannot be found leaves the tap without effect.
			ActivityLauncher.start(this, new Intent(this, Class.forName(className)));
		} catch (ClassNotFoundException e) {
			// do nothing
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.app_name);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
