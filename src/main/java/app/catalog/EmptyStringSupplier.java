package app.catalog;

/**
 * Supplier whose invoke() returns a String built from the empty literal on each call.
 */
public final class EmptyStringSupplier implements kotlin.jvm.functions.Function0 {

    @Override
    public final Object invoke() {
        return kotlin.text.StringsKt.trim((CharSequence) "").toString();
    }
}
