/*
 * Creates, when the database is first opened, one table named after the database with an
 * autoincrement id, a unique word column and four columns declared without a type; upgrades do
 * nothing.
 */
package obrano.maisonsdumonde.catalog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private String DB_NAME;
    
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        
        DB_NAME = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the positions that getAllSearchItems reads, and the unique
        // word is what lets insertWithOnConflict skip duplicates.
        String createQuery = "CREATE TABLE " + DB_NAME + 
                (" (id integer primary key autoincrement, " +
                "word secondary key unique, " +
                "pages, " +
                "word_pl, "  +
                "firstPage, " +
                "pagesNr" +
                ");");
        
        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
