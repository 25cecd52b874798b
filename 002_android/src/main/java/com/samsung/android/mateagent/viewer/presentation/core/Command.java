/*
 * Base type for dispatched commands: each subclass performs one action from an untyped argument
 * array.
 */
package com.samsung.android.mateagent.viewer.presentation.core;

abstract class Command {
    public abstract void execute(Object[] args);
}
