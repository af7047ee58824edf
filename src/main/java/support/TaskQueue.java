/*
 * Runs Runnables one at a time on a backing Executor. execute queues a wrapped task and starts it
 * only when nothing is active. scheduleNext moves the next queued task into active, or sets active
 * to null when the queue is empty.
 */
package support;

import webview.UiDispatchTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Ejecuta las tareas de una en una, en orden, sobre otro Executor.
 */
public final class TaskQueue implements Executor
{
    public final Executor executor;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active;

    public TaskQueue(Executor executor)
    {
        this.executor = executor;
    }

    @Override
    public final synchronized void execute(Runnable runnable)
    {
        // The wrapper runs the task, then calls scheduleNext even if the task throws.
        tasks.add(new UiDispatchTask(this, 2, runnable));
        // active is non-null while a task runs, so a second execute only queues.
        if (active == null) scheduleNext();
    }

    public final synchronized void scheduleNext()
    {
        active = tasks.poll();
        if (active != null) executor.execute(active);
    }
}
