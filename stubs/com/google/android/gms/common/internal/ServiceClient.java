// Stand-in for Play services' service client (a sign-in service is not rebuilt): getRemoteService fetches the service for its scopes, kept in fetchedScopes; failureListener holds its failure listener.
package com.google.android.gms.common.internal;

import java.util.Set;

public class ServiceClient {
    public final Set<String> scopes;
    public final ListenerHolder failureListener;
    public Set<String> fetchedScopes;

    public ServiceClient(Set<String> scopes, Object failureListener) {
        this.scopes = scopes;
        this.failureListener = failureListener == null ? null : new ListenerHolder(failureListener);
    }

    public void getRemoteService(Object accountAccessor, Set<String> scopes) {
        fetchedScopes = scopes;
    }

    public static final class ListenerHolder {
        public final Object listener;

        public ListenerHolder(Object listener) {
            this.listener = listener;
        }
    }
}
