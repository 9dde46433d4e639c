/*
 * Manages a SQLite database with one settings table whose rows hold a distance unit, a unit type
 * and a currency code. The activity works only with row id 1: it inserts the row on first save,
 * reads it through getData and deletes it on reset. The schema is version 1, and an upgrade drops
 * the table, so any stored settings are lost.
 */
package talvitix.com.tripcalculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "TripCalculator.db";
	public static final String TRIP_TABLE_NAME = "trip_settings";
	public static final String TRIP_COLUMN_ID = "id";
	public static final String TRIP_COLUMN_DISTANCE_UNIT = "distance_unit";
	public static final String TRIP_COLUMN_UNIT_TYPE = "unit_type";
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The currency column is named by the literal "currency" in the insert, update and query
		// code rather than by a constant. SQLite does not enforce the VARCHAR lengths; they only
		// give the columns text affinity.
		db.execSQL("CREATE TABLE " + TRIP_TABLE_NAME + " (" + TRIP_COLUMN_ID + " INTEGER PRIMARY KEY, " + TRIP_COLUMN_DISTANCE_UNIT + " VARCHAR(20), "+ TRIP_COLUMN_UNIT_TYPE +" VARCHAR(20), currency VARCHAR(3))"
				);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards the saved row, so the settings dialog appears
		// again on the next start.
		db.execSQL("DROP TABLE IF EXISTS " + TRIP_TABLE_NAME);
		onCreate(db);
	}
	
	/** Insert data to DB **/
	public boolean insertSettings(String distanceUnit, String unitType,String currency) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TRIP_COLUMN_DISTANCE_UNIT, distanceUnit);
		contentValues.put(TRIP_COLUMN_UNIT_TYPE, unitType);
		contentValues.put("currency", currency);
		// No id is supplied, so SQLite assigns the rowid. Without AUTOINCREMENT an empty table
		// gets 1, which is why the row inserted after a reset is again found by getData(1).
		db.insert(TRIP_TABLE_NAME, null, contentValues);
		return true;
	}
	
	
	/**Get Data **/
	public Cursor getData(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns an open cursor that the caller must close. It has zero rows when no settings are
		// saved, and at most one row because id is the primary key.
		return db.rawQuery("SELECT * FROM " + TRIP_TABLE_NAME + " WHERE " + TRIP_COLUMN_ID + " = " + id, null);
	}
	
	/** Delete data from DB**/
	public boolean deleteSettings(Integer id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is bound as a "?" argument. If no row matches, nothing is deleted.
		db.delete(TRIP_TABLE_NAME,TRIP_COLUMN_ID + " = ?", new String[] { Integer.toString(id) });
		return true;
	}
	
	/** Update data **/
	public boolean updateSettings(Integer id,String distanceUnit,String unitType,String currency)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TRIP_COLUMN_DISTANCE_UNIT, distanceUnit);
		contentValues.put(TRIP_COLUMN_UNIT_TYPE, unitType);
		contentValues.put("currency", currency);
		// Only the row with the given id changes. If it does not exist, no row is written.
		db.update(TRIP_TABLE_NAME, contentValues, TRIP_COLUMN_ID + " = ?", new String[] { Integer.toString(id) } );
		return true;
	}
}
