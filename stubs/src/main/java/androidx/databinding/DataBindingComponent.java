/*
 * Stand-in for androidx.databinding.DataBindingComponent, which the binding compiler generates into
 * each app (no registry serves it): the holder of binding-adapter instances. This app's adapters
 * are all static, so the component has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
