/*
 * Wraps one Android SharedPreferences file in typed get and set overloads. It keeps the
 * preferences object and a single editor, both obtained in the constructor. Each setter puts one
 * key through that shared editor, commits it synchronously and returns whether the write reached
 * storage. Serializable values are turned into bytes with Java serialization, Base64-encoded and
 * stored as a string. The matching getter reverses those steps and falls back to the raw stored
 * string when they fail.
 */
package com.dream.smartcommunity.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

public class SharedPreferencesSettings {
	public static String PREFERENCE_DATA_NAME = "MyPrefsFile";
	public static String PREFERENCE_KEY_ACCOUNT = "account";
	public static String PREFERENCE_KEY_PASSWORD = "password";
	public static String PREFERENCE_KEY_ACCESSTOKEN = "access_token";
	public static String PREFERENCE_KEY_COMMUNITY_NAME = "community_name";
	public static String PREFERENCE_KEY_USER_INFO = "user_info";
	public static String PREFERENCE_KEY_SMS_VERICODE = "sms_vericode";
	public static String PREFERENCE_KEY_REGION = "region";
	public static String PREFERENCE_KEY_PROVINCE = "province";
	public static String PREFERENCE_KEY_CITY = "city";
	public static String PREFERENCE_KEY_IS_FIRST_START = "is_first_start";
	public static String PREFERENCE_KEY_GOODS_CATEGORY = "goods_category";
	public static String PREFERENCE_KEY_GOODS_CATEGORY_AD = "goods_category_AD";
	public static String PREFERENCE_KEY_LNG = "lng";
	public static String PREFERENCE_KEY_LAT = "lat";
	public static String PREFERENCE_KEY_LNG_NETWORK = "lng_network";
	public static String PREFERENCE_KEY_LAT_NETWORK = "lat_network";
	public static String PREFERENCE_KEY_COMPANY_TYPE_LIST = "company_type_list";
	public static String PREFERENCE_KEY_APK_DOWNLOAD_ID = "download_id";
	public static String PREFERENCE_KEY_SETTINGS_PUSH_MESSAGE = "setting_push_message";

	private SharedPreferences mPreferences = null;
	/**
	 * All setters share this editor; each one commits right after its put, so no edit stays
	 * pending between calls.
	 */
	private SharedPreferences.Editor mEditor;

	public SharedPreferencesSettings(Context c, String preferenceDataName) {
		// Mode 0 is Context.MODE_PRIVATE, the same mode the other constructor passes by name.
		mPreferences = c.getSharedPreferences(preferenceDataName, 0);
		mEditor = mPreferences.edit();
	}

	public SharedPreferencesSettings(Context c) {
		mPreferences = c.getSharedPreferences(PREFERENCE_DATA_NAME, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	public String getPreferenceValue(String preferenceKey, String defValue) {
		return mPreferences.getString(preferenceKey, defValue);
	}

	/**
	 * Like the other typed getters, this throws ClassCastException if the key holds a value of
	 * another type, for example when reading with the int getter a key saved through the long
	 * setter.
	 */
	public int getPreferenceValue(String preferenceKey, int defValue) {
		return mPreferences.getInt(preferenceKey, defValue);
	}

	public float getPreferenceValue(String preferenceKey, float defValue) {
		return mPreferences.getFloat(preferenceKey, defValue);
	}

	public long getPreferenceValue(String preferenceKey, long defValue) {
		return mPreferences.getLong(preferenceKey, defValue);
	}

	public boolean getPreferenceValue(String preferenceKey, boolean defValue) {
		return mPreferences.getBoolean(preferenceKey, defValue);
	}

	public Serializable getPreferenceValueSerializable(String preferenceKey,
			String defValue) {
		Serializable object = null;
		try {
			String tmpSaveBase64;
			// A missing key yields defValue, which is then decoded as Base64 too; with a null
			// defValue the getBytes call throws, and the catch returns null.
			tmpSaveBase64 = mPreferences.getString(preferenceKey, defValue);
			byte[] base64Bytes = Base64.decodeBase64(tmpSaveBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			object = (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// 无法反序列化时按普通字符串返回
			object = mPreferences.getString(preferenceKey, defValue);
		}
		return object;
	}

	/**
	 * A String argument picks this overload over the Serializable one at compile time, so strings
	 * are stored as-is and stay readable by getPreferenceValue(String, String).
	 */
	public boolean setPreferenceValue(String preferenceKey, String value) {
		 return mEditor.putString(preferenceKey, value).commit();
	}

	public boolean setPreferenceValue(String preferenceKey, int value) {
		 return mEditor.putInt(preferenceKey, value).commit();
	}

	public boolean setPreferenceValue(String preferenceKey, boolean value) {
		 return mEditor.putBoolean(preferenceKey, value).commit();
	}

	public boolean setPreferenceValue(String preferenceKey, float value) {
		 return mEditor.putFloat(preferenceKey, value).commit();
	}

	public boolean setPreferenceValue(String preferenceKey, long value) {
		 return mEditor.putLong(preferenceKey, value).commit();
	}

	public boolean setPreferenceValue(String preferenceKey, Serializable obj) {
		boolean ret;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			String objectBase64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			 ret = mEditor.putString(preferenceKey, objectBase64).commit();
			 return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		// Reached when serialization throws, for example NotSerializableException from a field
		// whose type does not implement Serializable; nothing is put or committed then.
		return false;
	}
}
