/*
 * Declares a refresh action plus a readiness query for implementers.
 */
package com.mivorio.dev113735.app407068;

public interface Refreshable
{
	void refresh();
	boolean isReady();
}
