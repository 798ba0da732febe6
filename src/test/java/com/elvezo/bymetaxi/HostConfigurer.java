/*
 * Extends Robolectric's default instrumentation with one exclusion: classes under org.apache.http.
 * are loaded from the test class path by the normal loader, so the app's HTTP client and its
 * socket factories come from the same library. super.configure runs first, so the default setup
 * stays intact.
 */
package com.elvezo.bymetaxi;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * The host's Apache HTTP client is one library, as a device's is: the Android jar Robolectric runs holds a
 * few org.apache.http classes of its own (an older SSLSocketFactory among them, which the client's
 * https scheme can't use), so that package is taken from the class path, not from the Android jar.
 * Robolectric finds this class through META-INF/services.
 */
public class HostConfigurer extends AndroidConfigurer {

	public HostConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
