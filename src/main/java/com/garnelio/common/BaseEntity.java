/*
 * Defines a serializable model that converts itself to and from ContentValues, a database Cursor
 * and a String-keyed map, with T as the type loadCursor returns. The putMap helpers store every
 * value as text.
 */
package com.garnelio.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseEntity<T>  implements Serializable {	

	private static final long serialVersionUID = 1L;

	/**
	 * Skips the entry when the map is null, the key is empty, or the value is null or empty, so
	 * absent text fields leave no key in the map.
	 */
	protected void putMap(Map<String,Object> _map,String _key,String _value){
		if(_map == null || TextUtils.isEmpty(_key) || TextUtils.isEmpty(_value)){
			return;
		}
		_map.put(_key, _value);
	}
	/**
	 * Numeric and boolean overloads always store once map and key are valid, converted to text: 5
	 * becomes "5" and true becomes "true".
	 */
	protected void putMap(Map<String,Object> _map,String _key,int _value){
		if(_map == null || TextUtils.isEmpty(_key) ){
			return;
		}
		_map.put(_key, String.valueOf(_value));
	}
	protected void putMap(Map<String,Object> _map,String _key,long _value){
		if(_map == null || TextUtils.isEmpty(_key) ){
			return;
		}
		_map.put(_key, String.valueOf(_value));
	}
	protected void putMap(Map<String,Object> _map,String _key,float _value){
		if(_map == null || TextUtils.isEmpty(_key) ){
			return;
		}
		_map.put(_key, String.valueOf(_value));
	}
	protected void putMap(Map<String,Object> _map,String _key,boolean _value){
		if(_map == null || TextUtils.isEmpty(_key) ){
			return;
		}
		_map.put(_key, String.valueOf(_value));
	}
	
	
	public abstract ContentValues toContentValues();
	public abstract T loadCursor(Cursor _cursor);
	public abstract void loadMap(Map<String,Object> _map);
	public abstract Map<String,Object> toMap();
}
