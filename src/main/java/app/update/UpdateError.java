/*
 * Update state carrying a user-facing failure message, produced by the downloader for query,
 * download and integrity failures; equality and hash use the message alone.
 */
package app.update;

import text.Formatter;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateError extends UpdateState {
    public final String message;

    public UpdateError(String message) {
        // The message must be non-null, which hashCode relies on.
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpdateError)) {
            return false;
        }
        UpdateError updateError = (UpdateError) other;
        if (!Intrinsics.areEqual(this.message, updateError.message)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text form is tagged Error rather than with the class name.
        return Formatter.concat(new StringBuilder("Error(message="), this.message, ")");
    }
}
