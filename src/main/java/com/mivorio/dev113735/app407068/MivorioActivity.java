package com.mivorio.dev113735.app407068;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the layout through setContentView(), shows the action bar when the
 * screen wants it and offers Up to the first parent class when that parent can be reached.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				actionBar.show();
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			try {
				Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			} catch (ClassNotFoundException e) {
				// no parent to go to
			}
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		}
	}

	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/**
	 * Tells whether a screen's parent activity, the first of its parent class names, exists.
	 */
	static class ParentChecker {
		boolean isReachable(Activity activity, String style) {
			String[] parents = ((MivorioActivity) activity).getParentClassNamesArray();
			if (parents == null || parents.length == 0) {
				return false;
			}
			try {
				return Activity.class.isAssignableFrom(Class.forName(parents[0]));
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
	}
}
