// Stand-in for React Native's JavaScriptModule: marker of the JS-side modules that native code calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
