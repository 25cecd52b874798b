/*
 * Marks fields whose String or String-array values collectDownloads reads by reflection as
 * download URLs.
 */
package com.samsung.android.mateagent.common.uidata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DownloadUrl {
}
