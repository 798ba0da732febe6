/*
 * Maps an index to min plus the index, multiplied by 15 when quarter is set, and formats it with
 * the given pattern or as a plain integer.
 */
package com.elvezo.bymetaxi.wheel;

/**
 * Wheel items for the numbers min to max. With quarter set each item stands for that many
 * quarter hours, so 0 to 3 show 00, 15, 30 and 45 with the format "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private boolean quarter;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null, false);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format, boolean quarter) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.quarter = quarter;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included, so 0 to 23 gives 24 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// For example, min 0 and index 2 with quarter set give 30, and index 0 with "%02d" gives
		// "00".
		int value = minValue + index;
		if (quarter) {
			value *= 15;
		}
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Only the first and last items are measured; for 0 to 59 this gives max(1, 2) = 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
