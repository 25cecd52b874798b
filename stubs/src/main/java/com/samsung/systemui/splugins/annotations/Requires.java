/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.annotations.Requires, which no
 * registry serves. The host is not rebuilt: the annotation a plug-in puts on its class to name the host interface and version it needs.
 */
package com.samsung.systemui.splugins.annotations;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Requires {
    /** The host interface the plug-in implements. */
    Class<?> target();

    /** The version of that interface the plug-in was built against. */
    int version();
}
