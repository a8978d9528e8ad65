/*
 * Callback receiving a job's start, stop, pause, resume and finish events.
 */
package app.process;

public interface JobStateCallback {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onFinish();
}
