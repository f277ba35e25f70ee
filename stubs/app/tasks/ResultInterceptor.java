// Stand-in for the Play services Continuation.
package app.tasks;

public interface ResultInterceptor {
    Object handleResponse(ResponseData response);
}
