// Stand-in for Play services' direct executor: runs each task at once on the calling thread.
package app.concurrent;

import h1.DispatchTarget;

public final class DirectExecutor implements DispatchTarget {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
