/*
 * Wraps a SQLite database whose single table has the same name as the database file and holds
 * SearchItem rows with a unique word. open must run before the insert, update, lookup and delete
 * methods, which use the database field it sets; getAllSearchItems asks the helper for a writable
 * handle itself instead. close releases only the handle set by open.
 */
package obrano.maisonsdumonde.catalog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obrano.maisonsdumonde.catalog.objects.SearchItem;

public class DBConnector {

    private DBOpenHelper dbOpenHelper;
    /**
     * Package-visible so ManageIndexFile can run a transaction on it; null until open is called.
     */
    SQLiteDatabase database;
    /**
     * Used both as the database file name and as the table name in every statement.
     */
    private String DB_NAME;

    public DBConnector(Context context, String DB_NAME) {
        this.DB_NAME = DB_NAME;
        // Version 1 with the default cursor factory; the helper builds the table from the same
        // name.
        dbOpenHelper = new DBOpenHelper(context, DB_NAME, null, 1);
    }

    public void open() throws SQLException {
        database = dbOpenHelper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public void insertSearchItem(SearchItem searchItem) {
        ContentValues newCon = new ContentValues();
        newCon.put("word", searchItem.getWord());
        newCon.put("pages", searchItem.getPages());
        newCon.put("word_pl", searchItem.getWordPl());
        newCon.put("firstPage", searchItem.getFirstPage());
        newCon.put("pagesNr", searchItem.getPagesNr());

        // CONFLICT_IGNORE skips a row whose word already exists and leaves the stored row
        // unchanged.
        database.insertWithOnConflict(DB_NAME, null, newCon, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateSearchItem(SearchItem searchItem) {
        ContentValues editCon = new ContentValues();
        editCon.put("word", searchItem.getWord());
        editCon.put("pages", searchItem.getPages());
        editCon.put("word_pl", searchItem.getWordPl());
        editCon.put("firstPage", searchItem.getFirstPage());
        editCon.put("pagesNr", searchItem.getPagesNr());

        // Rows are matched by word, so this method cannot change an item's word.
        database.update(DB_NAME, editCon, "word=?", new String[] {String.valueOf(searchItem.getWord())});
    }

    public List<SearchItem> getAllSearchItems() {
        List<SearchItem> searchItemList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + DB_NAME;

        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SearchItem searchItem = new SearchItem();
                // Columns are read by position: index 0 is the autoincrement id, so 1 to 5 follow
                // the CREATE TABLE order word, pages, word_pl, firstPage, pagesNr.
                searchItem.setWord(cursor.getString(1));
                searchItem.setPages(cursor.getString(2));
                searchItem.setWordPl(cursor.getString(3));
                searchItem.setFirstPage(cursor.getInt(4));
                searchItem.setPagesNr(cursor.getInt(5));

                // Adding search item to list
                searchItemList.add(searchItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return search items list
        return searchItemList;
    }

    public Cursor getOneSearchItem(String word) {

        // Spaces are removed before matching, so "arm chair" looks up "armchair"; the caller must
        // close the returned cursor.
        String selectWord = word.replaceAll("'", "'").replaceAll(" ", "");
        String query = "select * from " + DB_NAME + " where word = ?";

        Cursor cursor = this.database.rawQuery(query, new String[] {selectWord});

        return cursor;
    }

    public void deleteSearchItem(long word) {
        // The condition text is built as word=<number> from the long value itself.
        database.delete(DB_NAME, "word=" + word, null);
    }

    public void deleteAllSearchItems() {
        // A null where clause removes every row of the table.
        database.delete(DB_NAME, null, null);
    }

}
