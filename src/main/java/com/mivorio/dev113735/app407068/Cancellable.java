/*
 * Declares a single cancel method that takes a boolean and returns a boolean.
 */
package com.mivorio.dev113735.app407068;

public interface Cancellable {
	boolean cancel(boolean b);
}
