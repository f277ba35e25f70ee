// Stand-in for Play services' connection progress callback: receives the result of connecting to a service.
package app.client;

import app.connection.ConnectionStatus;

public interface ConnectionCallback {
    void onConnectionResult(ConnectionStatus result);
}
