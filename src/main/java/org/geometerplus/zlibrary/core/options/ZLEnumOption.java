/*
 * Keeps an enum setting as the constant's name. The value is read from storage once, on the first
 * getValue, and the default constant is stored as nothing.
 */
package org.geometerplus.zlibrary.core.options;

public final class ZLEnumOption<T extends Enum<T>> extends ZLOption {
	private final T myDefaultValue;
	private T myValue;
	private boolean myIsSynchronized;

	public ZLEnumOption(String group, String optionName, T defaultValue) {
		super(group, optionName);
		myDefaultValue = defaultValue;
		myValue = defaultValue;
	}

	public T getValue() {
		if (!myIsSynchronized) {
			final String value = getConfigValue();
			if (value != null) {
				try {
					// Needs a non-null default to find the enum class; an unknown name throws
					// IllegalArgumentException, which keeps the current value.
					myValue = Enum.valueOf(myDefaultValue.getDeclaringClass(), value);
				} catch (IllegalArgumentException e) {
				}
			}
			myIsSynchronized = true;
		}
		return myValue;
	}

	public void setValue(T value) {
		if (value == null) {
			return;
		}
		myValue = value;
		myIsSynchronized = true;
		if (value == myDefaultValue) {
			unsetConfigValue();
		} else {
			setConfigValue(value.name());
		}
	}
}
