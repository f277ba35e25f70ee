// Stand-in for the executor type that Play services task listeners run on.
package h1;

import java.util.concurrent.Executor;

public interface DispatchTarget extends Executor {
}
