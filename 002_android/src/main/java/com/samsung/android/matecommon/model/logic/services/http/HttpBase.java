/*
 * Empty base type that EnfResponse extends; it declares no members.
 */
package com.samsung.android.matecommon.model.logic.services.http;

public class HttpBase {
}
