// Stand-in for React Native's NativeModule: a Java object that JS can call, found by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /** Called once the module's React context is set up. */
    void initialize();

    /** Called when the module's React context is torn down. */
    void invalidate();
}
