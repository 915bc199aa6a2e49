/*
 * Keeps the app's offline state in a local SQLite database named "save_response" at schema version
 * 1: pulled applications with their JSON payloads, local users, per-application template mappings,
 * user and menu role mappings, per-user service settings, and banner images. Most query, update
 * and delete methods take a map from column name to an SQL fragment and join its entries with AND
 * into a condition, where a value marked with @IN, @NOT_IN or @NOT_EQUAL picks IN, NOT IN or <>
 * instead of =. Methods open the database through this helper and most close it before returning,
 * so a method that calls another, such as insertUserDetails calling getUser, must reopen it
 * afterwards. Reading or updating pulled applications ends with deleteUnUsedAppl, which removes
 * rows whose saved_status is 3 or 4.
 */
package com.org.ep.serviceplusapp.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.org.ep.serviceplusapp.data.BaseItem;
import com.org.ep.serviceplusapp.data.Item;
import com.org.ep.serviceplusapp.model.ImageList;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates all eight tables the first time the database file is opened, and drops and recreates
 * them all when the version passed to the constructor changes.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	Context context;
	public DatabaseHandler(Context context) {
		// Opens the file "save_response" with the default cursor factory at version 1; raising
		// that number makes onUpgrade run and wipe every table.
		super(context, "save_response", null, 1);
		this.context = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an INTEGER PRIMARY KEY, so it aliases the rowid and SQLite assigns it when an
		// insert leaves it out, as insertPulledApplication does. Columns declared INTEGER, such as
		// saved_status, turn numeric text like "3" into the integer 3, which is what lets string
		// values from the update maps match the numeric filter in deleteUnUsedAppl.
		db.execSQL("CREATE TABLE pulled_application(id INTEGER PRIMARY KEY,user_name TEXT,appl_ref_no TEXT,appl_id INTEGER, appl_status TEXT,appl_status_id INTEGER,action_status TEXT,action_status_id INTEGER,pulled_json TEXT,saved_json TEXT,appl_form_view_json TEXT,prev_task_form_view_json TEXT,linked_attr_json TEXT,pulled_date TEXT,saved_date TEXT,current_task TEXT,current_task_id INTEGER, service_name TEXT,appl_recv_date TEXT,download_encl_flag TEXT,appl_basic_detail_json TEXT,js_path TEXT,js_name TEXT,appl_form_encl_exist TEXT,prev_task_form_encl_exist TEXT,prev_task_flag TEXT,submit_result_json TEXT,service_id INTEGER, fifo_enable INTEGER, saved_status INTEGER, action_method TEXT)");
		// One row per local user; insertUserDetails keeps user_name unique by checking before it
		// inserts, since the table itself does not enforce it.
		db.execSQL("CREATE TABLE user(id INTEGER PRIMARY KEY,user_name TEXT,pin INTEGER, email TEXT,mobile_no TEXT, logged_flag INTEGER, pin_attempt INTEGER )");
		// Links an application reference and task id to a template id; insertApplTemplateMapping
		// checks all three before adding a row.
		db.execSQL("CREATE TABLE appl_template_mapping(id INTEGER PRIMARY KEY,appl_ref_no TEXT,task_id INTEGER, template_id INTEGER, action_form_definition_json TEXT )");
		db.execSQL("CREATE TABLE user_role_mapping(id INTEGER PRIMARY KEY,user_name TEXT,role_id INTEGER )");
		db.execSQL("CREATE TABLE activity_master(id INTEGER PRIMARY KEY,menu_name TEXT)");
		// The composite key (id, role_id) rejects the same menu and role pair twice;
		// SQLiteDatabase.insert reports that as -1 instead of throwing.
		db.execSQL("CREATE TABLE activity_role_mapping(id INTEGER ,role_id INTEGER, PRIMARY KEY (id, role_id))");
		// Holds each user's state and service JSON; insertServiceDetail keeps at most one row per
		// user_name.
		db.execSQL("CREATE TABLE user_service(id INTEGER PRIMARY KEY,user_name TEXT,state_json TEXT, default_state TEXT,selected_state_for_service TEXT, service_json TEXT, pulled_date TEXT, prod_date TEXT, updated_on TEXT )");
		// img holds the raw image bytes as a BLOB, read back with getBlob in getImagList.
		db.execSQL("CREATE TABLE banner_img(id INTEGER PRIMARY KEY,selected_state_for_service TEXT, img_name TEXT,img BLOB);");
	}

	/**
	 * Ignores oldVersion and newVersion: any version change drops every table, so all locally
	 * saved applications, users and images are lost and onCreate builds an empty schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS pulled_application");
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS appl_template_mapping");
		db.execSQL("DROP TABLE IF EXISTS user_role_mapping");
		db.execSQL("DROP TABLE IF EXISTS activity_master");
		db.execSQL("DROP TABLE IF EXISTS activity_role_mapping");
		db.execSQL("DROP TABLE IF EXISTS user_service");
		db.execSQL("DROP TABLE IF EXISTS banner_img");
		// Recreating after the drops leaves the schema exactly as a fresh install would have it.
		onCreate(db);
	}

	/**
	 * Copies every field of the model into one new pulled_application row. id is not set, so
	 * SQLite assigns it, and nothing checks appl_ref_no first, so inserting the same application
	 * twice yields two rows. The result of insert is discarded, so a failed insert leaves no trace
	 * for the caller.
	 */
	public void insertPulledApplication(PullApplicationModel appl) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("appl_ref_no", appl.getApplRefNo());
		values.put("user_name", appl.getUserName());
		values.put("appl_status", appl.getApplStatus());
		values.put("appl_status_id",
				appl.getApplStatusId());
		values.put("action_status",
				appl.getActionStatus());
		values.put("action_status_id",
				appl.getActionStatusId());
		values.put("pulled_json", appl.getPulledJson());
		values.put("saved_json", appl.getSavedJson());
		values.put("appl_form_view_json",
				appl.getApplFormViewJson());
		values.put("linked_attr_json",
				appl.getLinkedAttrJson());
		values.put("pulled_date", appl.getPulledDate());
		values.put("saved_date", appl.getSavedDate());
		values.put("saved_status",
				appl.getSavedStatus());
		values.put("current_task",
				appl.getCurrTask());
		values.put("current_task_id",
				appl.getCurrTaskId());
		values.put("service_id", appl.getServiceId());
		values.put("service_name",
				appl.getServiceName());
		values.put("appl_recv_date",
				appl.getApplRecvDate());
		values.put("fifo_enable",
				appl.getFifiEnabled());

		values.put("appl_basic_detail_json",
				appl.getApplBasicDetailJson());
		values.put("js_name", appl.getJsName());
		values.put("js_path", appl.getJsPath());

		values.put("prev_task_form_view_json",
				appl.getPrevTaskFormViewJson());
		values.put("download_encl_flag",
				appl.getDownEnclFlag());
		values.put("prev_task_flag",
				appl.getPrevTaskFlag());
		values.put("appl_id", appl.getApplId());
		values.put("appl_form_encl_exist",
				appl.getApplFormEnclExist());
		values.put("prev_task_form_encl_exist",
				appl.getPrevTaskEnclExist());
		values.put("submit_result_json",
				appl.getSubmitResultJson());
		values.put("action_method",
				appl.getActionMethod());

		// Inserting Row
		db.insert("pulled_application", null,
				values);
		// Closes the helper's shared database; the next getWritableDatabase or getReadableDatabase
		// call opens it again.
		db.close(); // Closing database connection

	}

	/**
	 * Returns the pulled applications that match the filter map, reading the small columns in one
	 * query and each JSON column in its own query per row. A null or empty map gives no WHERE and
	 * returns every row. Values are pasted into the SQL unchanged, so text must already be quoted.
	 * For example {"user_name": "'abc'", "saved_status": "1,2@IN"} yields " WHERE user_name='abc'
	 * AND saved_status IN(1,2)", with the order of terms set by the map's iteration order.
	 */
	public List<PullApplicationModel> getApplicationList(
			Map<String, String> columnNameWithValuesMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		List<PullApplicationModel> applicationList = new ArrayList<PullApplicationModel>();
		StringBuilder whereCondition = new StringBuilder("");
		// Each value is an SQL fragment; a suffix of @IN, @NOT_IN or @NOT_EQUAL selects the operator
		if (columnNameWithValuesMap != null
				&& columnNameWithValuesMap.size() > 0) {
			// The first entry gets " WHERE " and each later one " AND "; the leading space is
			// needed because the clause is appended straight after the table name.
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : columnNameWithValuesMap
					.entrySet()) {
				if (isFirst) {
					whereCondition.append(" WHERE ");
					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				// The key is written as raw SQL, so it must be a real column of
				// pulled_application.
				whereCondition.append(columnNameAndValues.getKey());
				// Only the text before the marker is kept. For example "3,4@IN" splits to "3,4"
				// and gives " IN(3,4)"; anything after the marker is dropped. "@NOT_IN" and
				// "@NOT_EQUAL" do not contain the text "@IN", so they fall through to their own
				// branches.
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					// No spaces are added, so "5@NOT_EQUAL" on saved_status gives
					// "saved_status<>5".
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					// An unmarked value is compared with = exactly as given, so a text value needs
					// its own quotes, for example "'R1'".
					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}
		}
		// These seven JSON columns are left out of the main SELECT and are fetched one by one for
		// each row in the loop below.
		List<String> columnNameList = new ArrayList<String>();
		columnNameList.add("pulled_json");
		columnNameList.add("saved_json");
		columnNameList.add("appl_basic_detail_json");
		columnNameList.add("linked_attr_json");
		columnNameList.add("prev_task_form_view_json");
		columnNameList.add("submit_result_json");
		columnNameList.add("appl_form_view_json");

		// The main SELECT names only the scalar columns; the JSON setters are filled later from
		// the per-column queries.
		Cursor cursor = db
				.rawQuery(
						"SELECT id,user_name,appl_ref_no,appl_status,appl_status_id,action_status,action_status_id,pulled_date,saved_date,current_task,current_task_id,service_id,service_name,appl_recv_date,fifo_enable,js_name,js_path,download_encl_flag,prev_task_flag,appl_form_encl_exist,saved_status,prev_task_form_encl_exist,appl_id,action_method FROM "
								+ "pulled_application"
								+ whereCondition, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PullApplicationModel applicationModel = new PullApplicationModel();
					// id is read as text and parsed. An INTEGER PRIMARY KEY is never null, so the
					// parse gets a number.
					applicationModel.setId(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("id"))));
					applicationModel.setUserName(cursor.getString(cursor
							.getColumnIndex("user_name")));

					applicationModel.setApplRefNo(cursor.getString(cursor
							.getColumnIndex("appl_ref_no")));
					applicationModel.setApplStatus(cursor.getString(cursor
							.getColumnIndex("appl_status")));
					applicationModel.setApplStatusId(cursor
							.getInt(cursor
									.getColumnIndex("appl_status_id")));
					applicationModel.setActionStatus(cursor.getString(cursor
							.getColumnIndex("action_status")));
					applicationModel.setActionStatusId(cursor
							.getInt(cursor
									.getColumnIndex("action_status_id")));

					applicationModel.setPulledDate(cursor.getString(cursor
							.getColumnIndex("pulled_date")));
					applicationModel.setSavedDate(cursor.getString(cursor
							.getColumnIndex("saved_date")));
					// saved_status is stored as an integer but read with getString, so the model
					// receives its text form, for example "1".
					applicationModel.setSavedStatus(cursor.getString(cursor
							.getColumnIndex("saved_status")));

					applicationModel.setCurrTask(cursor.getString(cursor
							.getColumnIndex("current_task")));
					applicationModel.setCurrTaskId(cursor.getInt(cursor
							.getColumnIndex("current_task_id")));

					applicationModel.setServiceId(cursor
							.getInt(cursor
									.getColumnIndex("service_id")));
					applicationModel.setServiceName(cursor.getString(cursor
							.getColumnIndex("service_name")));
					applicationModel.setApplRecvDate(cursor.getString(cursor
							.getColumnIndex("appl_recv_date")));
					applicationModel.setFifiEnabled(cursor.getInt(cursor
							.getColumnIndex("fifo_enable")));
					applicationModel.setJsName(cursor.getString(cursor
							.getColumnIndex("js_name")));
					applicationModel.setJsPath(cursor.getString(cursor
							.getColumnIndex("js_path")));

					applicationModel.setDownEnclFlag(cursor
							.getString(cursor
									.getColumnIndex("download_encl_flag")));
					applicationModel.setPrevTaskFlag(cursor
							.getString(cursor
									.getColumnIndex("prev_task_flag")));
					applicationModel.setApplFormEnclExist(cursor
							.getString(cursor
									.getColumnIndex("appl_form_encl_exist")));
					applicationModel.setPrevTaskEnclExist(cursor
							.getString(cursor
									.getColumnIndex("prev_task_form_encl_exist")));
					applicationModel.setApplId(cursor.getInt(cursor
							.getColumnIndex("appl_id")));
					applicationModel
							.setActionMethod(cursor.getString(cursor
									.getColumnIndex("action_method")));
					// Large JSON columns are read one at a time
					for (String columnName : columnNameList) {
						// Filters on the id just read, which is the primary key, so each inner
						// query returns at most one row. With N matching applications the method
						// runs 1 + 7N queries.
						Cursor cursor_temp = db
								.rawQuery(
										"SELECT "
												+ columnName
												+ " FROM "
												+ "pulled_application"
												+ " WHERE "
												+ "id"
												+ "="
												+ applicationModel.getId(),
										null);
						if (cursor_temp != null && cursor_temp.moveToFirst()) {
							do {
								// The column name picks the setter; a name added to columnNameList
								// without a matching case is queried but its value is never
								// stored.
								switch (columnName) {
								case "pulled_json":
									applicationModel
											.setPulledJson(cursor_temp
													.getString(cursor_temp
															.getColumnIndex("pulled_json")));
									break;
								case "saved_json":
									applicationModel
											.setSavedJson(cursor_temp
													.getString(cursor_temp
															.getColumnIndex("saved_json")));
									break;
								case "appl_basic_detail_json":
									applicationModel
											.setApplBasicDetailJson(cursor_temp
													.getString(cursor_temp
															.getColumnIndex("appl_basic_detail_json")));
									break;
								case "appl_form_view_json":
									applicationModel
											.setApplFormViewJson(cursor_temp
													.getString(cursor_temp
															.getColumnIndex("appl_form_view_json")));
									break;
								case "linked_attr_json":
									applicationModel
											.setLinkedAttrJson(cursor_temp
													.getString(cursor_temp
															.getColumnIndex("linked_attr_json")));
									break;
								case "prev_task_form_view_json":
									applicationModel
											.setPrevTaskFormViewJson(cursor_temp
													.getString(cursor_temp
															.getColumnIndex("prev_task_form_view_json")));
									break;
								case "submit_result_json":
									applicationModel
											.setSubmitResultJson(cursor_temp
													.getString(cursor_temp
															.getColumnIndex("submit_result_json")));
									break;
								}
							} while (cursor_temp.moveToNext());
						}
						// Each inner cursor is closed before the next column is queried.
						if (cursor_temp != null)
							cursor_temp.close();

					}

					// Adding application to list
					applicationList.add(applicationModel);
				} while (cursor.moveToNext());
			}
			// The outer cursor is closed only after every row and its JSON columns have been read.
			cursor.close();
		}

		// return application list
		db.close();
		// Runs after the database is closed and opens its own. Rows with saved_status 3 or 4 are
		// deleted after being read, so the returned list can still hold applications that no
		// longer exist in the table.
		deleteUnUsedAppl();
		return applicationList;
	}

	/**
	 * Builds the same condition as getApplicationList, passes "DELETE FROM pulled_application"
	 * plus that condition to rawQuery, and turns any rows the cursor reports into models. A null
	 * or empty map gives no WHERE.
	 */
	List<PullApplicationModel> deletePulledApplication(
			Map<String, String> columnNameWithValuesMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		List<PullApplicationModel> applicationList = new ArrayList<PullApplicationModel>();
		StringBuilder whereCondition = new StringBuilder("");
		if (columnNameWithValuesMap != null
				&& columnNameWithValuesMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : columnNameWithValuesMap
					.entrySet()) {
				if (isFirst) {
					whereCondition.append(" WHERE ");
					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}

		Cursor cursor = db.rawQuery("DELETE  FROM "
				+ "pulled_application"
				+ whereCondition, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PullApplicationModel applicationModel = new PullApplicationModel();
				applicationModel.setId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("id"))));

				applicationModel.setApplRefNo(cursor.getString(cursor
						.getColumnIndex("appl_ref_no")));
				applicationModel.setApplStatus(cursor.getString(cursor
						.getColumnIndex("appl_status")));
				applicationModel.setActionStatusId(cursor.getInt(cursor
						.getColumnIndex("appl_status_id")));
				applicationModel.setActionStatus(cursor.getString(cursor
						.getColumnIndex("action_status")));
				applicationModel.setActionStatusId(cursor.getInt(cursor
						.getColumnIndex("action_status_id")));

				applicationModel.setPulledJson(cursor.getString(cursor
						.getColumnIndex("pulled_json")));
				applicationModel.setSavedJson(cursor.getString(cursor
						.getColumnIndex("saved_json")));
				applicationModel.setPulledDate(cursor.getString(cursor
						.getColumnIndex("pulled_date")));
				applicationModel.setSavedDate(cursor.getString(cursor
						.getColumnIndex("saved_date")));
				applicationModel.setSavedStatus(cursor.getString(cursor
						.getColumnIndex("saved_status")));

				applicationModel.setCurrTask(cursor.getString(cursor
						.getColumnIndex("current_task")));
				applicationModel.setCurrTaskId(cursor.getInt(cursor
						.getColumnIndex("current_task_id")));

				applicationModel.setServiceId(cursor
						.getInt(cursor
								.getColumnIndex("service_id")));
				applicationModel.setServiceName(cursor.getString(cursor
						.getColumnIndex("service_name")));
				// Adding application to list
				applicationList.add(applicationModel);
				cursor.moveToNext();
			}

		}

		// return application list
		db.close();
		return applicationList;
	}

	/**
	 * Deletes the pulled_application rows matching the filter map and returns how many rows were
	 * removed. The condition is built without the WHERE keyword because SQLiteDatabase.delete adds
	 * it. A null or empty map gives an empty clause, which delete treats as no filter, so every
	 * row is removed.
	 */
	public int deleteRecord(Map<String, String> columnNameWithValuesMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		List<PullApplicationModel> applicationList = new ArrayList<PullApplicationModel>();
		StringBuilder whereCondition = new StringBuilder("");
		if (columnNameWithValuesMap != null
				&& columnNameWithValuesMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : columnNameWithValuesMap
					.entrySet()) {
				// The first entry gets no prefix here, since the WHERE keyword is supplied by
				// delete.
				if (isFirst) {

					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}

		// The returned value is the count of deleted rows, not a row id.
		int id = db.delete("pulled_application",
				whereCondition.toString(), null);
		return id;
	}

	/**
	 * Sets every column in the first map to its string value on the rows matched by the second
	 * map, then runs deleteUnUsedAppl. For example, setting {"saved_status": "3"} where {"id":
	 * "7"} updates row 7 and then deletes it, because INTEGER affinity stores "3" as 3, which
	 * matches IN(3,4). A null or empty condition map updates every row.
	 */
	public void updatePulledApplication(Map<String, String> columnNameMapWithValues,
			Map<String, String> whereConditionMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		StringBuilder whereCondition = new StringBuilder("");
		ContentValues values = new ContentValues();
		// The value map is read without a null check, so it must not be null.
		for (Map.Entry<String, String> columnNameAndValues : columnNameMapWithValues
				.entrySet()) {
			values.put(columnNameAndValues.getKey(),
					columnNameAndValues.getValue());
		}

		if (whereConditionMap != null && whereConditionMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : whereConditionMap
					.entrySet()) {
				if (isFirst) {

					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}
		// As with delete, update adds the WHERE keyword itself, so the clause is passed without
		// it.
		db.update("pulled_application", values,
				whereCondition.toString(), null);
		db.close(); // Closing database connection
		deleteUnUsedAppl();

	}

	/**
	 * The map entry "3,4@IN" becomes "saved_status IN(3,4)" inside deleteRecord, so every pulled
	 * application with saved_status 3 or 4 is removed. getApplicationList and
	 * updatePulledApplication both call this after closing their own database.
	 */
	public void deleteUnUsedAppl() {
		Map<String, String> delRecMap = new HashMap<String, String>();
		delRecMap.put("saved_status", "3,4@IN");
		deleteRecord(delRecMap);
	}

	/**
	 * Adds the user only when no row with the same user_name exists; an existing user is left
	 * unchanged. The lookup value is wrapped with sqlEscapeString because the filter builder
	 * pastes values into the SQL as they are; for example ab'c becomes 'ab''c'. String.valueOf
	 * turns a null name into the text "null" before escaping.
	 */
	public void insertUserDetails(UserModel udm) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getWritableDatabase();
		Map<String, String> columnNameMap = new HashMap<String, String>();
		columnNameMap.put("user_name",
				DatabaseUtils.sqlEscapeString(String.valueOf(udm.getUserName())));
		// getUser closes the database before returning, and the helper hands out one shared
		// instance, so db may already be closed at this point.
		List<UserModel> userModel = getUser(columnNameMap);
		if (userModel == null || userModel.size() == 0) {
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("user_name", udm.getUserName());
			values.put("pin", udm.getPin());
			values.put("email", udm.getEmail());
			values.put("mobile_no",
					udm.getMobileNo());
			values.put("logged_flag",
					udm.getLoggedFlag());
			values.put("pin_attempt",
					udm.getPinAttempt());

			// Inserting Row
			if (!db.isOpen()) {
				db = this.getWritableDatabase();
			}
			db.insert("user", null, values);
			db.close(); // Closing database connection
		}

	}

	/**
	 * Returns the users matching the filter map, or every user when the map is null or empty. On
	 * an empty result isAfterLast is already true after moveToFirst, so the loop is skipped and an
	 * empty list is returned.
	 */
	public List<UserModel> getUser(Map<String, String> columnNameWithValueMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		List<UserModel> userList = new ArrayList<UserModel>();
		StringBuilder whereCondition = new StringBuilder("");
		if (columnNameWithValueMap != null && columnNameWithValueMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : columnNameWithValueMap
					.entrySet()) {
				if (isFirst) {
					whereCondition.append(" WHERE ");
					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}
		// SELECT * means every column of user is available to the getColumnIndex calls below.
		Cursor cursor = db.rawQuery("SELECT * FROM "
				+ "user" + whereCondition, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserModel userModel = new UserModel();
				// id is parsed from text; as an INTEGER PRIMARY KEY it is never null.
				userModel.setId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("id"))));
				userModel.setUserName(cursor.getString(cursor
						.getColumnIndex("user_name")));
				userModel.setPin(cursor.getInt(cursor
						.getColumnIndex("pin")));
				userModel.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));
				userModel.setMobileNo(cursor.getString(cursor
						.getColumnIndex("mobile_no")));
				userModel.setLoggedFlag(cursor.getInt(cursor
						.getColumnIndex("logged_flag")));
				userModel.setPinAttempt(cursor.getInt(cursor
						.getColumnIndex("pin_attempt")));
				userList.add(userModel);
				cursor.moveToNext();
			}
			cursor.close();
		}

		// return user list
		db.close();
		return userList;
	}

	/**
	 * Sets the given columns on the user rows matched by the condition map. An empty condition map
	 * gives an empty clause, so update changes every row; resetUser depends on this.
	 */
	public void updateUser(Map<String, String> columnNameWithValuesMap, Map<String, String> whereCondtionMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		StringBuilder whereCondition = new StringBuilder("");
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> columnNameAndValues : columnNameWithValuesMap
				.entrySet()) {
			values.put(columnNameAndValues.getKey(),
					columnNameAndValues.getValue());
		}
		if (whereCondtionMap != null && whereCondtionMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : whereCondtionMap
					.entrySet()) {
				if (isFirst) {
					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}
		// The condition goes to update without the WHERE keyword, which update adds itself.
		db.update("user", values,
				whereCondition.toString(), null);
		db.close(); // Closing database connection

	}

	/**
	 * Inserts a template mapping only when no row already has the same appl_ref_no, task_id and
	 * template_id; an existing match only prints a message and changes nothing. The two ids are
	 * numbers turned into text, so only the reference number needs quoting through
	 * sqlEscapeString.
	 */
	public void insertApplTemplateMapping(PullApplicationModel appl) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getWritableDatabase();
		Map<String, String> columnNameMap = new HashMap<String, String>();
		columnNameMap.put("appl_ref_no",
				DatabaseUtils.sqlEscapeString(String.valueOf(appl.getApplRefNo())));
		columnNameMap.put("task_id",
				String.valueOf(appl.getCurrTaskId()));
		columnNameMap.put("template_id",
				String.valueOf(appl.getTemplId()));
		// getApplicationTemplateMappingList closes the shared database before returning, which is
		// why the insert below checks isOpen first.
		List<PullApplicationModel> mappingList = getApplicationTemplateMappingList(columnNameMap);
		if (mappingList == null || mappingList.size() == 0) {
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("appl_ref_no",
					appl.getApplRefNo());
			values.put("template_id",
					appl.getTemplId());
			values.put("task_id",
					appl.getCurrTaskId());
			values.put("action_form_definition_json",
					appl.getActionFormDefinitionJson());

			// Inserting Row
			if (!db.isOpen()) {
				db = this.getWritableDatabase();
			}
			db.insert("appl_template_mapping",
					null, values);
			db.close(); // Closing database connection
		} else {
			System.out.println("Application definition already exist:"
					+ appl.getApplRefNo());
		}

	}

	/**
	 * Returns the template mapping rows matching the filter map as PullApplicationModel objects,
	 * or all rows for a null or empty map. task_id is loaded into currTaskId and template_id into
	 * templId, the same fields insertApplTemplateMapping writes from.
	 */
	public List<PullApplicationModel> getApplicationTemplateMappingList(
			Map<String, String> columnNameWithValueMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		List<PullApplicationModel> appList = new ArrayList<PullApplicationModel>();

		StringBuilder whereCondition = new StringBuilder("");
		if (columnNameWithValueMap != null && columnNameWithValueMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : columnNameWithValueMap
					.entrySet()) {
				if (isFirst) {
					whereCondition.append(" WHERE ");
					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}
		// SELECT * keeps every mapping column available to the reads below.
		Cursor cursor = db.rawQuery("SELECT * FROM "
				+ "appl_template_mapping"
				+ whereCondition, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PullApplicationModel applModel = new PullApplicationModel();
				applModel.setId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("id"))));
				applModel.setApplRefNo(cursor.getString(cursor
						.getColumnIndex("appl_ref_no")));
				applModel.setCurrTaskId(cursor.getInt(cursor
						.getColumnIndex("task_id")));
				applModel.setTemplId(cursor.getInt(cursor
						.getColumnIndex("template_id")));
				applModel.setActionFormDefinitionJson(cursor.getString(cursor
						.getColumnIndex("action_form_definition_json")));
				appList.add(applModel);
				cursor.moveToNext();
			}
		}
		db.close();
		return appList;
	}

	/**
	 * Sets the given columns on the appl_template_mapping rows matched by the condition map; an
	 * empty condition map updates every row.
	 */
	public void updateApplTemplateMapping(
			Map<String, String> columnNameWithValuesMap, Map<String, String> whereCondtionMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		StringBuilder whereCondition = new StringBuilder("");
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> columnNameAndValues : columnNameWithValuesMap
				.entrySet()) {
			values.put(columnNameAndValues.getKey(),
					columnNameAndValues.getValue());
		}
		if (whereCondtionMap != null && whereCondtionMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : whereCondtionMap
					.entrySet()) {
				if (isFirst) {
					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}
		// The condition is passed without the WHERE keyword, which update adds.
		db.update("appl_template_mapping",
				values, whereCondition.toString(), null);
		db.close(); // Closing database connection

	}
	
	/**
	 * Rebuilds activity_master from ApplicationConstant.MENU_LIST, using each map key as the row
	 * id. The table is cleared first; without that, a second call would hit the primary key on
	 * every existing id and each insert would return -1. The database is opened and closed once
	 * per entry.
	 */
	public void insertActivityMasterData() {
		deleteActivityEntry();
		for (Map.Entry<Integer, String> entry : ApplicationConstant.MENU_LIST
				.entrySet()) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", entry.getKey());
			values.put("menu_name", entry.getValue());

			db.insert("activity_master", null,
					values);
			db.close();
		}
	}

	/**
	 * Links a menu id to a role id. Both are stored as text but INTEGER affinity turns them into
	 * integers. A pair that already exists breaks the composite key, and insert returns -1, which
	 * is ignored here.
	 */
	public void insertMenuDataMapping(int roleId, int menuId) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("id", String.valueOf(menuId));
		values.put("role_id", String.valueOf(roleId));
		db.insert("activity_role_mapping", null,
				values);
		db.close(); // Closing database connection
	}

	/**
	 * Adds a user and role pair with no duplicate check; the table has only an id key, so repeated
	 * calls add repeated rows, which getMenuList's DISTINCT collapses.
	 */
	public void insertUserRoleMapping(String userName, int roleId) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("user_name", userName);
		values.put("role_id", String.valueOf(roleId));
		db.insert("user_role_mapping", null,
				values);
		db.close(); // Closing database connection
	}

	/**
	 * Joins the user's roles to menu ids and menu ids to names, returning each distinct menu name
	 * as an Item. The user name is bound through "?" rather than pasted, so it needs no escaping,
	 * but it must not be null because toString is called on it. The outer moveToNext reaches the
	 * first row, the inner loop rewinds with moveToFirst and reads every row, and the next outer
	 * moveToNext then returns false, so each row is added once. An empty result skips both loops
	 * and returns an empty list.
	 */
	public List<BaseItem> getMenuList(String userName) {
		SQLiteDatabase db = null;
		List<BaseItem> list = new ArrayList<BaseItem>();
		db = this.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT DISTINCT c.id, c.menu_name"
								+ " FROM user_role_mapping a, activity_role_mapping  b , activity_master  c "
								+ " WHERE a.user_name=?"
								+ " and a.role_id = b.role_id and b.id = c.id",
						new String[] { userName.toString() });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Each menu name is wrapped in an Item; only the name column is used.
					list.add(new Item(cursor.getString(
							cursor.getColumnIndex("menu_name")).toString()));
					cursor.moveToNext();
				}
			}
		}
		db.close();
		return list;
	}

	/**
	 * Removes every user and role pair, for example before roles are stored again.
	 */
	public void deleteUserRoleEntry() {
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		db.execSQL("delete from "
				+ "user_role_mapping");
		db.close();
	}

	/**
	 * Empties activity_master; insertActivityMasterData calls this before inserting so the menu
	 * ids can be reused.
	 */
	public void deleteActivityEntry() {
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		db.execSQL("delete from "
				+ "activity_master");
		db.close();
	}
	

	/**
	 * Removes every menu and role link from activity_role_mapping.
	 */
	public void deleteRoleIdEntry() {
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		db.execSQL("delete from "
				+ "activity_role_mapping");
		db.close();
	}
	
	/**
	 * Removes every stored banner image.
	 */
	public void deleteImageEntry() {
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		db.execSQL("delete from banner_img");
		db.close();
	}
	

	/**
	 * Returns the role_id stored for the user, or 0 when there is none. The loops follow the same
	 * shape as getMenuList and overwrite roleID on each row, so with several roles the last row in
	 * cursor order is the one returned.
	 */
	public int getRoleId(String userName) {
		int roleID = 0;
		SQLiteDatabase db = null;
		db = this.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select role_id from user_role_mapping where user_name=?",
						new String[] { String.valueOf(userName) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					roleID = Integer.parseInt(cursor.getString(
							cursor.getColumnIndex("role_id")).toString());
					cursor.moveToNext();
				}
			}
		}
		db.close();
		return roleID;
	}

	/**
	 * Passes an empty condition map, so updateUser builds an empty clause and every user row gets
	 * logged_flag 0 and pin_attempt 0.
	 */
	public void resetUser() {
		Map<String, String> cloumnWithValueToUpdate = new HashMap<String, String>();
		Map<String, String> cloumnWithCondition = new HashMap<String, String>();
		cloumnWithValueToUpdate.put("logged_flag", "0");
		cloumnWithValueToUpdate.put("pin_attempt", "0");
		updateUser(cloumnWithValueToUpdate, cloumnWithCondition);
	}

	/**
	 * Returns the user_service rows matching the filter map as UserModel objects, or all rows for
	 * a null or empty map. The same builder as the other lookups is used, so text values must
	 * already be quoted.
	 */
	public List<UserModel> getServiceDetail(
			Map<String, String> columnNameWithValueMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		List<UserModel> userList = new ArrayList<UserModel>();
		StringBuilder whereCondition = new StringBuilder("");
		if (columnNameWithValueMap != null && columnNameWithValueMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : columnNameWithValueMap
					.entrySet()) {
				if (isFirst) {
					whereCondition.append(" WHERE ");
					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}
		Cursor cursor = db.rawQuery("SELECT * FROM "
				+ "user_service" + whereCondition, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserModel userModel = new UserModel();
				userModel.setId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("id"))));
				userModel.setUserName(cursor.getString(cursor
						.getColumnIndex("user_name")));
				userModel.setDefaultState(cursor.getString(cursor
						.getColumnIndex("default_state")));
				userModel.setSelectedState(cursor.getString(cursor
						.getColumnIndex("selected_state_for_service")));
				userModel.setServiceJson(cursor.getString(cursor
						.getColumnIndex("service_json")));
				userModel.setStateJson(cursor.getString(cursor
						.getColumnIndex("state_json")));
				userModel.setPulledDate(cursor.getString(cursor
						.getColumnIndex("pulled_date")));
				userModel.setProdDate(cursor.getString(cursor
						.getColumnIndex("prod_date")));
				userModel.setUpdatedOn(cursor.getString(cursor
						.getColumnIndex("updated_on")));
				userList.add(userModel);
				cursor.moveToNext();
			}
		}
		// return service detail list
		db.close();
		return userList;
	}

	/**
	 * Sets the given columns on the user_service rows matched by the condition map; an empty
	 * condition map updates every row.
	 */
	public void updateServiceDetail(
			Map<String, String> columnNameWithValuesMap, Map<String, String> whereCondtionMap) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getReadableDatabase();
		StringBuilder whereCondition = new StringBuilder("");
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> columnNameAndValues : columnNameWithValuesMap
				.entrySet()) {
			values.put(columnNameAndValues.getKey(),
					columnNameAndValues.getValue());
		}
		if (whereCondtionMap != null && whereCondtionMap.size() > 0) {
			boolean isFirst = true;
			for (Map.Entry<String, String> columnNameAndValues : whereCondtionMap
					.entrySet()) {
				if (isFirst) {
					isFirst = false;
				} else {
					whereCondition.append(" AND ");
				}
				whereCondition.append(columnNameAndValues.getKey());
				if (columnNameAndValues.getValue().contains(
						"@IN")) {
					whereCondition.append(" IN("
							+ columnNameAndValues.getValue().split("@IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_IN")) {
					whereCondition.append(" NOT IN("
							+ columnNameAndValues.getValue().split("@NOT_IN")[0]
							+ ")");
				} else if (columnNameAndValues.getValue().contains(
						"@NOT_EQUAL")) {
					whereCondition.append("<>"
							+ columnNameAndValues.getValue().split("@NOT_EQUAL")[0]);
				} else {

					whereCondition.append("="
							+ columnNameAndValues.getValue());
				}
			}

		}
		// The condition goes to update without the WHERE keyword, which update adds itself.
		db.update("user_service", values,
				whereCondition.toString(), null);
		db.close(); // Closing database connection

	}

	/**
	 * Adds a service row for the user only when none exists for that user_name, keeping at most
	 * one per user; an existing row is not updated here.
	 */
	public void insertServiceDetail(UserModel udm) {
		// Open database for Read / Write
		SQLiteDatabase db = this.getWritableDatabase();
		Map<String, String> columnNameMap = new HashMap<String, String>();
		columnNameMap.put("user_name",
				DatabaseUtils.sqlEscapeString(String.valueOf(udm.getUserName())));
		// getServiceDetail closes the shared database, so the insert below reopens it when needed.
		List<UserModel> userModel = getServiceDetail(columnNameMap);
		if (userModel == null || userModel.size() == 0) {
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put("user_name", udm.getUserName());
			values.put("state_json", udm.getStateJson());
			values.put("default_state",
					udm.getDefaultState());
			values.put("selected_state_for_service",
					udm.getSelectedState());
			values.put("service_json",
					udm.getServiceJson());
			values.put("pulled_date",
					udm.getPulledDate());
			values.put("prod_date",
					udm.getProdDate());
			values.put("updated_on",
					udm.getUpdatedOn());

			// Inserting Row
			if (!db.isOpen()) {
				db = this.getWritableDatabase();
			}
			db.insert("user_service", null, values);
			db.close(); // Closing database connection
		}

	}

	/**
	 * Reads selected_state_for_service from every user_service row, not only the current user's,
	 * and returns the last non-null value in cursor order. It returns null when the table is empty
	 * or every value is null. The loops visit each row once, in the same way as getMenuList.
	 */
	public String getStateName() {
		String state = null;
		SQLiteDatabase db = null;
		db = this.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select selected_state_for_service from user_service",
						null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (cursor.getString(cursor
							.getColumnIndex("selected_state_for_service")) != null)
						state = cursor.getString(
								cursor.getColumnIndex("selected_state_for_service"))
								.toString();
					cursor.moveToNext();
				}
			}
		}
		db.close();
		return state;
	}

	/**
	 * Stores one banner image by name with its raw bytes; selected_state_for_service is left null
	 * for rows added here.
	 */
	public void addEntry(String name, byte[] image) throws SQLiteException {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("img_name", name);
		cv.put("img", image);
		database.insert("banner_img", null, cv);
	}

	/**
	 * Returns every stored banner image in cursor order, each as an ImageList holding its name and
	 * raw bytes; an empty table makes moveToFirst return false and gives an empty list.
	 */
	public ArrayList<ImageList> getImagList() {
		ArrayList<ImageList> imageList = new ArrayList<ImageList>();
		SQLiteDatabase db = null;
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select img_name,img from banner_img", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				ImageList curImage = new ImageList();
				curImage.setName(cursor.getString(
						cursor.getColumnIndex("img_name")).toString());
				curImage.setImg(cursor.getBlob(cursor.getColumnIndex("img")));
				imageList.add(curImage);
			} while (cursor.moveToNext());
		}
		db.close();
		return imageList;
	}
}
