/*
 * Stores user records (name, pin, email and mobile number) in one SQLite table and reads and
 * updates them. insertUserDetails first calls getUser with a name filter and inserts only when no
 * row matches. getUser and updateUser build their conditions by joining map entries as key=value
 * with AND, copying each value verbatim into the SQL, so callers must pass ready-made SQL
 * literals. getUser and updateUser close the database before returning.
 */
package com.org.ep.serviceplusapp.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.org.ep.serviceplusapp.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoginDatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "save_response";
    // User table name
    private static final String TABLE_USER = "user";
    // User Table Columns names
    private static final String IDPK = "id";
    private static final String USER_NAME = "user_name";
    private static final String PIN = "pin";
    private static final String EMAIL = "email";
    private static final String MOBILE_NO = "mobile_no";


    public UserLoginDatabaseHandler(Context context) {
        // Raising DATABASE_VERSION makes the helper call onUpgrade, which drops and recreates the
        // user table, so every stored row is lost.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out,
        // as insertUserDetails does.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + IDPK + " INTEGER PRIMARY KEY," + USER_NAME + " TEXT,"
                + PIN + " INTEGER, " + EMAIL + " TEXT," + MOBILE_NO + " TEXT )";
        db.execSQL(CREATE_USER_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //drop User table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);

        // Create tables again
        onCreate(db);
    }


    // ----------------------- adding user entry --------------------------

    public void insertUserDetails(UserModel userModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        Map<String, String> userMap = new HashMap<String, String>();
        // single quotes inside the name are doubled so the literal stays intact
        userMap.put(USER_NAME, "'" + String.valueOf(userModel.getUserName()).replace("'", "''") + "'");
        List<UserModel> userList = getUser(userMap);

        // A name that already exists is only printed and nothing is written, so user names stay
        // unique through this method.
        if (userList == null || userList.size() == 0) {

            ContentValues values = new ContentValues();
            values.put(USER_NAME, userModel.getUserName());
            values.put(PIN, userModel.getPin());
            values.put(EMAIL, userModel.getEmail());
            values.put(MOBILE_NO, userModel.getMobileNo());

            // Inserting Row
            if (!db.isOpen()) {
                // getUser closes the database it opened, and the helper can hand back that same
                // cached handle, so it is reopened before inserting.
                db = this.getWritableDatabase();
            }
            db.insert(TABLE_USER, null, values);
            db.close();

        } else {
            System.out.println("User already exist:" + userModel.getUserName());
        }
    }

    //-------------------------getting user entries ---------------------------------

    public List<UserModel> getUser(Map<String, String> userMap) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<UserModel> user = new ArrayList<UserModel>();

        StringBuilder whereClause = new StringBuilder("");
        // A null or empty map adds no WHERE clause and returns every row.
        if (userMap != null && userMap.size() > 0) {
            boolean firstWhere = true;
            for (Map.Entry<String, String> entry : userMap.entrySet()) {
                if (firstWhere) {
                    whereClause.append(" WHERE ");
                    firstWhere = false;
                } else
                    whereClause.append(" AND ");
                // Values go in unquoted, so text values must arrive wrapped in single quotes or
                // SQLite reads them as column names or numbers.
                whereClause.append(entry.getKey()).append("=").append(entry.getValue());

            }
        }
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER
                + whereClause, null);
        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserModel userModel = new UserModel();

                // The id is read as text and parsed; it is never null because SQLite fills the
                // primary key.
                userModel.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(IDPK))));
                userModel.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
                userModel.setPin(cursor.getInt(cursor.getColumnIndex(PIN)));
                userModel.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                userModel.setMobileNo(cursor.getString(cursor.getColumnIndex(MOBILE_NO)));
                user.add(userModel);
                cursor.moveToNext();
            }
            cursor.close();
        }
        db.close();
        return user;
    }

    // ------------------------ updating user --------------------------

    public void updateUser(Map<String, String> setMap, Map<String, String> whereMap) {
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder whereClause = new StringBuilder("");
        ContentValues values = new ContentValues();
        // With a null or empty whereMap nothing is updated, so a call cannot change every row;
        // setMap must then be non-null or iterating it throws.
        if (whereMap != null && whereMap.size() > 0) {
            for (Map.Entry<String, String> entry : setMap.entrySet()) {
                // These values go through ContentValues and are bound by SQLite, so unlike the
                // where values they need no quoting.
                values.put(entry.getKey(), entry.getValue());
            }
            // ---------------where clause
            boolean firstWhere = true;
            if (whereMap != null && whereMap.size() > 0) {
                for (Map.Entry<String, String> entry : whereMap.entrySet()) {
                    if (firstWhere) {
                        // No WHERE keyword is written here because SQLiteDatabase.update adds it
                        // to the clause it is given.
                        firstWhere = false;
                    } else
                        whereClause.append(" AND ");
                    whereClause.append(entry.getKey()).append("=")
                            .append(entry.getValue());

                }
            }

            // No bind arguments are passed, so the where values must already be literals, as in
            // getUser.
            db.update("" + TABLE_USER, values, whereClause.toString(), null);
        }
        db.close();

    }
}
