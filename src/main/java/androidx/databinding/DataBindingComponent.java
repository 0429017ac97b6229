package androidx.databinding;

/**
 * The binding component type that the data-binding runtime names. The data-binding compiler would
 * generate it with a getter for each binding adapter that is an instance method; this app's
 * adapters are all static, so it is empty. Written here because this build has no such compiler.
 */
public interface DataBindingComponent {
}
