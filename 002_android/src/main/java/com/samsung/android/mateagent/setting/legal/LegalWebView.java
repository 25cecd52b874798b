/*
 * Declares an empty public class with no members or behavior.
 */
package com.samsung.android.mateagent.setting.legal;

public class LegalWebView {
}
