package com.evsaria.mspm.interfc;

/** Told when the sticker sheet closes, so the bar highlight can be reset. */
public interface EffectListener {
    void onReset();
}
