/*
 * Declares an empty class with no fields or methods.
 */
package com.samsung.android.mateagent.common.uidata;

public class UiDataResourceValidation {
}
