package app.resources;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides convenience methods for working with {@link SharedPreferences.Editor} in a backwards compatible way.
 */
public abstract class PrefsEditorCompat {

    /**
     * The lookup runs once, when the class is initialised. It stays null if the editor type has no
     * public no-argument apply method.
     */
    private static final Method applyMethod = findApplyMethod();

    /**
     * Calls {@link SharedPreferences.Editor#apply()} when it can be found by reflection,
     * otherwise (or when that call fails) {@link SharedPreferences.Editor#commit()}.
     */
    public static void applyOrCommit(SharedPreferences.Editor editor) {
        // A null method sends the call straight to commit.
        if (applyMethod != null) {
            try {
                // If apply runs without throwing, commit is never also called, so the edits are
                // not written twice.
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException | IllegalAccessException e) {
                /*
                 * fallback
                 */
            }
        }
        // This is reached when no apply method was found, or when calling it threw
        // InvocationTargetException or IllegalAccessException.
        editor.commit();
    }

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
