/*
 * Stores string values in four private SharedPreferences files: "userdata", "userid", "ldsCache"
 * and the st file named by PREFERENCE_NAME_ST. Keys for per-user values are built as sid#type,
 * followed by #accountName when an account with a name is given, and readers must build the same
 * key to find them. Each method catches all exceptions, prints them and returns false or null
 * instead of throwing. Most writes return the result of commit, so their boolean shows whether the
 * change was saved.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class SharedPreferenceDataStorage {
	/**
	 * Holds only the sid#type keys written by setStValue; delAllStValue clears it.
	 */
	private static final String PREFERENCE_NAME_ST = "StNameCache";
	
	private SharedPreferenceDataStorage(){}
	
	public static boolean delUserDataSid(Context context,String sid,String type,Account account){
		boolean result = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit(); 
			// The key is sid#type, plus #name when an account is given, as setUserDataValue builds
			// it.
			String sidvalue=sid + "#" + type;
			if(account!=null)
				sidvalue=sidvalue+"#"+account.name;
			editor.remove(sidvalue); 
			result = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean delAllStValue(Context context){
		boolean result = false;
		try {
			SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME_ST, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit(); 
			// clear removes every key in the st file, whatever sid or account it came from.
			editor.clear(); 
			result = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean setUserDataValue(Context context,String sid,String type, String value, Account account){
		boolean result = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit(); 
			// Example: sid "app", type "token" and account "user1" give the key "app#token#user1";
			// with no account the key is "app#token".
			if(account!=null&&account.name!=null)
				editor.putString(sid + "#" +type+"#"+account.name, value); 
			else
			editor.putString(sid + "#" +type, value); 
			result = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean setUserIdValue(Context context,String sid,String type, String userid, Account account){
		boolean result = false;
		try {
			// Same key scheme as setUserDataValue but in the separate "userid" file, so
			// getUserDataSid does not read these entries.
			SharedPreferences sp = context.getSharedPreferences("userid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit(); 
			if(account!=null&&account.name!=null)
				editor.putString(sid + "#" +type+"#"+account.name, userid); 
			else
			    editor.putString(sid + "#" +type, userid); 
			result = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	public static boolean setStValue(Context context,String sid,String type, String value, Account account){
		boolean result = false;
		try {
			// The check repeats the caller's test; a type without "st" writes nothing but still
			// returns true.
			if (type.indexOf("st") >= 0) {
				SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME_ST, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit(); 
				String st = sid + "#" +type;
				// The key is also stored as the value, and the commit result does not affect the
				// true returned below.
				editor.putString(st, st); 
				editor.commit();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getUserDataSid(Context context,String sid,String type,Account account)
	{
		String result = null;
		try {
			SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			String cachekay=null;
			if(account!=null&&account.name!=null)
				cachekay =sid + "#" +type+ "#" +account.name;
			else
			     cachekay =sid + "#" +type;
			// A missing key leaves result null.
			if(sp.contains(cachekay))
			{
				result = sp.getString(cachekay, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getLdsValue(Context context,String sid)
	{
		String result = null;
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			if(sp.contains(sid))
			{
				result = sp.getString(sid, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean setLdsValue(Context context, String serviceid, String value){
		boolean result = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit(); 
			editor.putString(serviceid, value); 
			result = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean delLdsAllValues(Context context){
		boolean result = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit(); 
			// Removing each key returned by getAll has the same effect as clear; an empty file
			// returns true without a commit.
			Map<String, String> map = (Map<String, String>) sp.getAll();
			if(map!=null&&!map.isEmpty())
			{
				Iterator iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> ety = (Map.Entry<String, String>) iterator.next();
					String key =ety.getKey().toString();
					editor.remove(key);
				}
				result = editor.commit();
			}
			else
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void setLastTimeVisit(Context context, String lasttime){
		try {		
			SharedPreferences pref = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The commit result is discarded, so callers cannot tell whether the time was saved.
			editor.putString("lasttimevisit", lasttime);
			editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public static String getLastTimeVisit(Context context){
		String lastTimevisit=null;
		try {		
			SharedPreferences pref = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			// Returns null when the time was never set or when reading fails.
			lastTimevisit=pref.getString("lasttimevisit", null);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return lastTimevisit;
	}
}
