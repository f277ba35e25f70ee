// Stand-in for a Firebase messaging continuation (kind 19): a retried delivery's result code, -1 when a service took the intent, else 404.
package androidx.lifecycle;

import app.tasks.ResponseData;
import app.tasks.ResultInterceptor;

public final class DeliveryResultCode implements ResultInterceptor {
    public final int kind;

    public DeliveryResultCode(int kind) {
        this.kind = kind;
    }

    @Override
    public Object handleResponse(ResponseData response) {
        return response.getResult() != null ? -1 : 404;
    }
}
