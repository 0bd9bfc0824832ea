/*
 * Shows a full-screen splash, asks for camera, location, phone state and storage permissions
 * through HiPermission, and then opens HomeActivity. The static factories build NEW_TASK launch
 * intents that can carry a forwarding PendingIntent or a content URL. startHomepage copies this
 * activity's launch intent, so those extras reach HomeActivity.
 */
package com.student.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.student.ischool.R;
import com.student.ischool.framework.activity.ISchoolIntent;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class SplashActivity extends Activity{
    public static final String STRING_TAG_FORWARD_PENDINGINTENT = "forword_pendingIntent";

    public static Intent getLaunchIntent(Context context){
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * The forwarding intent is wrapped with request code 0 and FLAG_UPDATE_CURRENT; a null intent
     * adds no extra.
     */
    public static Intent getLaunchFromMeIntent(Context context, Intent intent) {
        Intent launchIntent = getLaunchIntent(context);

        if (intent != null) {
            launchIntent.putExtra(STRING_TAG_FORWARD_PENDINGINTENT, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return launchIntent;
    }


    public static Intent getLaunchFromMeIntent(Context context, String content){
        Intent intent = getLaunchIntent(context);
        ISchoolIntent.setContentUrl(intent,content);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);//去掉信息栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "照相机", R.drawable.permission_ic_camera));
        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "定位", R.drawable.permission_ic_location));
        permissionItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "设备信息", R.drawable.permission_ic_phone));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "sd卡存储", R.drawable.permission_ic_storage));
        HiPermission.create(this)
                .permissions(permissionItems)
                .style(R.style.CusStyle)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        startHomepage();
                    }

                    @Override
                    public void onFinish() {
                        startHomepage();
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    /**
     * Stamps the launch intent with the current time and with whether this activity is the task
     * root, and checks this before finish() runs. It then copies the intent and retargets it at
     * HomeActivity.
     */
    private void startHomepage(){
        Intent intent = getIntent();
        ISchoolIntent.setRelActivityId(intent,System.currentTimeMillis());
        ISchoolIntent.setAsTaskRoot(intent,isTaskRoot());
        Intent i = new Intent(intent);
        // setFlags replaces all existing flags, so the NEW_TASK flag from getLaunchIntent is
        // dropped on the copy.
        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.setClass(this, HomeActivity.class);
        startActivity(i);
        finish();
    }
}
