package callbacks;

/**
 * Receives the update info of a finished request.
 */
public interface UpdateCallback {
    Object handle(Object info);
}
