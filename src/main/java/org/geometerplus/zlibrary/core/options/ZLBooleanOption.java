/*
 * Boolean setting that reads its stored text once, lazily, and stores only values that differ from
 * the default.
 */
package org.geometerplus.zlibrary.core.options;

public final class ZLBooleanOption extends ZLOption {
	private final boolean myDefaultValue;
	private boolean myValue;
	private boolean myIsSynchronized;

	public ZLBooleanOption(String group, String optionName, boolean defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue;
		myValue = defaultValue;
	}

	public boolean getValue() {
		if (!myIsSynchronized) {
			final String value = getConfigValue();
			if (value != null) {
				// Any stored text but "true" reads as false; no stored value keeps the default.
				myValue = "true".equals(value);
			}
			myIsSynchronized = true;
		}
		return myValue;
	}

	public void setValue(boolean value) {
		myValue = value;
		myIsSynchronized = true;
		if (value == myDefaultValue) {
			unsetConfigValue();
		} else {
			setConfigValue(value ? "true" : "false");
		}
	}
}
