/*
 * A TaskFuture subclass with no members of its own; FutureBase.complete accepts it.
 */
package app.work;

import executors.TaskFuture;

public class PendingResult extends TaskFuture {
}
