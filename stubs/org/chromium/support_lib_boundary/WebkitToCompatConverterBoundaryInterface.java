// Stand-in for the Chromium support-library boundary's webkit-to-compat converter interface (no members called).
package org.chromium.support_lib_boundary;

public interface WebkitToCompatConverterBoundaryInterface {
}
