/*
 * Update state for an install in progress, holding the APK file being installed; two instances are
 * equal when their files are equal.
 */
package app.update;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class Installing extends UpdateState {
    public final File apkFile;

    public Installing(File apkFile) {
        // Null is refused at construction, which keeps hashCode from failing.
        Intrinsics.checkNotNullParameter(apkFile, "apkFile");
        this.apkFile = apkFile;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Installing)) {
            return false;
        }
        Installing installing = (Installing) other;
        if (!Intrinsics.areEqual(this.apkFile, installing.apkFile)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.apkFile.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text form is Installing(apkFile=<path>), relying on File.toString for the path.
        return "Installing(apkFile=" + this.apkFile + ")";
    }
}
