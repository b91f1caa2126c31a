package kr.co.brinoto.apps.smartrogic.bluetooth.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kr.co.brinoto.apps.smartrogic.R;

/**
 * Runtime permissions for Bluetooth scanning and connecting. From Android 12 these are
 * BLUETOOTH_SCAN and BLUETOOTH_CONNECT; from 10 to 11 fine location; from 6.0 to 9 coarse
 * location; below 6.0 nothing is asked. The result comes to the activity's
 * onRequestPermissionsResult with REQUEST_CODE.
 */
public class BluetoothPermission {

    public static final int REQUEST_CODE = 1;

    private final Activity mActivity;
    private final Context mContext;

    public BluetoothPermission(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }

    /**
     * Asks for the permissions not granted yet; does nothing when all are granted.
     */
    public void permissionAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        }

        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    /**
     * Tells the user that Bluetooth devices can't be found or connected without the permissions.
     */
    public void showPermissionDisabledAlert() {
        if (mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.bt_permission_title)
                .setMessage(R.string.bt_permission_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
