/*
 * Callback with two event forms: a result code with a message, or a single arbitrary object.
 */
package app.endpoint;

public interface Listener {

    void onEvent(int result,String message);

    void onEvent(Object event);
}
