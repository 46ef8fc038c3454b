package androidx.databinding;

/**
 * Stand-in for data binding's component type (not in databinding-common).
 */
public interface DataBindingComponent {
}
