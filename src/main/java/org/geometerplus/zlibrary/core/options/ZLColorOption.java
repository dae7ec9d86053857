/*
 * Keeps a colour setting as the decimal form of its packed RGB int. The value is read from storage
 * once, on the first getValue, and cached. Setting the default colour removes the stored entry
 * instead of writing it.
 */
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLColorOption extends ZLOption {
	private final ZLColor myDefaultValue;
	private ZLColor myValue;
	private boolean myIsSynchronized;

	public ZLColorOption(String group, String optionName, ZLColor defaultValue) {
		super(group, optionName);
		// A null default becomes black, whose packed value is 0.
		myDefaultValue = defaultValue != null ? defaultValue : new ZLColor(0);
		myValue = myDefaultValue;
	}

	public ZLColor getValue() {
		if (!myIsSynchronized) {
			final String value = getConfigValue();
			if (value != null) {
				try {
					// Text that does not parse as an int keeps the current value.
					myValue = new ZLColor(Integer.parseInt(value));
				} catch (NumberFormatException e) {
				}
			}
			myIsSynchronized = true;
		}
		return myValue;
	}

	public void setValue(ZLColor value) {
		if (value == null) {
			return;
		}
		myValue = value;
		myIsSynchronized = true;
		if (value.equals(myDefaultValue)) {
			unsetConfigValue();
		} else {
			setConfigValue(String.valueOf(value.getIntValue()));
		}
	}
}
