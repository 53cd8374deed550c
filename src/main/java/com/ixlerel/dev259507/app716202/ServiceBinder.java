/*
 * Clients cast the IBinder from onServiceConnected to this type and read serviceRef, as the
 * activity does for both its services.
 */
package com.ixlerel.dev259507.app716202;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to the clients of a local service; it only refers to the service weakly,
 * so get() may yield null once the service is gone.
 */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<>(service);
    }
}
