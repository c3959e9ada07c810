// Stand-in for BasePopup v2 (not served): finds the activity a popup built from a plain Context shows on.
package razerdp.basepopup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker sInstance;
    private WeakReference<Activity> mTop;

    private ActivityTracker() {
    }

    /** The activity behind this context, or the activity on top when the context is not one. */
    static Activity resolve(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        Context app = context == null ? null : context.getApplicationContext();
        if (sInstance == null && app instanceof Application) {
            sInstance = new ActivityTracker();
            ((Application) app).registerActivityLifecycleCallbacks(sInstance);
        }
        Activity top = sInstance == null || sInstance.mTop == null ? null : sInstance.mTop.get();
        if (top != null && !top.isFinishing()) return top;
        return fromActivityThread();
    }

    /** Reads the resumed activity from the process's ActivityThread (for activities started before tracking). */
    private static Activity fromActivityThread() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method current = threadClass.getMethod("currentActivityThread");
            Object thread = current.invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            Activity fallback = null;
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field activityField = recordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity == null || activity.isFinishing()) continue;
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) return activity;
                fallback = activity;
            }
            return fallback;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mTop = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTop = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mTop != null && mTop.get() == activity) mTop = null;
    }
}
