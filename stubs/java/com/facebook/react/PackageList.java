// Stand-in for React Native's PackageList, which its build tooling generates with the packages of
// the JS dependencies it links. No such dependency is linked here, so the list starts empty; it is
// a new mutable list on each call, for the caller to add its own packages.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public class PackageList {
    public PackageList(Application application) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
