/*
 * Opens the app's SQLite database through a lazily created shared helper. The first open creates
 * the Client table, and a version upgrade drops it. ClientDao obtains its writable database from
 * getInstance().
 */
package app.cache.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.sdk.AppSdk;

/**
 * Helper for creating the database
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "IxleraCore.db";
    public static DatabaseHelper instance;

    public DatabaseHelper() {
        super(AppSdk.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first caller creates the helper from AppSdk's context, so that context must be available
     * before any database access.
     */
    public static DatabaseHelper getInstance() {
        if (null == instance)
            instance = new DatabaseHelper();

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("Client");
        sb.append(" ");
        sb.append("(");
        sb.append("_id");
        // _id autoincrements, so each insert gets a new id, and ClientDao reads the row back by
        // the id that insert returns.
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("Uuid");
        // Uuid is the only required column. An insert from a model with a null uuid fails the NOT
        // NULL constraint, insert returns -1, and findById(-1) then yields null.
        sb.append(" TEXT NOT NULL, ");
        sb.append("CustomIdentifier");
        sb.append(" TEXT NULL, ");
        sb.append("CustomEmail");
        sb.append(" TEXT NULL, ");
        sb.append("Login");
        sb.append("  TEXT NULL");
        sb.append(");");

        SQLiteStatement stmt = db.compileStatement(sb.toString());
        stmt.execute();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuffer sb = new StringBuffer();
        sb.append("DROP TABLE IF EXISTS ");
        sb.append("Client");
        sb.append(";");

        SQLiteStatement stmt = db.compileStatement(sb.toString());
        stmt.execute();
    }
}
