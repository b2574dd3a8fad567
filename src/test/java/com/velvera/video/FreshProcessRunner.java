package com.velvera.video;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, as in a fresh process: the app's process-wide
 * singletons (BFVideoManager, BFVideoApp's database helper) start anew with each test's app.
 */
public class FreshProcessRunner extends RobolectricTestRunner {
    public FreshProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a configuration no other test has gets a sandbox no other test uses
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(method.getDeclaringClass().getName() + "$" + method.getName())
                .build();
    }
}
