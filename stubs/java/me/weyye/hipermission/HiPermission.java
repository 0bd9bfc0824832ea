// Stand-in for HiPermission (me.weyye.hipermission), which no registry serves: asks the system for the runtime permissions not yet granted, through a headless fragment of the calling activity.
package me.weyye.hipermission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private static final String FRAGMENT_TAG = "me.weyye.hipermission.request";
    private static final int REQUEST_CODE = 0x4850;

    private final Context mContext;
    private List<PermissionItem> mItems = new ArrayList<>();
    private int mStyleResId;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        mItems = items == null ? new ArrayList<PermissionItem>() : new ArrayList<>(items);
        return this;
    }

    /** Style of the explanation dialog; the system's own permission dialog is shown instead. */
    public HiPermission style(int styleResId) {
        mStyleResId = styleResId;
        return this;
    }

    /**
     * Calls onGuarantee for each permission already granted; asks the system for the others and
     * reports each as onGuarantee or onDeny. Then calls onFinish when all are granted, else onClose.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        List<PermissionItem> missing = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            PermissionItem item = mItems.get(i);
            if (isGranted(mContext, item.Permission)) {
                callback.onGuarantee(item.Permission, i);
            } else {
                missing.add(item);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        // Every missing permission is denied for a context that is not a live activity.
        // HiPermission itself asks through an activity of its own, so it also works from other
        // contexts.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            for (PermissionItem item : missing) {
                callback.onDeny(item.Permission, mItems.indexOf(item));
            }
            callback.onClose();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mItems = mItems;
        fragment.mMissing = missing;
        fragment.mCallback = callback;
        FragmentManager manager = ((Activity) mContext).getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    static boolean isGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Holds one system permission request and passes its result to the callback. */
    public static class RequestFragment extends Fragment {
        List<PermissionItem> mItems;
        List<PermissionItem> mMissing;
        PermissionCallback mCallback;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (mCallback == null) {
                remove();
                return;
            }
            if (savedInstanceState == null) {
                String[] permissions = new String[mMissing.size()];
                for (int i = 0; i < permissions.length; i++) {
                    permissions[i] = mMissing.get(i).Permission;
                }
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mCallback == null) {
                return;
            }
            PermissionCallback callback = mCallback;
            mCallback = null;
            boolean allGranted = true;
            for (PermissionItem item : mMissing) {
                boolean granted = false;
                for (int i = 0; permissions != null && i < permissions.length && i < grantResults.length; i++) {
                    if (permissions[i].equals(item.Permission)) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        break;
                    }
                }
                if (granted) {
                    callback.onGuarantee(item.Permission, mItems.indexOf(item));
                } else {
                    allGranted = false;
                    callback.onDeny(item.Permission, mItems.indexOf(item));
                }
            }
            remove();
            if (allGranted) {
                callback.onFinish();
            } else {
                callback.onClose();
            }
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
