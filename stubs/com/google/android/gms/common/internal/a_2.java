// Stand-in for Play services' service client (a sign-in service is not rebuilt): f fetches the service for its scopes w, kept in fetchedScopes; o holds its failure listener.
package com.google.android.gms.common.internal;

import java.util.Set;

public class a_2 {
    public final Set<String> w;
    public final ListenerHolder o;
    public Set<String> fetchedScopes;

    public a_2(Set<String> scopes, Object failureListener) {
        this.w = scopes;
        this.o = failureListener == null ? null : new ListenerHolder(failureListener);
    }

    public void f(Object accountAccessor, Set<String> scopes) {
        fetchedScopes = scopes;
    }

    public static final class ListenerHolder {
        public final Object listener;

        public ListenerHolder(Object listener) {
            this.listener = listener;
        }
    }
}
