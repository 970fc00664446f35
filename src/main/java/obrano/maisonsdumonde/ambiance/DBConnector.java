/*
 * Wraps a SQLite database of products matched by ref, opened through DBOpenHelper, with insert,
 * update, lookup and delete helpers. The table has the same name as the database. open must be
 * called before any method that uses the database field. getAllProducts instead gets its own
 * writable handle from the helper, and close releases only the field's handle.
 */
package obrano.maisonsdumonde.ambiance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBConnector {

	private static final String DB_NAME = "all_ambiance_products";
	SQLiteDatabase database;
	private DBOpenHelper dbOpenHelper;

	public DBConnector(Context context) {
		dbOpenHelper = new DBOpenHelper(context, DB_NAME, null, 1);
	}

	public void open() throws SQLException {
		database = dbOpenHelper.getWritableDatabase();
	}

	public void close() {
		if (database != null)
			database.close();
	}

	// Insert one product to the DB
	public void insertProduct(Product produs) {
		ContentValues newCon = new ContentValues();
		newCon.put("ref", produs.ref);
		newCon.put("title", produs.title);
		newCon.put("price", produs.price);
		database.insert(DB_NAME, null, newCon);
	}

	// Update one product in the DB
	public void updateProduct(Product produs) {
		ContentValues editCon = new ContentValues();
		editCon.put("ref", produs.ref);
		editCon.put("title", produs.title);
		editCon.put("price", produs.price);
		// Rows are matched by ref, so ref itself cannot be changed here, and every row with that
		// ref gets the new title and price.
		database.update(DB_NAME, editCon, "ref" + "=?",
				new String[] { String.valueOf(produs.ref) });
	}

    public List<Product> getAllProducts() {
        List<Product> prodList = new ArrayList<Product>();
        String selectQuery = "SELECT  * FROM " + DB_NAME;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Product produs = new Product();
                // Columns are read by position: 1 as ref, 2 as title and 3 as price, skipping
                // column 0. These positions must match the table's column order.
                produs.setRef(cursor.getString(1));
                produs.setTitle(cursor.getString(2));
                produs.setPrice(cursor.getString(3));
                prodList.add(produs);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return prodList;
    }

    // Get one product from the DB
    public Cursor getOneProduct(String id) {
        // Returns a cursor over every row whose ref equals id; the caller must close it.
        return database.query(DB_NAME, null, "ref" + "=?",
                new String[] { String.valueOf(id) }, null, null, null);
    }

    // Delete the ID product from the DB
    public void deleteProduct(long id) {
        // The number is written straight into the where text and compared with ref.
        database.delete(DB_NAME, "ref" + "=" + id, null);
    }

    // Delete all products from the DB
    public void deleteAllProducts() {
		        // A null where clause deletes every row in the table.
		        database.delete(DB_NAME, null, null);
		    }
}
