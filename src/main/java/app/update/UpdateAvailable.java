/*
 * Update state announcing that a newer version exists, wrapping the server's version response;
 * equality and hash delegate to that response.
 */
package app.update;

import app.sync.model.AppVersionResponse;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateAvailable extends UpdateState {
    public final AppVersionResponse info;

    public UpdateAvailable(AppVersionResponse info) {
        // A null response is rejected here so hashCode can dereference info directly.
        Intrinsics.checkNotNullParameter(info, "info");
        this.info = info;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpdateAvailable)) {
            return false;
        }
        UpdateAvailable updateAvailable = (UpdateAvailable) other;
        if (!Intrinsics.areEqual(this.info, updateAvailable.info)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.info.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text form is tagged Available, not with the class name.
        return "Available(info=" + this.info + ")";
    }
}
