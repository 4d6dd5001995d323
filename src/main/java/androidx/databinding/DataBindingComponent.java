package androidx.databinding;

/**
 * Generated per app; empty, because the app declares no instance binding adapters.
 */
public interface DataBindingComponent {
}
