package com.mivorio.dev113735.app407068;

/** Built once, on the first read of Holder.INSTANCE. */
final class LazySingleton {

	private LazySingleton() {
	}

	static final class Holder {
		static final LazySingleton INSTANCE = new LazySingleton();
	}
}
