/*
 * Declares the RenderListener interface, which has no members of its own.
 */
package app.engine;

public interface RenderListener {
}
