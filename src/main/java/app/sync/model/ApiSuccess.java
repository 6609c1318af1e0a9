/*
 * Wraps a successful call's payload, and compares and hashes only that payload.
 */
package app.sync.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Başarılı sonucu ve taşıdığı veriyi tutar.
 */
public final class ApiSuccess extends ApiResult {
    
    /**
     * Untyped and unchecked, so it may be null or hold any object.
     */
    public final Object data;
    
    public ApiSuccess(Object data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiSuccess)) return false;
        ApiSuccess that = (ApiSuccess) o;
        return Intrinsics.areEqual(data, that.data);
    }

    @Override
    public int hashCode() {
        // A null payload hashes as 0.
        return data != null ? data.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Success(data=" + data + ")";
    }
}
