/*
 * Stand-in for com.samsung.android.theme.client.c, the minified contract of Samsung's
 * settings-search provider library (no registry serves it): the cursor columns of the provider
 * that d serves. They are the platform's settings search contract
 * (android.provider.SearchIndexablesContract): dpb = raw data columns, dpc = site-map columns.
 */
package com.samsung.android.theme.client;

import android.provider.SearchIndexablesContract;

public final class c {
    /** Raw data: rank, title, summaryOn, summaryOff, entries, keywords, screenTitle, className, ... */
    public static final String[] dpb = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;

    /** Site map pairs: parent class, parent title, child class, child title. */
    public static final String[] dpc = SearchIndexablesContract.SITE_MAP_COLUMNS;

    private c() {
    }
}
