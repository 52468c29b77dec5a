/*
 * Callback taking a request code, the requested permissions and a grant flag array, returning a
 * boolean.
 */
package com.calnonia.core.controller;

public interface PermissionResultListener {
    boolean onPermissionsResult(int requesrCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults);
}
