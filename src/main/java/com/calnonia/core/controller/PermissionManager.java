/*
 * Requests Android runtime permissions and reports the outcome to a listener Activity or Fragment.
 * requestPermissions asks the system only for permissions not yet granted, under a request code
 * made by OR-ing their bit codes into the caller's code, and parks the full request in a shared
 * pending list. onRequestPermissionsResult looks that entry up by the combined code and rebuilds a
 * grant flag for every originally requested permission. handleDenied then notifies at once, or
 * first shows a settings dialog and notifies when it is dismissed. Permissions the user chose not
 * to be asked about again are kept as a bit mask in SharedPreferences.
 */
package com.calnonia.core.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.util.KeyboardUtil;

import java.util.ArrayList;

public class PermissionManager {
    /**
     * One in-flight system request: requestCode is the combined code sent to the system,
     * originalRequestCode the caller's own code, and permissions the full list the caller asked
     * for, including ones already granted.
     */
    private static class PendingRequest{
        int requestCode;
        int originalRequestCode;
        PERMISSION[] permissions;
    }

    /**
     * Shared by all screens; each access is synchronized on the list because requests and results
     * may come from different call sites.
     */
    private static ArrayList<PendingRequest> pendingRequests = new ArrayList<PendingRequest>() ;

    private static void enqueuePending(PendingRequest pendingRequest){
        synchronized (pendingRequests){
            pendingRequests.add(pendingRequest);
        }
    }

    /**
     * Delivers the result to the fragment and to the activity separately, so if both implement
     * PermissionResultListener both receive it; a null or non-listener side is skipped.
     */
    private static void notifyResult(Activity activity, Fragment fragment, int requestCode, PERMISSION[] permissions, boolean[] grannted){
        if(fragment != null && fragment instanceof PermissionResultListener){
            ((PermissionResultListener)fragment).onPermissionsResult(requestCode, permissions, grannted);
        }
        if(activity != null && activity instanceof PermissionResultListener){
            ((PermissionResultListener)activity).onPermissionsResult(requestCode, permissions, grannted);
        }
    }

    /**
     * Removes and returns the first entry with a matching combined code, so two requests that
     * produced the same code are answered in the order they were queued; returns null when none
     * matches.
     */
    private static PendingRequest dequeuePending(int requestCode){
        synchronized (pendingRequests){
            for(int i = 0; i< pendingRequests.size(); i++){
                if(pendingRequests.get(i).requestCode == requestCode){
                    return pendingRequests.remove(i);
                }
            }
        }
        return null;
    }

    /**
     * Reads the saved mask of "do not ask again" permission bits; 0 when nothing has been saved
     * yet.
     */
    private static int getSavedPermissions(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences("link5_permission_manager_sp", Activity.MODE_PRIVATE);
        return sp.getInt("permissions", 0);
    }

    /**
     * Below Android M there are no runtime permissions, so every permission counts as granted
     * there.
     */
    public static boolean hasPermission(Activity activity, PERMISSION permission){
        if(isRuntimePermissionSupported() == false) {
            return true;
        }else{
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission.menifestStr) == PackageManager.PERMISSION_GRANTED;

        }
    }

    /**
     * True only if no flag is false; an empty array therefore returns true.
     */
    public static boolean allGranted(boolean[] grants){
        for(int i=0; i<grants.length; i++){
            if(grants[i] == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean isRuntimePermissionSupported(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    //保存这些权限被用户拒绝并“不再询问”了
    private static void savePermissionsNoMoreAsk(Activity activity, PERMISSION[] permissions, boolean[] grannted){
        // Same preferences file and key as getSavedPermissions, so both share one mask.
        SharedPreferences sp = activity.getSharedPreferences("link5_permission_manager_sp", Activity.MODE_PRIVATE);
        int deniedPermissions = sp.getInt("permissions", 0);

        for(int i=0; i<permissions.length; i++){
            PERMISSION permission = permissions[i];
            if(grannted[i] == false){
                // Adds only the denied permissions' bits, keeping bits saved earlier; e.g. a mask
                // of 2 plus a denied permission with code 4 becomes 6.
                deniedPermissions |= permission.getRequestCode() ;
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("permissions", deniedPermissions);
        // commit writes synchronously, so the mask is on disk before the dialog's dismiss callback
        // runs.
        editor.commit();

    }




    /** Hands a permission result of the system to onRequestPermissionsResult. */
    public static void handleRequestResult(Activity activity, Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        // Same entry point under another name; it only delegates.
        onRequestPermissionsResult(activity, fragment, requestCode, permissions, grantResults);
    }

    /**
     * Translates the system's string results back to PERMISSION values; if none are recognised the
     * result is dropped and no listener is called.
     */
    public static void onRequestPermissionsResult(final Activity activity, final Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        final PERMISSION[] permArray = PERMISSION.findTargetPermissions(permissions);
        if(permArray == null){
            return ;
        }
        // Flags are filled by index, pairing permArray[i] with grantResults[i].
        boolean[] grannted = new boolean[permArray.length] ;//permArray中，哪些被批准？


        for(int i=0; i<permArray.length; i++){
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                grannted[i] = true;
            }else{
                grannted[i] = false;
            }
        }

        // Found only for requests that went through requestPermissions on a runtime-permission
        // device; otherwise the system's own code and permissions are passed on.
        PendingRequest pendingRequest = dequeuePending(requestCode);
        if(pendingRequest != null){
            PERMISSION[] realPermission = pendingRequest.permissions;
            boolean[] realGrantted = new boolean[realPermission.length];

            // Permissions the system was not asked about were already granted, so they start as
            // true and are overwritten only when a matching request code appears in the result.
            // Example: camera already granted and storage denied gives [true, false] under the
            // caller's code.
            for(int i=0; i<realPermission.length; i++){
                PERMISSION perm = realPermission[i];
                realGrantted[i] = true;
                for(int j=0; j<permArray.length; j++){
                    PERMISSION perm_2 = permArray[j];
                    if(perm.getRequestCode() == perm_2.getRequestCode()){
                        realGrantted[i] = grannted[j];
                        break;
                    }
                }
            }
            // The listener sees the caller's original code and the full permission list, not the
            // combined code.
            handleDenied(activity, fragment, pendingRequest.originalRequestCode, realPermission, realGrantted);
        }else{
            handleDenied(activity, fragment, requestCode, permArray, grannted);
        }
    }








    /**
     * Takes an Activity and an optional Fragment; when the fragment is non-null the system request
     * goes through it, so its result callback is the one that fires.
     */
    public static void requestPermissions(Activity activity, Fragment fragment, int oriRequestCode, PERMISSION... permissions){
        boolean[] grannted = new boolean[permissions.length];


        String[] permArray = new String[permissions.length];
        for(int i=0; i< permArray.length; i++){
            permArray[i] = permissions[i].getMenifestStr();
        }

        // On older devices the request is passed straight to the system with the caller's code and
        // no pending entry.
        if(isRuntimePermissionSupported() == false) {
            if(fragment == null){
                ActivityCompat.requestPermissions(activity, permArray, oriRequestCode);
            }else{
                fragment.requestPermissions(permArray, oriRequestCode);
            }
            return;
        }



        boolean hasCalcDiagRequest = false;
        //未授予权限的请求码并入请求码，原请求码保存在待处理请求中
        int fakeRequestCode = oriRequestCode;
        // Collects the indexes of permissions still missing as a comma-separated list, used below
        // to build the reduced request.
        String ignoreList = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for(int i=0; i<permissions.length; i++){
                    int grantResult = activity.checkSelfPermission(permissions[i].menifestStr);
                    if(grantResult != PackageManager.PERMISSION_GRANTED){
                        hasCalcDiagRequest = true;
                        // Each missing permission's bit is OR-ed in; with caller code 1 and a
                        // missing permission whose code is 16, the system sees 17, which is the
                        // key for dequeuePending.
                        fakeRequestCode |= permissions[i].requestCode;
                        ignoreList += i + ",";
                    }
                    grannted[i] = grantResult == PackageManager.PERMISSION_GRANTED ? true: false;
                }
            }
        if(hasCalcDiagRequest){

            if(!TextUtils.isEmpty(ignoreList)){
                String[] real = ignoreList.split(",");
                // Only the missing permissions are sent to the system; granted ones are not asked
                // again.
                permArray = new String[real.length];
                for(int i=0; i<real.length; i++){
                    permArray[i] = permissions[Integer.parseInt(real[i])].menifestStr;
                }

                PendingRequest pendingRequest = new PendingRequest();
                pendingRequest.requestCode = fakeRequestCode;
                pendingRequest.originalRequestCode = oriRequestCode;
                // Stores the caller's full array so the result can be mapped back to every
                // requested permission.
                pendingRequest.permissions = permissions;
                enqueuePending(pendingRequest);
            }
            if(fragment == null) {
                ActivityCompat.requestPermissions(activity, permArray, fakeRequestCode);
            }else{
                fragment.requestPermissions(permArray, fakeRequestCode);
            }
        }else{
            // Nothing is missing, so no bits were added and fakeRequestCode still equals the
            // caller's code.
            handleDenied(activity, fragment, fakeRequestCode, permissions, grannted);

        }
    }

    /**
     * Despite its name, it handles every result: all-granted goes straight to the listener,
     * otherwise it decides whether to show the settings dialog.
     */
    private static void handleDenied( final Activity activity, final Fragment fragment, final int requestCode, final PERMISSION[] permissions, final boolean[] grannted){
        if(allGranted(grannted) == true){
            notifyResult(activity, fragment, requestCode, permissions, grannted);
        }else{
            String tips = "";
            boolean denyAllForever = true;
            // A permission counts as "do not ask again" only if all of its bits are in this mask.
            int noMoreAsk = getSavedPermissions(activity);

            for(int i=0; i<permissions.length; i++){
                //这个权限没有被授予
                if(grannted[i] == false){
                    //首次请求该权限 或者用户未选择“不再询问”
                    if((permissions[i].getRequestCode() & noMoreAsk) != permissions[i].getRequestCode()){
                        // A denied permission that is neither in the saved mask nor eligible for a
                        // rationale adds its tip text and turns the dialog on.
                        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i].menifestStr) == false){
                            if(TextUtils.isEmpty(permissions[i].tipsWhenUserDeny) == false){
                                tips += permissions[i].tipsWhenUserDeny ;
                            }
                            denyAllForever = false;
                        }
                    }
                }
            }
            // True when every denial was either already in the saved mask or eligible for a
            // rationale, so the listener is told without a dialog.
            if(denyAllForever){
                notifyResult(activity, fragment, requestCode, permissions, grannted);
            }else{
                // A generic message is used when no denied permission supplied its own tip, and
                // the settings hint is always appended.
                if(TextUtils.isEmpty(tips)){
                    tips = "相关权限需要开启。";
                }
                tips += "请在设置中开启权限。";
                EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(activity);
                // Positive button opens the app's settings page through
                // KeyboardUtil.openAppSettings.
                builder.setPositiveButton("去设置", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        KeyboardUtil.openAppSettings(activity);
                    }
                }).setNegativeButton("不再询问", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        // Saves the denied bits, so later denials of the same permissions skip the
                        // dialog.
                        savePermissionsNoMoreAsk(activity, permissions, grannted);
                    }
                }).setMessage(tips);
                Dialog dialog = builder.create();
                // Whichever way the dialog closes, the listener is notified only on dismissal,
                // with the grant flags as they were when the dialog opened.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        notifyResult(activity, fragment, requestCode, permissions, grannted);
                    }
                });
                dialog.show();
            }
        }
    }
}
