// Stand-in for the Google Play in-app update options: the update type (0 flexible, 1 immediate).
package update;

public final class UpdateOptions {
    public final int appUpdateType;

    UpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public static Builder newBuilder(int appUpdateType) {
        return new Builder(appUpdateType);
    }

    public static final class Builder {
        private final int appUpdateType;

        Builder(int appUpdateType) {
            this.appUpdateType = appUpdateType;
        }

        public UpdateOptions build() {
            return new UpdateOptions(appUpdateType);
        }
    }
}
