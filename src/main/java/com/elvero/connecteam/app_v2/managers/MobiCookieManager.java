package com.elvero.connecteam.app_v2.managers;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

public class MobiCookieManager {

    private static volatile MobiCookieManager instance;
    private CookieManager mCookieManager = null;

    private MobiCookieManager() {

    }


    public static MobiCookieManager getInstance() {
        if (instance == null) {
            synchronized (MobiCookieManager.class) {
                if (instance == null) {
                    instance = new MobiCookieManager();
                    instance.init();
                }
            }
        }
        return instance;
    }


    private void init() {
        mCookieManager = new CookieManager();
        // Installs this manager as the process-wide default, so URL connections read and write
        // cookies through this store. The default policy accepts cookies only from the original
        // server.
        CookieHandler.setDefault(mCookieManager);
    }

    /**
     * Save a received cookie to the CookieStore
     *
     * @param mCookie the cookie to store under its domain
     */
    public void setCookie(HttpCookie mCookie) {
        // The domain must be set and must parse as a URI. Otherwise URI.create throws
        // IllegalArgumentException.
        mCookieManager.getCookieStore().add(URI.create(mCookie.getDomain()), mCookie);
    }

    /**
     * Clears the cookies held by the CookieManager
     */
    public void initCookieToView() {
        clearCookieStore(mCookieManager);
    }

    /**
     * Removes all cookies from the given manager's store
     *
     * @param cookieManager the manager whose store is cleared
     */
    private void clearCookieStore(final CookieManager cookieManager) {
        // Removes every cookie in this store, which is the one installed process-wide in init.
        if (cookieManager.getCookieStore().getCookies().size() > 0)
            cookieManager.getCookieStore().removeAll();
    }
}
