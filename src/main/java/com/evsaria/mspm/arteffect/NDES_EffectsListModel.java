package com.evsaria.mspm.arteffect;

/**
 * One entry of the art effect list: shown title, style name, icon and lock badge visibility.
 */
public class NDES_EffectsListModel {
    public final String title, styleName;
    public final int drawableRes, lockVisibility;

    public NDES_EffectsListModel(String title, String styleName, int drawableRes, int lockVisibility) {
        this.title = title;
        this.styleName = styleName;
        this.drawableRes = drawableRes;
        this.lockVisibility = lockVisibility;
    }
}
