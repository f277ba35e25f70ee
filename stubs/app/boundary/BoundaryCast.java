// Stand-in for androidx.webkit's boundary cast: a proxy of the boundary interface over the provider's handler.
package app.boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class BoundaryCast {
    public static Object cast(Class<?> boundaryInterface, Object invocationHandler) {
        return Proxy.newProxyInstance(boundaryInterface.getClassLoader(), new Class<?>[]{boundaryInterface}, (InvocationHandler) invocationHandler);
    }
}
