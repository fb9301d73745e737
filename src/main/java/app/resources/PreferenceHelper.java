/*
 * Static helpers that read and write string values in one private SharedPreferences file named by
 * PEOPLE_PREFERENCES.
 */
package app.resources;

import android.content.Context;
import android.content.SharedPreferences;

//helper class for preferences
public abstract class PreferenceHelper{
	private static String PEOPLE_PREFERENCES= "PEOPLE_PREFERENCES";

	public static SharedPreferences.Editor getEditor(Context context){
		return getPreferences(context)
				.edit();
	}

	/**
	 * Returns null for a null context. getEditor, getString and putString call methods on this
	 * result directly, so they throw NullPointerException in that case.
	 */
	public static SharedPreferences getPreferences(Context context){
		if(context != null)
			return context.getSharedPreferences(PEOPLE_PREFERENCES, Context.MODE_PRIVATE);
		else
			return null;
	}

	public static String getString(Context context, String key, String defaultVal){
		return getPreferences(context)
				.getString(key, defaultVal);
	}

	public static void putString(Context context, String key, String value){
		// The edit is handed to PrefsEditorCompat.applyOrCommit, which decides how it is saved.
		PrefsEditorCompat.applyOrCommit(getEditor(context)
				.putString(key, value));
	}
}
