package app.ralrorix.callback;

/**
 * Implemented by the activity whose title follows the fragments (callers cast to MainActivity).
 */
public interface ActivityCallback {
}
