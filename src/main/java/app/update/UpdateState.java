package app.update;

/** One step of the app update, as the downloader reports it to its listener. */
public abstract class UpdateState {
}
