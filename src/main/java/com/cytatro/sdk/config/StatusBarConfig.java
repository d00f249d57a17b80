/*
 * Holds status bar settings: a light-style flag, a color value and a color resource id, each set
 * through a setter that returns this so calls can be chained.
 */
package com.cytatro.sdk.config;

import java.io.Serializable;

public class StatusBarConfig implements Serializable {

    /**
     * Boxed so it stays null until setLightStatusBar is called, so callers that unbox
     * isLightStatusBar's result must handle null.
     */
    private Boolean lightStatusBar;
    private int statusBarColor;
    private int statusBarColorResId;

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getStatusBarColorResId() {
        return statusBarColorResId;
    }

    public Boolean isLightStatusBar() {
        return lightStatusBar;
    }

    public StatusBarConfig setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
        return this;
    }

    public StatusBarConfig setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
        return this;
    }

    public StatusBarConfig setStatusBarColorResId(int colorResId) {
        this.statusBarColorResId = colorResId;
        return this;
    }
}
