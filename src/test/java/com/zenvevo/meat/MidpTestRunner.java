/*
 * Makes Robolectric load javax.microedition classes inside its sandbox, so they see the same
 * Android classes as the code under test. The runner copies the default class-loader configuration
 * through its Builder and rebuilds it as an anonymous subclass whose shouldAcquire also claims
 * those class names.
 */
package com.zenvevo.meat;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class outside its sandbox, where this project's own javax.microedition layer
 * would meet a second copy of the Android classes. This runner loads javax.microedition.* inside the sandbox too.
 */
public class MidpTestRunner extends RobolectricTestRunner {
    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // The Builder fields carry every default setting over unchanged, so the only change is the
        // override below.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // Every other class name is left to the default decision.
                return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
            }
        };
    }
}
