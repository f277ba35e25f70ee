package dispatch;

/**
 * Work whose value completes a task (AudioTask kind 5); what it throws fails the task.
 */
public interface ValueTask {
    Object compute() throws Exception;
}
