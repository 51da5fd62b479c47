// Stand-in for the androidx data-binding runtime (no registry serves it): the binding component
// interface, under the name its callers use.
package androidx.databinding;

public interface f {
}
