package com.linklib.listeners;

import java.io.File;

/**
 * Listener of the app core. Every callback does nothing here; a listener overrides the ones it
 * needs. Callbacks come from the core's worker threads.
 */
public abstract class OnSimpleActListener {
    /**
     * Activation or login ended: ready tells whether it succeeded, from where it came from or why
     * it failed.
     */
    public void onAct(boolean ready, String from) {
    }

    /**
     * A token was delivered (UsrInfo holds it).
     */
    public void onToken() {
    }

    /**
     * An update package is ready to install.
     */
    public void onUpdate(File apk, String sign) {
    }

    /**
     * A payment ended, or the account was found to need one (isPay false).
     */
    public void onPay(boolean isPay, String log) {
    }
}
