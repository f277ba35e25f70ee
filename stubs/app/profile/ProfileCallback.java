// Stand-in for androidx.profileinstaller's DiagnosticsCallback: told of profile diagnostics and install results.
package app.profile;

public interface ProfileCallback {
    void onProfileIsCompressed();

    void onResult(int code, Object data);
}
