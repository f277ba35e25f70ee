// Stand-in for the Chromium support-library boundary's WebSettings interface: the payment and WebAuthn setters.
package org.chromium.support_lib_boundary;

public interface WebSettingsBoundaryInterface {
    void setPaymentRequestEnabled(boolean enabled);

    void setWebauthnSupport(int support);
}
