/*
 * Update state carrying a failure message from an update check, with value equality on that
 * message.
 */
package app.update;

import text.Formatter;
import kotlin.jvm.internal.Intrinsics;

public final class CheckError extends UpdateState {
    public final String message;

    public CheckError(String message) {
        this.message = message;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CheckError)) {
            return false;
        }
        CheckError checkError = (CheckError) other;
        // Intrinsics.areEqual is null-aware, so two null messages count as equal here.
        if (!Intrinsics.areEqual(this.message, checkError.message)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash depends only on message, matching equals.
        return this.message.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return Formatter.concat(new StringBuilder("CheckError(message="), this.message, ")");
    }
}
