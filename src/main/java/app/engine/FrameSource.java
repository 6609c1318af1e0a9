/*
 * Declares the FrameSource interface, which has no members of its own.
 */
package app.engine;

public interface FrameSource {
}
