/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1), which isn't served: asks
 * Android for the permissions not yet granted, through the activity's result registry, and
 * emits what Android answers.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission p : list) {
                if (!p.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Emits one Permission for each name, in order. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create((Observable.OnSubscribe<Permission>) subscriber -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (!isGranted(p)) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                emit(subscriber, permissions, null);
                return;
            }
            final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
            holder[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "rx_permissions_" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        holder[0].unregister();
                        emit(subscriber, permissions, result);
                    });
            holder[0].launch(missing.toArray(new String[0]));
        });
    }

    // answers: what Android said to the request, for the permissions that were asked for
    private void emit(Subscriber<? super Permission> subscriber, String[] permissions, Map<String, Boolean> answers) {
        for (String p : permissions) {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            Boolean answer = answers == null ? null : answers.get(p);
            boolean granted = answer != null ? answer : isGranted(p);
            subscriber.onNext(new Permission(p, granted,
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, p)));
        }
        subscriber.onCompleted();
    }
}
