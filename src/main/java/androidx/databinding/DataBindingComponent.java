package androidx.databinding;

/**
 * What data binding generates for the app: the component that supplies instance binding adapters.
 * The app's layouts use none, so it declares no getters.
 */
public interface DataBindingComponent {
}
