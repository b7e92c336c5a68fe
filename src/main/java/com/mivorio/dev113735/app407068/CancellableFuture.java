/*
 * Subtype of Cancellable that adds no methods of its own.
 */
package com.mivorio.dev113735.app407068;

public interface CancellableFuture extends Cancellable {
}
