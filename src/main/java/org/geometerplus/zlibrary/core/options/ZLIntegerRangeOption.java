package org.geometerplus.zlibrary.core.options;

/**
 * An integer kept within [MinValue, MaxValue]; values outside are clipped.
 */
public final class ZLIntegerRangeOption extends ZLOption {
	public final int MinValue;
	public final int MaxValue;

	private final int myDefaultValue;
	private int myValue;
	private boolean myIsSynchronized;

	public ZLIntegerRangeOption(String group, String optionName, int minValue, int maxValue, int defaultValue) {
		super(group, optionName);
		MinValue = minValue;
		MaxValue = maxValue;
		myDefaultValue = clip(defaultValue);
		myValue = myDefaultValue;
	}

	private int clip(int value) {
		return Math.max(MinValue, Math.min(MaxValue, value));
	}

	public int getValue() {
		if (!myIsSynchronized) {
			final String value = getConfigValue();
			if (value != null) {
				try {
					myValue = clip(Integer.parseInt(value));
				} catch (NumberFormatException e) {
				}
			}
			myIsSynchronized = true;
		}
		return myValue;
	}

	public void setValue(int value) {
		value = clip(value);
		myValue = value;
		myIsSynchronized = true;
		if (value == myDefaultValue) {
			unsetConfigValue();
		} else {
			setConfigValue(String.valueOf(value));
		}
	}
}
