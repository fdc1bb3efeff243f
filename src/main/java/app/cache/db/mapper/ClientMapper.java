/*
 * Converts between ClientModel objects and Client table rows. toValues builds insert values from a
 * model, and toList turns each cursor row into a ClientRecord wrapping a rebuilt model.
 */
package app.cache.db.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import app.cache.db.ClientRecord;
import model.client.ClientModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a {@link ClientModel} to a {@link ContentValues} to be used for
 * storing into the database and vice-versa
 */
public class ClientMapper {

    /**
     * Column names here must match those created in DatabaseHelper.onCreate. _id is left out so
     * that SQLite assigns it on insert.
     */
    public static ContentValues  toValues(ClientModel model) {
        ContentValues values = new ContentValues();
        values.put("Uuid", model.getUuid());
        values.put("CustomIdentifier", model.getCustomIdentifier());
        values.put("CustomEmail", model.getCustomEmail());
        values.put("Login", model.getLogin());
        return values;
    }

    /**
     * Reads the cursor from its current position to the end and closes it in the finally block,
     * even if reading a column throws, so callers must not reuse it. No rows give an empty list,
     * not null.
     */
    public static List<ClientRecord> toList(Cursor cursor) {
        List<ClientRecord> records = new ArrayList<ClientRecord>();

        try {
            while (cursor.moveToNext()) {
                long id = cursor.getInt(cursor.getColumnIndex("_id"));
                String identifier = cursor.getString(cursor.getColumnIndex("CustomIdentifier"));
                String email = cursor.getString(cursor.getColumnIndex("CustomEmail"));
                String uuid = cursor.getString(cursor.getColumnIndex("Uuid"));
                String login = cursor.getString(cursor.getColumnIndex("Login"));
                // The uuid goes to the constructor. The other three fields are set afterwards and
                // may be null, as their columns allow.
                ClientModel model = new ClientModel(uuid);
                model.setLogin(login);
                model.setCustomIdentifier(identifier);
                model.setCustomEmail(email);

                ClientRecord record = new ClientRecord(id, model);
                records.add(record);
            }
        } finally {
            cursor.close();
        }

        return records;
    }

}
