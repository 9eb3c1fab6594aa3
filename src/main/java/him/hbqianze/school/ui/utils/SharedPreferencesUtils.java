/*
 * Stores and reads single values in the private preferences file "yunwu", choosing the typed
 * SharedPreferences call from the runtime class of the value or default. setParam and getParam
 * must use the same type for a key. Every ShareUtils reader goes through getParam with a String
 * default.
 */
package him.hbqianze.school.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	
	private static final String FILE_NAME = "yunwu";
	
	public static void setParam(Context context , String key , Object object){  
        // The type comes from the object's class, so a null object throws here; types other than
        // String, Integer, Boolean, Float or Long write nothing, though commit still runs.
        String type = object.getClass().getSimpleName();  
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();   
  
        if("String".equals(type)){  
            editor.putString(key, (String)object);  
        }  
        else if("Integer".equals(type)){  
            editor.putInt(key, (Integer)object);  
        }  
        else if("Boolean".equals(type)){  
            editor.putBoolean(key, (Boolean)object);  
        }  
        else if("Float".equals(type)){  
            editor.putFloat(key, (Float)object);  
        }  
        else if("Long".equals(type)){  
            editor.putLong(key, (Long)object);  
        }  
  
        // commit writes synchronously before returning.
        editor.commit();  
    }  

	/**
	 * Removes every key in the file at once, including the user, config and school entries.
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);  
		sp.edit().clear().commit();
	}
  
    public static Object getParam(Context context , String key , Object defaultObject){  
        // The default decides which getter runs, so it must be non-null and of the stored type;
        // any other class returns null.
        String type = defaultObject.getClass().getSimpleName();  
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);  
  
        if("String".equals(type)){  
            return sp.getString(key, (String)defaultObject);  
        }  
        else if("Integer".equals(type)){  
            return sp.getInt(key, (Integer)defaultObject);  
        }  
        else if("Boolean".equals(type)){  
            return sp.getBoolean(key, (Boolean)defaultObject);  
        }  
        else if("Float".equals(type)){  
            return sp.getFloat(key, (Float)defaultObject);  
        }  
        else if("Long".equals(type)){  
            return sp.getLong(key, (Long)defaultObject);  
        }  
  
        return null;  
    }  
}
