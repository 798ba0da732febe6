/*
 * Pair of callbacks, each given the WheelView whose scrolling starts or finishes.
 */
package com.elvezo.bymetaxi.wheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
