// Stand-in for the Chromium support-library boundary's provider factory: its features, and the
// handlers behind its statics and its webkit-to-compat converter.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    String[] getSupportedFeatures();

    InvocationHandler getStatics();

    InvocationHandler getWebkitToCompatConverter();
}
