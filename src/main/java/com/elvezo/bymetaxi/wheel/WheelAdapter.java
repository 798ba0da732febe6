/*
 * Supplies a wheel's item count, item text by index, and maximum length.
 */
package com.elvezo.bymetaxi.wheel;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
