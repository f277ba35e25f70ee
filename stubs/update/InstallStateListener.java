// Stand-in for the Google Play in-app update install-state listener.
package update;

public interface InstallStateListener {
    void onStateUpdate(int installStatus);
}
