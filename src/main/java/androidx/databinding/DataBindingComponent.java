package androidx.databinding;

/** Generated per app by the data binding compiler; databinding-runtime and DataBinderMapperImpl only reference it. */
public interface DataBindingComponent {
}
