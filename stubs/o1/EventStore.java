// Stand-in for the event transport's SQLite event store: keeps events, dropped counts, metrics time.
package o1;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.channel.CosmeticFilterApi;
import app.connection.WallClock;
import app.events.EventPayload;

import h1.EventInfo;

import java.util.Scanner;

public final class EventStore extends SQLiteOpenHelper {
    public final WallClock metrics;

    public EventStore(Context context, WallClock metrics) {
        super(context, "transport_events.db", null, 1);
        this.metrics = metrics;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (Scanner statements = new Scanner(EventStore.class.getResourceAsStream("event_store.sql"), "UTF-8").useDelimiter("\\s*;\\s*")) {
            while (statements.hasNext()) {
                db.execSQL(statements.next());
            }
        }
        db.execSQL("INSERT INTO global_log_event_state (last_metrics_upload_ms) VALUES (?)", new Object[]{metrics.getTime()});
    }

    /**
     * An empty body here, so the schema never migrates between versions, unlike the event
     * transport library's store, which runs its upgrade migrations.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    public void persist(app.events.EventInfo eventInfo, EventPayload eventPayload) {
        ContentValues values = new ContentValues();
        values.put("backend_name", eventInfo.backendName);
        values.put("payload", eventPayload.bytes);
        openDatabase().insertOrThrow("events", null, values);
    }

    public Iterable<EventInfo> loadContexts(CosmeticFilterApi query) {
        return query.apply(openDatabase());
    }
}
