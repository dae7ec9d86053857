/*
 * Keeps a string setting, read from storage once on the first getValue; any stored string is taken
 * as it is.
 */
package org.geometerplus.zlibrary.core.options;

public final class ZLStringOption extends ZLOption {
	private final String myDefaultValue;
	private String myValue;
	private boolean myIsSynchronized;

	public ZLStringOption(String group, String optionName, String defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue != null ? defaultValue : "";
		myValue = myDefaultValue;
	}

	public String getValue() {
		if (!myIsSynchronized) {
			final String value = getConfigValue();
			if (value != null) {
				myValue = value;
			}
			myIsSynchronized = true;
		}
		return myValue;
	}

	public void setValue(String value) {
		if (value == null) {
			// null means the default, so setValue(null) removes the stored entry and later reads
			// give the default.
			value = myDefaultValue;
		}
		myValue = value;
		myIsSynchronized = true;
		if (value.equals(myDefaultValue)) {
			unsetConfigValue();
		} else {
			setConfigValue(value);
		}
	}
}
