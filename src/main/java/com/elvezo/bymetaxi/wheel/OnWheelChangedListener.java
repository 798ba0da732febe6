/*
 * Callback signature receiving a WheelView plus its previous and new values.
 */
package com.elvezo.bymetaxi.wheel;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
