package com.zenvotec;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with one Apache HttpClient: the app's org.apache.http classes all come from the
 * httpclient jar, as on a phone they all come from its one library, and not partly from the
 * framework jar, whose SSLSocketFactory that httpclient can't use for https.
 */
public class CampusTestRunner extends RobolectricTestRunner {

	public CampusTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
