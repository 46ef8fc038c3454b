package androidx.databinding;

/**
 * Stand-in for data binding's binding base (not in databinding-common).
 */
public abstract class ViewDataBinding {
}
