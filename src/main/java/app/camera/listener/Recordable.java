package app.camera.listener;

/**
 * Something that can be started with start2 and stopped with stop.
 */
public interface Recordable {
    void start2();
    void stop();
}
