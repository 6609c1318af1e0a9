package app.sync.model;

/**
 * Result of an API call: either {@link ApiSuccess} with its data or {@link ApiError}.
 */
public abstract sealed class ApiResult permits ApiSuccess, ApiError {
}
