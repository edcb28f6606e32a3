// Stand-in for React Native's ViewManager: makes the native views that JS places by name. The app
// registers none; only the type is needed by ReactPackage.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
