/*
 * Checks a set of runtime permissions, asks only for those not yet granted, and turns the answer
 * into one of three Delegate callbacks. Callers chain with(), setDelegate() and permissions(),
 * then call request(). For a FragmentActivity, request() adds a ResultFragment that asks in
 * onCreate and passes the system's answer to onResult, which removes the fragment and picks the
 * callback. For any other Activity it calls ActivityCompat directly, and the answer arrives in
 * that Activity's own onRequestPermissionsResult.
 */
package com.galbedex.tower.basekit.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The answer comes back through a headless fragment added to the
 * requesting activity, which reports it to the Delegate.
 */
public class Permission {

    /**
     * Each callback receives the Activity or Fragment given to with(), together with REQUEST_CODE.
     */
    public interface Delegate {
        void doExecuteSuccess(Object currActivity, int requestCode);

        void doExecuteFail(Object currActivity, int requestCode);

        void doExecuteFailAsNeverAskAgain(Object currActivity, int requestCode);
    }

    /**
     * Used as the request code on both paths and checked again when ResultFragment receives a
     * result.
     */
    private static final int REQUEST_CODE = 0x7e01;

    /**
     * Given back to the Delegate unchanged: the Activity or Fragment passed to with().
     */
    private final Object target;
    private final Activity activity;
    private Delegate delegate;
    /**
     * Starts empty, so calling request() without permissions() reports success at once.
     */
    private String[] permissions = new String[0];

    private Permission(Object target, Activity activity) {
        this.target = target;
        this.activity = activity;
    }

    public static Permission with(Activity activity) {
        return new Permission(activity, activity);
    }

    /**
     * requireActivity() throws if the fragment is not attached, so call this only on an attached
     * fragment.
     */
    public static Permission with(Fragment fragment) {
        return new Permission(fragment, fragment.requireActivity());
    }

    public Permission setDelegate(Delegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public Permission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // Only ungranted permissions are asked for. When all are granted, success is reported
        // synchronously and no dialog appears.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (delegate != null) {
                delegate.doExecuteSuccess(target, REQUEST_CODE);
            }
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
            return;
        }
        // owner and missing are set on the instance before it is added. A copy recreated by the
        // system has owner null and does nothing. commitNowAllowingStateLoss runs onCreate, and
        // with it the request, during this call once the activity is created.
        ResultFragment fragment = new ResultFragment();
        fragment.owner = this;
        fragment.missing = missing.toArray(new String[0]);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "permission_request").commitNowAllowingStateLoss();
    }

    /**
     * Any permission whose result is not PERMISSION_GRANTED counts as denied, including an entry
     * missing from a results array shorter than asked. An empty array therefore means all were
     * denied.
     */
    void onResult(Fragment fragment, String[] asked, int[] results) {
        boolean neverAskAgain = false;
        boolean denied = false;
        for (int i = 0; i < asked.length; i++) {
            if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // A denial with no rationale to show means the user chose not to be asked again.
                // One such permission makes the whole outcome never-ask-again.
                neverAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, asked[i]);
            }
        }
        // The removal is queued on every result, even with no Delegate, so no fragment is left
        // attached.
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        if (delegate == null) {
            return;
        }
        // All granted wins. Otherwise never-ask-again beats a plain failure: CAMERA denied with a
        // rationale plus LOCATION denied without one gives doExecuteFailAsNeverAskAgain.
        if (!denied) {
            delegate.doExecuteSuccess(target, REQUEST_CODE);
        } else if (neverAskAgain) {
            delegate.doExecuteFailAsNeverAskAgain(target, REQUEST_CODE);
        } else {
            delegate.doExecuteFail(target, REQUEST_CODE);
        }
    }

    /**
     * Must stay a public static class with a no-argument constructor so the FragmentManager can
     * recreate it.
     */
    public static class ResultFragment extends Fragment {
        Permission owner;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner != null) {
                requestPermissions(missing, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for other request codes, or for a recreated fragment without an owner, are
            // ignored.
            if (owner != null && requestCode == REQUEST_CODE) {
                owner.onResult(this, permissions, grantResults);
            }
        }
    }
}
