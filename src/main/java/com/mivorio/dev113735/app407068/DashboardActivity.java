package com.mivorio.dev113735.app407068;

/**
 * Base of the top-level screens, which have no parent to go Up to.
 */
public abstract class DashboardActivity extends MivorioActivity {

	@Override
	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return false;
	}
}
