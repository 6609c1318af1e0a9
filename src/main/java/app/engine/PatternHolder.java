/*
 * Declares the PatternHolder class, which has no fields or methods.
 */
package app.engine;

public final class PatternHolder {
}
