// Stand-in for an unavailable library, written from the callers in this app only: asks
// the system for the permissions over the real RxJava 3 and reports the combined answer.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    // Emits one Permission for all the given names: granted only if every one is granted.
    public Observable<Permission> requestEachCombined(String... permissions) {
        String names = String.join(", ", permissions);
        boolean allGranted = true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            return Observable.just(new Permission(names, true, false));
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        PublishSubject<Permission> subject = PublishSubject.create();
        fragment.subject = subject;
        fragment.names = names;
        // The system request goes out here, as soon as requestEachCombined is called, so the
        // dialog appears even if nobody subscribes; the library itself only asks once the returned
        // Observable is subscribed to.
        fragment.requestPermissions(permissions, REQUEST_CODE);
        return subject;
    }

    // Headless fragment that receives the permission result.
    public static class RequestFragment extends Fragment {
        PublishSubject<Permission> subject;
        String names;

        public RequestFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            PublishSubject<Permission> s = subject;
            subject = null;
            if (grantResults.length == 0) {
                // The request was interrupted: report nothing.
                s.onComplete();
                return;
            }
            boolean granted = true;
            boolean rationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            s.onNext(new Permission(names, granted, rationale));
            s.onComplete();
        }
    }
}
