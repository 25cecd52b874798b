/*
 * Marks fields whose objects collectDownloads reads by reflection into an ExternalResource's
 * device name, code and url.
 */
package com.samsung.android.mateagent.common.uidata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ExternalDownload {
}
