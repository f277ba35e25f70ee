// Stand-in for the Flutter embedding's FlutterActivity: onCreate makes the in-process messenger
// that stands for the engine and hands it to the app's engine hook, configureFlutterEngine.
package r4;

import android.app.Activity;
import android.os.Bundle;

import app.dart.MessengerImpl;

public class FlutterActivity extends Activity {
    public MessengerImpl messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new MessengerImpl();
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(MessengerImpl messenger) {
    }
}
