/*
 * Factory whose create() returns a new DefaultTask on every call.
 */
package app.task;

import factory.TaskFactory;
import handle.TaskHandle;
import worker.DefaultTask;

public class DefaultTaskFactory extends TaskFactory {
    @Override // factory.TaskFactory
    public final TaskHandle create() {
        return new DefaultTask();
    }
}
