package app.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cache.db.mapper.ClientMapper;
import app.sdk.state.StateFactory;
import model.client.ClientModel;

import java.util.List;

/**
 * Keeps the current client in the Client table, where storeClient leaves at most one row.
 */
public class ClientDao implements StateFactory {
    public final SQLiteDatabase database;

    public ClientDao() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
    }

    @Override
    public ClientRecord storeClient(ClientModel client) {
        // An empty where clause deletes every row, so only the client inserted next remains.
        database.delete("Client", "", null);
        ContentValues contentValues = ClientMapper.toValues(client);

        // insert returns -1 on failure; findById then matches no row and returns null.
        long newId = database.insert("Client", null, contentValues);

        return findById(newId);
    }

    /**
     * Returns null when no row has this id.
     */
    public final ClientRecord findById(long id) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(id)};

        Cursor cursor = database.query(
                "Client",       // The table to query
                null,            // The columns to return
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,               // don't group the rows
                null,                // don't filter by row groups
                null               // The sort order
        );

        List<ClientRecord> recordList = ClientMapper.toList(cursor);
        return recordList.size() > 0 ? recordList.get(0) : null;
    }

    public final List<ClientRecord> findAll() {
        Cursor cursor = database.query(
                "Client",       // The table to query
                null,            // The columns to return
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,               // don't group the rows
                null,                // don't filter by row groups
                null               // The sort order
        );

        return ClientMapper.toList(cursor);
    }

    @Override
    public ClientRecord findClient() {
        List<ClientRecord> records = findAll();
        return records.size() > 0 ? records.get(0) : null;
    }

}
