/*
 * Declares an empty listener type that SwitchButton holds as a field.
 */
package com.view.util;

public interface OnSwitchChangeListener {
}
