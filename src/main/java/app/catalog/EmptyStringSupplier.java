package app.catalog;

/**
 * Supplier whose a() returns a String built from the empty literal on each call.
 */
public final class EmptyStringSupplier implements M2.a_2 {

    @Override
    public final Object a() {
        return U2.e_2.N0("").toString();
    }
}
