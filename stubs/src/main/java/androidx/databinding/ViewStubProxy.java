/*
 * Stand-in for androidx.databinding.ViewStubProxy of the data binding runtime, which no registry
 * serves: wraps a ViewStub of a binding layout; when the stub inflates, the inflated layout is
 * bound and the containing binding is rebound.
 */
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

public class ViewStubProxy {
    private ViewStub mViewStub;
    /** The binding of the inflated layout, or null before inflation or when it is no binding layout. */
    public ViewDataBinding mViewDataBinding;
    /** The binding that holds this stub; set by that binding's constructor. */
    public ViewDataBinding mContainingBinding;

    private final ViewStub.OnInflateListener mProxyListener = new ViewStub.OnInflateListener() {
        @Override
        public void onInflate(ViewStub stub, View inflated) {
            mViewDataBinding = DataBindingUtil.bind(mContainingBinding.mBindingComponent, inflated,
                    stub.getLayoutResource());
            mViewStub = null;
            mContainingBinding.invalidateAll();
            mContainingBinding.forceExecuteBindings();
        }
    };

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        mViewStub.setOnInflateListener(mProxyListener);
    }

    /** The ViewStub, or null once it has been inflated. */
    public ViewStub getViewStub() {
        return mViewStub;
    }
}
