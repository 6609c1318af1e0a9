package app.update;

import java.io.File;

public final class Downloaded extends UpdateState {
    public final File apkFile;

    public Downloaded(File apkFile) {
        N2.d.e(apkFile, "apkFile");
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
        if (!N2.d.a(this.apkFile, downloaded.apkFile)) {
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
