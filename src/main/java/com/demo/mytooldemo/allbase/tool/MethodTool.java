/*
 * Holds one process-wide Application reference. It is filled by setApplication or found lazily by
 * reflection through the framework's ActivityThread. The nested FileProvider subclass triggers
 * this lookup when the system creates the provider, so the field is set early in process start.
 */
package com.demo.mytooldemo.allbase.tool;

import android.annotation.SuppressLint;
import android.app.Application;
import android.support.v4.content.FileProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodTool {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApplication() {
        if (application != null) return application;
        return loadApplication();
    }

    private static Application loadApplication() {
        try {
            // currentActivityThread is static, hence invoke(null). getApplication is then called
            // on the instance it returns.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread =
                    activityThread.getMethod("currentActivityThread");
            Object at = currentActivityThread.invoke(null);
            Method getApplication = activityThread.getMethod("getApplication");
            Object app = getApplication.invoke(at);
            // A null here means the framework has no application yet, which is reported the same
            // way as a reflection failure.
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            setApplication((Application) app);
            return application;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Every caught reflection exception is printed and ends here, so callers get a
        // NullPointerException rather than null.
        throw new NullPointerException("u should init first");
    }

    /**
     * Set the context of Application object.
     *
     * @param app application
     */
    public static void setApplication(Application app) {
        // The first non-null value wins and later calls change nothing. A null argument makes it
        // fall back to the reflective lookup.
        if (application == null) {
            if (app == null) {
                application = loadApplication();
            } else {
                application = app;
            }
        }
    }

    /**
     * A file provider that initializes the Application object when created.
     */
    public static final class FileProvider4UtilCode extends FileProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the system the provider loaded.
            MethodTool.setApplication(MethodTool.getApplication());
            return true;
        }
    }
}
