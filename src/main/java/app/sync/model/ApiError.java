/*
 * Holds a failed call's outcome as an immutable value: an optional status code, a required message
 * and body, and an optional cause. Two instances are equal only when all four fields are equal,
 * and the hash covers the same four fields.
 */
package app.sync.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hata sonucunu taşır: durum kodu, mesaj, yanıt gövdesi ve neden.
 */
public final class ApiError extends ApiResult {
    
    /**
     * Boxed Integer, so an error without a status code can hold null; equals and hashCode both
     * accept that null.
     */
    public final Integer statusCode;
    public final String message;
    public final String body;
    public final Throwable cause;
    
    public ApiError(Integer statusCode, String message, String body, Throwable cause) {
        // message and body are checked for null before any field is set, so a null for either
        // throws and no object is built; statusCode and cause are not checked.
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(body, "body");
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
        this.cause = cause;
    }

    /**
     * Maskedeki 4 biti body için "", 8 biti cause için null varsayılanını seçer.
     */
    public ApiError(Integer statusCode, String message, String body, Throwable cause, int defaultsMask) {
        // Example: mask 12 (bits 4 and 8) gives body "" and cause null, whatever was passed in;
        // mask 4 keeps the given cause. The swap happens before the main constructor's check, so a
        // null body is accepted only when bit 4 is set.
        this(statusCode, message, (defaultsMask & 4) != 0 ? "" : body, (defaultsMask & 8) != 0 ? null : cause);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiError)) return false;
        ApiError that = (ApiError) o;
        return Intrinsics.areEqual(statusCode, that.statusCode)
                && Intrinsics.areEqual(message, that.message)
                && Intrinsics.areEqual(body, that.body)
                && Intrinsics.areEqual(cause, that.cause);
    }

    @Override
    public int hashCode() {
        // A null statusCode hashes as 0.
        int result = statusCode != null ? statusCode.hashCode() : 0;
        result = 31 * result + message.hashCode();
        result = 31 * result + body.hashCode();
        result = 31 * result + (cause != null ? cause.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The text begins with "Error(" and prints the body and cause in full.
        return "Error(statusCode=" + statusCode + ", message=" + message + ", body=" + body + ", cause=" + cause + ")";
    }
}
