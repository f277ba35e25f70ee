package b5;

import m2.ResultListener;

/**
 * Answers an update request whose update info could not be fetched. Kind 3 is "immediate", which
 * then has not started a flow; kind 4 is "check", answered as "unavailable".
 */
public final class ResultErrorListener implements ResultListener {
    public final ResultAdapter result;
    public final int kind;

    public ResultErrorListener(ResultAdapter result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onResult(Object exception) {
        switch (this.kind) {
            case 3:
                this.result.success(false);
                return;
            default:
                this.result.success("unavailable");
                return;
        }
    }
}
