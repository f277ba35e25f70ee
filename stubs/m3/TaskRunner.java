// Stand-in for the event transport's critical section: the body run inside it.
package m3;

public interface TaskRunner {
    Object execute();
}
