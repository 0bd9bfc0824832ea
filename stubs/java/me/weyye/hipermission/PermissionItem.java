// Stand-in for HiPermission (me.weyye.hipermission), which no registry serves: one runtime permission to ask for, with its label and icon.
package me.weyye.hipermission;

public class PermissionItem {
    public String Permission;
    public String PermissionName;
    public int PermissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        Permission = permission;
        PermissionName = permissionName;
        PermissionIconRes = permissionIconRes;
    }

    public PermissionItem(String permission) {
        Permission = permission;
    }
}
