package androidx.databinding;

/**
 * The component interface the data-binding compiler writes; no binding adapter here needs an
 * instance, so it has no members.
 */
public interface DataBindingComponent {
}
