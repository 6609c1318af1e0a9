/*
 * Update state meaning the update package finished downloading, holding the APK file; equality,
 * hash and text form all derive from that file alone.
 */
package app.update;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class Downloaded extends UpdateState {
    public final File apkFile;

    public Downloaded(File apkFile) {
        // A null file is rejected immediately, so hashCode can call apkFile.hashCode() without its
        // own null check.
        Intrinsics.checkNotNullParameter(apkFile, "apkFile");
        this.apkFile = apkFile;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Downloaded)) {
            return false;
        }
        Downloaded downloaded = (Downloaded) other;
        if (!Intrinsics.areEqual(this.apkFile, downloaded.apkFile)) {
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
        return "Downloaded(apkFile=" + this.apkFile + ")";
    }
}
