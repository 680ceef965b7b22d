/*
 * Static one-line wrappers around platform casts, field accesses and calls. The class holds no
 * state.
 */
package com.privenia;

import android.app.Application;
import android.app.Notification;
import android.os.Build;
import android.system.ErrnoException;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

import com.beldaTec.MyService;

public final class AndroidApiHelper {

    /**
     * Throws ClassCastException for any other type, so isErrnoException should be checked first.
     */
    public static ErrnoException asErrnoException(Object ex) {
        return (ErrnoException) ex;
    }

    public static boolean isErrnoException(Object ex) {
        return ex instanceof ErrnoException;
    }

    public static int getErrno(ErrnoException e) {
        return e.errno;
    }

    public static Application getApplication(SystemJobService service) {
        return service.getApplication();
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int value) {
        layoutParams.layoutInDisplayCutoutMode = value;
    }

    /**
     * The three-argument startForeground with a foreground service type needs Android 14, so
     * callers must check the version first, as MyService does.
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static void startForeground(SystemForegroundService service, int notificationId,
                                       @NonNull Notification notification, int foregroundServiceType) {
        service.startForeground(notificationId, notification, foregroundServiceType);
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static void startForeground(MyService service, int notificationId,
                                       @NonNull Notification notification, int foregroundServiceType) {
        // Same requirement as the overload above; this one lets MyService pass its short-service
        // type.
        service.startForeground(notificationId, notification, foregroundServiceType);
    }
}
