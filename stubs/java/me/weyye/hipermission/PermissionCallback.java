// Stand-in for HiPermission (me.weyye.hipermission), which no registry serves: the caller's answer: onGuarantee/onDeny per permission, then exactly one of onFinish (all granted) or onClose (some denied).
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
