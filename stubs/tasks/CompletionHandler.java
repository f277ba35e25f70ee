// Stand-in for the Play services TaskCompletionSource: completes its task.
package tasks;

import m2.PendingTask;

public class CompletionHandler {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.setResult(result);
    }
}
