package him.hbqianze.school.ui.utils;

import android.util.Log;

/**
 * Log wrapper: the tag is the simple name of the given class.
 */
public class LG {

    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }
}
