package com.mivorio.dev113735.app407068;

import android.os.Binder;

/** The binder of a local service: hands the service itself to whoever binds. */
final class ServiceBinder<T> extends Binder {

	private final T service;

	ServiceBinder(T service) {
		this.service = service;
	}

	T getService() {
		return service;
	}
}
