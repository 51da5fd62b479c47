// Stand-in for the androidx data-binding runtime (no registry serves it): the binding component
// interface.
package androidx.databinding;

public interface DataBindingComponent {
}
