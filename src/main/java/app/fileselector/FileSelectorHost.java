package app.fileselector;

/**
 * The file selector's host side, as the bridge that serves it.
 */
public interface FileSelectorHost {
}
