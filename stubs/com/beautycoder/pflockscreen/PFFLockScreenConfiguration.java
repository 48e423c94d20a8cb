// Stand-in for the PIN lock-screen library's configuration: the settings the PIN screen uses.
package com.beautycoder.pflockscreen;

import android.content.Context;
import android.view.View;

/**
 * Keeps the PIN screen's settings; the Builder writes each setter straight into one configuration
 * object and build hands back that same object, so later setter calls still change it.
 */
public class PFFLockScreenConfiguration {
    public static final int MODE_CREATE = 0;
    public static final int MODE_AUTH = 1;

    private String title = "";
    private String leftButton = "";
    private View.OnClickListener onLeftButtonClickListener;
    private boolean clearCodeOnError;
    private int codeLength = 4;
    private int mode = MODE_AUTH;

    private PFFLockScreenConfiguration() {
    }

    public String getTitle() { return title; }
    public String getLeftButton() { return leftButton; }
    public View.OnClickListener getOnLeftButtonClickListener() { return onLeftButtonClickListener; }
    public boolean isClearCodeOnError() { return clearCodeOnError; }
    public int getCodeLength() { return codeLength; }
    public int getMode() { return mode; }

    public static class Builder {
        private final PFFLockScreenConfiguration config = new PFFLockScreenConfiguration();

        public Builder(Context context) {
        }

        public Builder setTitle(String title) { config.title = title; return this; }
        /** This stand-in has no fingerprint reader: both fingerprint settings are ignored. */
        public Builder setUseFingerprint(boolean useFingerprint) { return this; }
        public Builder setAutoShowFingerprint(boolean autoShowFingerprint) { return this; }
        public Builder setClearCodeOnError(boolean clearCodeOnError) { config.clearCodeOnError = clearCodeOnError; return this; }
        public Builder setCodeLength(int codeLength) { config.codeLength = codeLength; return this; }
        public Builder setMode(int mode) { config.mode = mode; return this; }

        public Builder setLeftButton(String text, View.OnClickListener listener) {
            config.leftButton = text;
            config.onLeftButtonClickListener = listener;
            return this;
        }

        public PFFLockScreenConfiguration build() { return config; }
    }
}
