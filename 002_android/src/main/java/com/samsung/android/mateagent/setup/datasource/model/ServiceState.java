/*
 * Empty marker interface; InitDataState and SetupState implement it.
 */
package com.samsung.android.mateagent.setup.datasource.model;

public abstract interface ServiceState
{
}
