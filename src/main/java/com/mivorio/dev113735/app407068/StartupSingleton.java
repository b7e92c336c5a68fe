package com.mivorio.dev113735.app407068;

/** Built once, on the first read of Holder.INSTANCE. */
final class StartupSingleton {

	private StartupSingleton() {
	}

	static final class Holder {
		static final StartupSingleton INSTANCE = new StartupSingleton();
	}
}
