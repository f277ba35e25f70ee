// Stand-in for Play services' OnConnectionFailedListener: told of a failed connection.
package app.listener;

import app.connection.ConnectionStatus;

public interface FailureListener {
    void onFailed(ConnectionStatus result);
}
