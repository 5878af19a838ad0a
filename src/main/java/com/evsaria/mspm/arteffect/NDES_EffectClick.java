package com.evsaria.mspm.arteffect;

/**
 * Called when an effect of the art screen is chosen by name.
 */
public interface NDES_EffectClick {
    void onEffectClick(String effectName);
}
