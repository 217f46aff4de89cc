package com.htc.dotmatrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;

import com.htc.dotmatrix.utils.HolidayUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's part under Robolectric: it runs the app's started and bound services as the system
 * does (one instance per service, created on first start or first use of its binder, destroyed
 * when stopped unless a client holds its binder), sends the cover broadcast and finds the cover
 * window.
 */
public final class Phone {
    public static final String ACTION_COVER = "com.htc.cover.closed";
    public static final String ACTION_GAME_SERVICE = "com.htc.intent.action.dotviewgameservice";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowApplication mShadowApp = shadowOf(mApp);
    private final Map<Class<?>, Service> mServices = new HashMap<>();
    private final List<Intent.FilterComparison> mBindIntents = new ArrayList<>();
    private final List<ServiceBinder> mBinders = new ArrayList<>();

    public Phone() {
        String pkg = mApp.getPackageName();
        bindable(new Intent().setClassName(pkg, EventService.class.getName()), EventService.class);
        bindable(new Intent(ACTION_GAME_SERVICE).setClassName(pkg, EventService.class.getName()),
                EventService.class);
        bindable(new Intent(ACTION_GAME_SERVICE).setPackage(pkg), GameService.class);
        // A new phone runs a new app process: the holiday singleton holds no earlier context or birthday.
        try {
            Field holidays = HolidayUtils.class.getDeclaredField("mHolidayUtils");
            holidays.setAccessible(true);
            holidays.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        HolidayUtils.BIRTHDAY_SHOW_DATE = "";
    }

    public Context context() {
        return mApp;
    }

    private void bindable(Intent intent, Class<? extends Service> cls) {
        mBindIntents.add(new Intent.FilterComparison(intent));
        ServiceBinder binder = new ServiceBinder(cls, intent);
        mBinders.add(binder);
        mShadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls), binder);
    }

    /** The running instance of a service, created as the system would on first need. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        Service service = mServices.get(cls);
        if (service == null) {
            service = Robolectric.buildService(cls).create().get();
            mServices.put(cls, service);
        }
        return (T) service;
    }

    public boolean isRunning(Class<? extends Service> cls) {
        return mServices.containsKey(cls);
    }

    /**
     * Runs the loopers (the main one and the services' own threads) and the service starts and
     * stops they lead to, until nothing is left.
     */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            Intent started = mShadowApp.getNextStartedService();
            if (started != null) {
                if (!mBindIntents.contains(new Intent.FilterComparison(started))) {
                    start(started);
                }
                continue;
            }
            Intent stopped = mShadowApp.getNextStoppedService();
            if (stopped != null) {
                if (!isBound(classOf(stopped))) {
                    destroy(classOf(stopped));
                }
                continue;
            }
            Class<?> selfStopped = null;
            for (Map.Entry<Class<?>, Service> e : mServices.entrySet()) {
                if (shadowOf(e.getValue()).isStoppedBySelf()) {
                    selfStopped = e.getKey();
                }
            }
            if (selfStopped == null) {
                return;
            }
            destroy(selfStopped);
        }
    }

    /** Runs what the app's own threads have queued, leaving the main looper's queue as it is. */
    public static void idleBackground() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Lets time pass on the main looper, running what falls due and what it leads to. */
    public void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /**
     * Destroys the running services, as when the phone shuts down: what they keep in static
     * fields (CoverService's and EventService's handlers) goes with them, as with their process.
     */
    public void shutdown() {
        for (Class<?> cls : new ArrayList<>(mServices.keySet())) {
            destroy(cls);
        }
    }

    private void start(Intent intent) {
        Class<? extends Service> cls = classOf(intent);
        if (cls != null) {
            service(cls).onStartCommand(intent, 0, 1);
        }
    }

    /** Whether a client holds the running instance's binder: stopService then leaves it running. */
    private boolean isBound(Class<?> cls) {
        for (ServiceBinder binder : mBinders) {
            if (binder.mClass == cls && binder.mService != null && binder.mService == mServices.get(cls)) {
                return true;
            }
        }
        return false;
    }

    private void destroy(Class<?> cls) {
        Service service = mServices.remove(cls);
        if (service != null) {
            service.onDestroy();
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> classOf(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo info = mApp.getPackageManager().resolveService(intent, 0);
            cn = info == null ? null : info.serviceInfo.getComponentName();
        }
        if (cn == null || !mApp.getPackageName().equals(cn.getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Service>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes (true) or opens (false) the cover: the sticky broadcast the phone sends. */
    public void cover(boolean closed) {
        mApp.sendStickyBroadcast(new Intent(ACTION_COVER).putExtra("state", closed).putExtra("north", false));
        settle();
    }

    /** Makes the activity of this class the one the phone reports on top of its running tasks. */
    public void top(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(mApp, className);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The window the cover service shows on the cover, or null while none is shown. */
    public View coverWindow() {
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == CoverService.TYPE_BOOT_PROGRESS) {
                return view;
            }
        }
        return null;
    }

    /** Draws a view as the screen would show it. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A service's binder handed out before the service runs: the service starts on first use. */
    private final class ServiceBinder extends Binder {
        private final Class<? extends Service> mClass;
        private final Intent mIntent;
        private Service mService;
        private IBinder mTarget;

        ServiceBinder(Class<? extends Service> cls, Intent intent) {
            mClass = cls;
            mIntent = intent;
        }

        private IBinder target() {
            Service service = service(mClass);
            if (service != mService) {
                mService = service;
                mTarget = service.onBind(mIntent);
            }
            return mTarget;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return target().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target().transact(code, data, reply, flags);
        }
    }

    /** A private field of a class of the app, read the way a test has to. */
    public static Object field(Object object, Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
