// Stand-in for a component factory: provides the value a component is made of.
package p1;

import app.dispatch.DispatchContext;

public interface RequestHandler {
    Object provide(DispatchContext context);
}
