package androidx.databinding

/**
 * What the data binding compiler writes into an app for its binding adapters; the app has none.
 */
interface DataBindingComponent
