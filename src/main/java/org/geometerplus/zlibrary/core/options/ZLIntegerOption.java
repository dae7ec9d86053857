/*
 * Keeps an int setting as its decimal string. It is read from storage once, on the first getValue,
 * and cached after that, even when nothing is stored.
 */
package org.geometerplus.zlibrary.core.options;

public final class ZLIntegerOption extends ZLOption {
	private final int myDefaultValue;
	private int myValue;
	private boolean myIsSynchronized;

	public ZLIntegerOption(String group, String optionName, int defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue;
		myValue = defaultValue;
	}

	public int getValue() {
		if (!myIsSynchronized) {
			final String value = getConfigValue();
			if (value != null) {
				try {
					myValue = Integer.parseInt(value);
				} catch (NumberFormatException e) {
				}
			}
			myIsSynchronized = true;
		}
		return myValue;
	}

	public void setValue(int value) {
		myValue = value;
		myIsSynchronized = true;
		// The default is not stored, so with no entry getValue keeps returning it.
		if (value == myDefaultValue) {
			unsetConfigValue();
		} else {
			setConfigValue(String.valueOf(value));
		}
	}
}
