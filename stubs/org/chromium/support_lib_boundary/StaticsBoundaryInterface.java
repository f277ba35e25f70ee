// Stand-in for the Chromium support-library boundary's WebView statics interface (no members called).
package org.chromium.support_lib_boundary;

public interface StaticsBoundaryInterface {
}
