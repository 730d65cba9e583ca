/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, RxJava 3), which no registry
 * here serves. It asks Android through the given activity's result registry, which calls
 * ActivityCompat.requestPermissions, and emits one Permission per requested name, in order, once
 * the user has answered; names already held are emitted as granted without asking.
 */
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;

/**
 * Asks through the activity's result registry under a new key for each subscription and emits only
 * after the user answers. Only a FragmentActivity can be passed in this stub, unlike
 * RxPermissions, which also accepts a Fragment.
 */
public class RxPermissions {

    private static final AtomicInteger sRequestKey = new AtomicInteger();

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                for (String permission : permissions) {
                    emitter.onNext(new Permission(permission, true, false));
                }
                emitter.onComplete();
                return;
            }
            @SuppressWarnings("unchecked")
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = mActivity.getActivityResultRegistry().register(
                    "rxpermissions3#" + sRequestKey.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        launcher[0].unregister();
                        for (String permission : permissions) {
                            Boolean answer = result.get(permission);
                            boolean granted = answer != null ? answer : isGranted(permission);
                            emitter.onNext(new Permission(permission, granted, !granted
                                    && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)));
                        }
                        emitter.onComplete();
                    });
            launcher[0].launch(missing.toArray(new String[0]));
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
