/*
 * Static helpers copy Cursor rows into plain String maps and read single columns as typed values.
 * Every column is read as a String first and then parsed. The parse methods look up a column by
 * name on the current row and turn empty or unparseable text into 0, false or null instead of
 * throwing.
 */
package com.garnelio.common;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CursorUtil {
	private static final String TAG = CursorUtil.class.getSimpleName();

	/**
	 * Reads only the current row and leaves the cursor where it is. Returns null for a null cursor
	 * or one positioned before the first or after the last row, which includes an empty cursor.
	 */
	public static Map<String,String> cursorToMap(Cursor cur){
		if(cur == null || cur.isAfterLast() || cur.isBeforeFirst()){
			return null;
		}
		Map<String,String> map = new HashMap<String,String>();
		int count = cur.getColumnCount();
		for(int i = 0;i < count ; i ++){
			map.put(cur.getColumnName(i), cur.getString(i));
		}
		return map;
	}
	public static List<Map<String,String>> cursorToList(Cursor cur){
		if(cur == null){
			return null;
		}
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		int count = cur.getColumnCount();
		// Rewinds to the first row wherever the cursor was, and leaves it after the last row when
		// done.
		for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()){
			Map<String,String> map = new HashMap<String,String>();
			for(int i = 0;i < count ; i ++){
				map.put(cur.getColumnName(i), cur.getString(i));
			}
			list.add(map);
		}
		// No rows gives null rather than an empty list, so callers must check for null.
		return list.size() > 0 ? list : null;
	}
	public static String  parseStr(Cursor cursor,String _column){
		return cursor.getString(cursor.getColumnIndex(_column));
	}
	public static int  parseInt(Cursor cursor,String _column){
		String value = parseStr(cursor,_column);
		int result = 0;
		try{
			// Null or empty text gives 0. Text such as "12a" fails to parse and also gives 0 after
			// the stack trace is printed.
			result = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : result;
		}catch(NumberFormatException e){
			e.printStackTrace();
			result = 0;
		}
		return result;
	}
	public static long parseLong(Cursor cursor,String _column){
		String value = parseStr(cursor,_column);
		long result = 0;
		try{
			result = !TextUtils.isEmpty(value) ? Long.parseLong(value) : result;
		}catch(NumberFormatException e){
			e.printStackTrace();
			result = 0;
		}
		return result;
	}
	public static float parseFloat(Cursor cursor,String _column){
		String value = parseStr(cursor,_column);
		float result = 0f;
		try{
			result = !TextUtils.isEmpty(value) ? Float.parseFloat(value) : result;
		}catch(NumberFormatException e){
			e.printStackTrace();
			result = 0f;
		}
		return result;
	}
	public static boolean parseBoolean(Cursor cursor,String _column){
		int value = parseInt(cursor,_column);
		// Only a stored value of 1 counts as true. "0", "2", empty text and "true", which fails
		// integer parsing and becomes 0, all give false.
		return value == 1 ? true : false;
	}
	public static Uri parseUri(Cursor cursor,String _column){
		String value = parseStr(cursor,_column);
		return !TextUtils.isEmpty(value) ? Uri.parse(value) : null;
	}
	public static void printCursor(Cursor _cursor){
		StringBuilder printSb = new StringBuilder();
		String[] columnNames = _cursor.getColumnNames();
		for(int i = 0;i< columnNames.length;i ++){
			printSb.append(columnNames[i]).append(",");
		}
		android.util.Log.i(TAG,printSb.toString());
		int count = _cursor.getColumnCount();
		// Logs a header line of column names, then one line per row, and leaves the cursor after
		// the last row.
		for(_cursor.moveToFirst(); !_cursor.isAfterLast(); _cursor.moveToNext()){
			printSb.setLength(0);
			for(int i = 0;i < count ; i ++){
				// The builder is cleared for each row, so each logged row line holds only that
				// row.
				printSb.append(columnNames[i]).append("=").append(_cursor.getString(i)).append(",");
			}
			android.util.Log.i(TAG,printSb.toString());
		}
	}
	
}
