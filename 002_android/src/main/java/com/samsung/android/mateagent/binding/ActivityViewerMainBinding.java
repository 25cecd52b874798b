/*
 * Abstract base for the content-list screen binding. It holds the app bar, list, progress bar,
 * toolbar and an included network-failure binding, which the generated subclass fills in. The
 * subclass also supplies setPresenter to connect a ContentListPresenter.
 */
package com.samsung.android.mateagent.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListPresenter;

public abstract class ActivityViewerMainBinding extends ViewDataBinding {

    public final AppBarLayout appBarLayout;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final RetryButtonBinding networkFailedBinding;
    public final Toolbar toolbar;

    /**
     * Holds the presenter last given to setPresenter and is read by the subclass when it binds.
     */
    protected ContentListPresenter presenter;

    protected ActivityViewerMainBinding(Object bindingComponent, View root, int localFieldCount,
                                        AppBarLayout appBarLayout,
                                        RecyclerView recyclerView,
                                        ProgressBar progressBar,
                                        RetryButtonBinding networkFailedBinding,
                                        Toolbar toolbar) {
        // Asks the superclass for two local observable slots.
        super(bindingComponent, root, 2);
        this.appBarLayout = appBarLayout;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.networkFailedBinding = networkFailedBinding;
        this.toolbar = toolbar;
    }

    /**
     * The subclass stores the presenter, registers it and schedules a rebind.
     */
    public abstract void setPresenter(ContentListPresenter presenter);
}
