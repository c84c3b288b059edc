/*
 * Stores daily step totals and blood-pressure readings in two SQLite tables through one writable
 * database obtained from UTESQLiteHelper. Each save first queries for an existing row by key, then
 * inserts or updates. This keeps one step row per date and one blood-pressure row per
 * date-and-time pair. Queries walk a cursor into StepInfo or BPVOneDayInfo objects and skip
 * readings whose high value is below 70 or low value below 40. When nothing matches or the query
 * throws, they return an empty list or a default StepInfo. isDeleteAllSQLTable empties both tables
 * and creates them if they are missing.
 */
package com.yc.wanjia.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.yc.wanjia.info.BPVOneDayInfo;
import com.yc.wanjia.info.StepInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库存储类
 * 
 */
public class UTESQLOperate {
	private final String TAG="UTESQLOperate";
private UTESQLiteHelper dbHelper; 
private SQLiteDatabase db;
private Context mContext;
private static UTESQLOperate instance;
/**
 * Builds the instance on the first call with that context and returns the same object afterwards;
 * contexts passed in later calls are ignored.
 */
public static UTESQLOperate getInstance(Context context){
	if( instance == null )
	{
		instance = new UTESQLOperate( context);
	}
	return instance;
}

/**
 * The writable handle is opened once here and shared by every method; no method in this class
 * closes it.
 */
private UTESQLOperate( Context context )
{
	mContext = context;
	dbHelper= UTESQLiteHelper.getInstance(mContext);
    db = dbHelper.getWritableDatabase();
}

/**
 * 保存步数形式
 * @param date
 * @param step
 */
public void saveStepData(String date,int step,float distance,float calories)
{

	// exist stays false if the lookup throws, so a failed query leads to an insert.
	boolean exist=false;
	ContentValues values = new ContentValues();
	values.put("calendar", date);
	values.put("step", step);
	values.put("distance", distance);
	values.put("calories", calories);
	Cursor cursor = null;
	try {
		cursor = db.query("step_total_table", null, "calendar=?", new String[] { String.valueOf(date) }, null, null,
				null);
		if (cursor.getCount() > 0)	{
			exist=true;
		}
	} catch (Exception e) {

	}
	// Inserts when no row has this date, otherwise overwrites all four columns of the matching
	// rows; saving 5000 steps and then 6000 steps for one date leaves a single row with 6000.
	if (exist == false)	{
		db.insert("step_total_table", "id", values);
		Log.i(TAG, "插入数据库  calendar ="+date+",totalSteps="+step+",totalDistance="+distance+",totalCalories="+calories);
	}else {
		db.update("step_total_table", values, "calendar=?", new String[] { String.valueOf(date) });
		Log.i(TAG, "更新数据库  calendar ="+date+",totalSteps="+step+",totalDistance="+distance+",totalCalories="+calories);
	}
	// The cursor is closed only after the write, and also on the path where the query threw and
	// left it null.
	if (cursor != null)	{
		cursor.close();
		cursor=null;
	}
}

/**
 * Returns the values of the last row matching the date, or an empty StepInfo when no row matches
 * or the query fails.
 */
public StepInfo queryStepData(String date)
{
	boolean exist = true;
	StepInfo stepInfo = new StepInfo();
	Cursor cursor = null; 
	try {
		cursor = db.query("step_total_table", null, "calendar=?", new String[] { String.valueOf(date) }, null, null,
				null);
		if (cursor.getCount() > 0)	{
			exist = true;
		}else{
			exist = false;
		}
	} catch (Exception e) {
		// When the query throws, cursor stays null and exist is false, so the block below never
		// touches the cursor.
		exist = false;
	}
	Log.d(TAG, "queryStepData - exist = " + exist);
	if (exist) {
		// The loop runs getCount times and replaces stepInfo on each pass, so with duplicate dates
		// the last row read wins.
		if (cursor.moveToFirst()) {
			// 移动游标
			for (int i = 0; i < cursor.getCount(); i++) {
				// 取出字段数据，移动指针
				int totalSteps = cursor.getInt(cursor.getColumnIndex("step"));
				float totalDistance = cursor.getFloat(cursor.getColumnIndex("distance"));
				float totalCalories = cursor.getFloat(cursor.getColumnIndex("calories"));
				Log.d(TAG, "queryStepData calendar ="+date+",totalSteps ="+totalSteps+",totalDistance ="+totalDistance+",totalCalories ="+totalCalories);
				stepInfo = new StepInfo(date, totalSteps, totalDistance, totalCalories);
				cursor.moveToNext();
			}
		}
	}
	if (cursor != null){
		cursor.close();
		cursor=null;
	}
	return stepInfo;
}
/**
 * Returns one StepInfo per row in the order SQLite yields them, since no ORDER BY is given, or an
 * empty list when the table is empty or the query fails.
 */
public List<StepInfo> queryStepDataAll()
{
	boolean exist = true;
	StepInfo stepInfo = new StepInfo();
	List<StepInfo> stepInfoList=new ArrayList<StepInfo>();
	Cursor cursor = null; 
	
	try {
		cursor = db.query("step_total_table", null, null, null, null, null,
			null);
	if (cursor.getCount() > 0)	{
		exist = true;
	}else{
		exist = false;
	}
	} catch (Exception e) {
	exist = false;
}
	Log.d(TAG, "queryStepData - exist = " + exist);
	if (exist) {
		if (cursor.moveToFirst()) {
			// 移动游标
			for (int i = 0; i < cursor.getCount(); i++) {
				// 取出字段数据，移动指针
				String _date = cursor.getString(cursor.getColumnIndex("calendar"));
				int totalSteps = cursor.getInt(cursor.getColumnIndex("step"));
				float totalDistance = cursor.getFloat(cursor.getColumnIndex("distance"));
				float totalCalories = cursor.getFloat(cursor.getColumnIndex("calories"));
				Log.d(TAG, "queryStepData calendar ="+_date+",totalSteps ="+totalSteps+",totalDistance ="+totalDistance+",totalCalories ="+totalCalories);
				stepInfo = new StepInfo(_date, totalSteps, totalDistance, totalCalories);
				stepInfoList.add(stepInfo);
				cursor.moveToNext();
			}
		}
	}
	if (cursor != null){
	cursor.close();
	cursor=null;
	}
	return stepInfoList;
}
/**
 * Deletes the rows of every table whose name contains either table name, then creates both tables
 * if absent. Existing table structure is kept; only the rows are removed.
 */
public void isDeleteAllSQLTable()
{
Cursor cursor= null;
	try {
        // If listing the tables throws, cursor stays null, so no rows are deleted but the create
        // statements below still run.
        cursor=db.rawQuery("select name from sqlite_master where type='table' order by name", null);
	}
	catch(Exception e){
		
	}
	
        
        if (cursor != null) {
        	while(cursor.moveToNext()) {
            	String tableName=cursor.getString(0);
            	// The check uses contains, not equals, so any other table whose name includes this
            	// text is emptied as well.
            	if (tableName!=null&&tableName.contains("blood_pressure_all_data_table")) {
            		try {
            			db.delete(tableName, null, null);

					} catch (Exception e) {
					}
            		
				}
            	if (tableName!=null&&tableName.contains("step_total_table")) {
            		try {
            			db.delete(tableName, null, null);


					} catch (Exception e) {
					}
            		
				}
        	}	
}
        // These column names must match the ones the save and query methods read and write.
        db.execSQL("create table if not exists step_total_table(id integer primary key,calendar TEXT,step integer,distance Float,calories Float )");
	
        db.execSQL("create table if not exists blood_pressure_all_data_table(id integer primary key,calendar TEXT,time integer,blood_pressure_value_high integer ,blood_pressure_value_low integer ,heart_rate integer ,heart_rate_status integer )");

if (cursor != null) {
	cursor.close();
	cursor=null;
}
}
/**
 * 保存所有血压值
 * @param date
 * @param time 时间
 * @param bpv_h 血压高
 * @param bpv_l 血压低
 */
public void saveAllBloodPressure(String date,int time,int bpv_h,int bpv_l,int heartRate,int hrv_status)
{
	// Readings with a high value below 70 or a low value below 40 are dropped without any write;
	// 120/80 is stored but 65/50 is not. The query methods apply the same thresholds.
	if (bpv_h>=70) {
		if (bpv_l>=40) {
		
	boolean exist=false;
	ContentValues values = new ContentValues();
	values.put("calendar", date);
	values.put("time", time);
	values.put("blood_pressure_value_high", bpv_h);
	values.put("blood_pressure_value_low", bpv_l);
	values.put("heart_rate", heartRate);
	values.put("heart_rate_status", hrv_status);
	Cursor cursor = null;
	try {
		// The key is date plus time, so a second reading at the same date and time overwrites the
		// first.
		cursor = db.query("blood_pressure_all_data_table", null, "calendar=? and time=?", new String[] { String.valueOf(date), String.valueOf(time)}, null, null,
				null);
		if (cursor.getCount() > 0){
			exist=true;
		}
		} catch (Exception e) {
			
		}
		if (exist==false){
			db.insert("blood_pressure_all_data_table", "id", values);
			Log.d(TAG, "插入血压数据  calendar ="+date+",time="+time+",bpv_h="+bpv_h+",bpv_l="+bpv_l+",heartRate="+heartRate);
		}else {
			db.update("blood_pressure_all_data_table", values, "calendar=? and time=?", new String[] { String.valueOf(date), String.valueOf(time)});
			Log.d(TAG, "更新血压数据  calendar ="+date+",time="+time+",bpv_h="+bpv_h+",bpv_l="+bpv_l+",heartRate="+heartRate);
		}
		if (cursor != null){
			cursor.close();
			cursor = null;
		}
		}
	}
}
/**
 * 查询某天的血压数据
 * @param date
 * @return
 */
public List<BPVOneDayInfo> queryBloodPressureOneDayInfo(String date)
{
		// Uses ascending time order by default.
		return queryBloodPressureOneDayInfo(date, UTESQLOperate.ORDER_BY_ASC);
}
/**
 * 查询某天的血压数据
 * @param date
 * @param ASCOrDESC
 * @return
 */
public List<BPVOneDayInfo> queryBloodPressureOneDayInfo(String date,String ASCOrDESC)
{
	
	boolean exist=true;
	List<BPVOneDayInfo> bloodPressureOneDayList=new ArrayList<BPVOneDayInfo>();
	// The order string is appended straight into the ORDER BY clause, so only the two constants or
	// their upper-case forms pass through. " desc" is accepted because its upper-case form
	// matches, while "DESC" without the leading space, null or empty all fall back to ascending.
	if (TextUtils.isEmpty(ASCOrDESC)) {
		ASCOrDESC=ORDER_BY_ASC;
	}else if (ASCOrDESC.equals(ORDER_BY_ASC)||ASCOrDESC.equals(ORDER_BY_DESC)||ASCOrDESC.toUpperCase().equals(ORDER_BY_ASC)||ASCOrDESC.toUpperCase().equals(ORDER_BY_DESC)) {
		
	}else {
		ASCOrDESC=ORDER_BY_ASC;
	}
	Cursor cursor = null;
	try {
        cursor = db.query("blood_pressure_all_data_table", null,   "calendar=?",
               new String[] { String.valueOf(date) }, "time", null, "time"+ASCOrDESC);
	if (cursor.getCount() > 0)	{
		exist = true;
	}else{
		exist = false;
	}
} catch (Exception e) {
	exist = false;
	Log.d(TAG, "根据日期查询血压数据库  e="+e);
}
	Log.d(TAG, "根据日期查询血压数据库exist="+exist);
	if (exist) {
		int itemCount=cursor.getCount();
		Log.d(TAG, "根据日期查询血压数据库  血压值个数="+itemCount);
			// Every branch advances the cursor, so skipped readings do not stall the loop; the
			// returned list can be shorter than itemCount.
			if (cursor.moveToFirst()) {
				// 移动游标
				for (int i = 0; i < itemCount; i++) {
					// 取出字段数据，移动指针
					int time =cursor.getInt(cursor.getColumnIndex("time"));
					int bpv_h =cursor.getInt(cursor.getColumnIndex("blood_pressure_value_high"));
					int bpv_l =cursor.getInt(cursor.getColumnIndex("blood_pressure_value_low"));
					int heartRate = cursor.getInt(cursor.getColumnIndex("heart_rate"));
					int hrv_status = cursor.getInt(cursor.getColumnIndex("heart_rate_status"));
					if (bpv_h>=70) {
						if (bpv_l>=40) {
							// The date comes from the argument, not the row, which is the same
							// value because of the calendar filter.
							BPVOneDayInfo bvpOneDayInfo=new BPVOneDayInfo(date, time, bpv_h, bpv_l,heartRate, hrv_status);
							bloodPressureOneDayList.add(bvpOneDayInfo);
							cursor.moveToNext();
							
						}else {
							cursor.moveToNext();
							continue;
						}
						
					}else {
						cursor.moveToNext();
						continue;
					}
					
				}
			}
			

		
	}
	if (cursor != null){
		cursor.close();
		cursor=null;
	}
	return bloodPressureOneDayList;
}
/**查询所有血压数据*/
public List<BPVOneDayInfo> queryAllBloodPressureList(String ASCOrDESC)
{
	boolean exist=true;
	List<BPVOneDayInfo> bloodPressureOneDayList=new ArrayList<BPVOneDayInfo>();
	if (TextUtils.isEmpty(ASCOrDESC)) {
		ASCOrDESC=ORDER_BY_ASC;
	}else if (ASCOrDESC.equals(ORDER_BY_ASC)||ASCOrDESC.equals(ORDER_BY_DESC)||ASCOrDESC.toUpperCase().equals(ORDER_BY_ASC)||ASCOrDESC.toUpperCase().equals(ORDER_BY_DESC)) {
		
	}else {
		ASCOrDESC=ORDER_BY_ASC;
	}
	Cursor cursor = null;
	try {
        // Returns every row ordered only by calendar, so readings within one date come in whatever
        // order SQLite yields; unlike queryAllBloodPressureInfo there is no grouping.
        cursor = db.query("blood_pressure_all_data_table", null,   null,
                          null, null, null, "calendar"+ASCOrDESC);
		if (cursor.getCount() > 0)	{
		exist = true;
	}else{
		exist = false;
	}
} catch (Exception e) {
	exist = false;
	Log.d(TAG, "查询所有血压数据库  e="+e);
}
	Log.d(TAG, "查询所有血压数据库exist="+exist);
	if (exist) {
		int itemCount=cursor.getCount();
			Log.d(TAG, "查询所有血压数据库  血压值个数="+itemCount);
			if (cursor.moveToFirst()) {
					// 移动游标
					for (int i = 0; i < itemCount; i++) {
						// 取出字段数据，移动指针
						String date=cursor.getString(cursor.getColumnIndex("calendar"));
						int time =cursor.getInt(cursor.getColumnIndex("time"));
						int bpv_h =cursor.getInt(cursor.getColumnIndex("blood_pressure_value_high"));
						int bpv_l =cursor.getInt(cursor.getColumnIndex("blood_pressure_value_low"));
						int heartRate = cursor.getInt(cursor.getColumnIndex("heart_rate"));
						int hrv_status = cursor.getInt(cursor.getColumnIndex("heart_rate_status"));
						if (bpv_h>=70) {
							if (bpv_l>=40) {
								BPVOneDayInfo bvpOneDayInfo=new BPVOneDayInfo(date, time, bpv_h, bpv_l,heartRate, hrv_status);
									Log.d(TAG, "time="+time+",bpv_h="+bpv_h+",bpv_l="+bpv_l);
									bloodPressureOneDayList.add(bvpOneDayInfo);
									cursor.moveToNext();
								} else {
									cursor.moveToNext();
									continue;
								}

							}else {
								cursor.moveToNext();
								continue;
							}
							
						}
					}
	}
	if (cursor != null){
		cursor.close();
		cursor=null;
	}
	return bloodPressureOneDayList;
}

/**查询所有血压数据*/
public List<BPVOneDayInfo> queryAllBloodPressureInfo()
{
	// Uses ascending date order by default.
	return queryAllBloodPressureInfo(ORDER_BY_ASC);
}
/**查询所有血压数据*/
public List<BPVOneDayInfo> queryAllBloodPressureInfo(String ASCOrDESC)
{
	boolean exist=true;
	List<BPVOneDayInfo> bloodPressureOneDayList=new ArrayList<BPVOneDayInfo>();
	if (TextUtils.isEmpty(ASCOrDESC)) {
		ASCOrDESC=ORDER_BY_ASC;
	}else if (ASCOrDESC.equals(ORDER_BY_ASC)||ASCOrDESC.equals(ORDER_BY_DESC)||ASCOrDESC.toUpperCase().equals(ORDER_BY_ASC)||ASCOrDESC.toUpperCase().equals(ORDER_BY_DESC)) {
		
	}else {
		ASCOrDESC=ORDER_BY_ASC;
	}
	Cursor cursor = null;
	try {
        // Grouping by calendar returns one row per date, and SQLite picks which row's time and
        // values stand for that date. If that row fails the 70/40 threshold, the whole date is
        // left out of the result.
        cursor = db.query("blood_pressure_all_data_table", null,   null,
                          null, "calendar", null, "calendar"+ASCOrDESC);
		if (cursor.getCount() > 0)
		{
		exist = true;
	}else{
		exist = false;
	}
} catch (Exception e) {
	exist = false;
	Log.d(TAG, "查询所有血压数据库  e="+e);
}
	Log.d(TAG, "查询所有血压数据库exist="+exist);
	if (exist) {
		int itemCount=cursor.getCount();
	    Log.d(TAG, "查询所有血压数据库  血压值个数="+itemCount);
			if (cursor.moveToFirst()) {
				// 移动游标
				for (int i = 0; i < itemCount; i++) {
					// 取出字段数据，移动指针
					String date=cursor.getString(cursor.getColumnIndex("calendar"));
					int time =cursor.getInt(cursor.getColumnIndex("time"));
					int bpv_h =cursor.getInt(cursor.getColumnIndex("blood_pressure_value_high"));
					int bpv_l =cursor.getInt(cursor.getColumnIndex("blood_pressure_value_low"));
					int heartRate = cursor.getInt(cursor.getColumnIndex("heart_rate"));
					int hrv_status = cursor.getInt(cursor.getColumnIndex("heart_rate_status"));
					
					if (bpv_h>=70) {
						if (bpv_l>=40) {
							BPVOneDayInfo bvpOneDayInfo=new BPVOneDayInfo(date, time, bpv_h, bpv_l,heartRate, hrv_status);
							Log.d(TAG, "time="+time+",bpv_h="+bpv_h+",bpv_l="+bpv_l);
							bloodPressureOneDayList.add(bvpOneDayInfo);
							cursor.moveToNext();
							
						}else {
							cursor.moveToNext();
							continue;
						}
						
					}else {
						cursor.moveToNext();
						continue;
					}
					}
			}
	}
	if (cursor != null){
		cursor.close();
		cursor=null;
	}
	return bloodPressureOneDayList;
}
/**
 * The leading space is required because these values are appended directly after a column name in
 * the ORDER BY clause.
 */
public static final String ORDER_BY_ASC = " ASC";

public static final String ORDER_BY_DESC = " DESC";

}
