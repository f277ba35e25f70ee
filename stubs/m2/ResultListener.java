// Stand-in for the Play services / Play Core task listeners (success, failure and completion).
package m2;

public interface ResultListener {
    void onResult(Object value);
}
