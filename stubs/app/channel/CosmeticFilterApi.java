// Stand-in for the event transport store's query (kind 29): loads the contexts with stored events.
package app.channel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import h1.EventInfo;

import java.util.ArrayList;
import java.util.List;

public final class CosmeticFilterApi {
    public final int kind;

    public CosmeticFilterApi(int kind) {
        this.kind = kind;
    }

    public List<EventInfo> apply(SQLiteDatabase db) {
        List<EventInfo> contexts = new ArrayList<>();
        // Reads backend names only; real store contexts also carry priority and extras.
        try (Cursor cursor = db.rawQuery("SELECT DISTINCT backend_name FROM events", null)) {
            while (cursor.moveToNext()) {
                contexts.add(new EventInfo(cursor.getString(0)));
            }
        }
        return contexts;
    }
}
