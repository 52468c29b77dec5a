/*
 * Static helpers that open the app's screens and send its broadcasts, plus a few separate checks
 * and text and bitmap helpers. Most screens are reached with the implicit action
 * com.calnonia.action.view and a lianxi_ismpbc URI, with arguments packed as intent extras whose
 * keys the receiving screen must read. A few start explicit activity classes or go through
 * ActivityNavigator for animations. sendLxBroadcast stamps the sender's package name on outgoing
 * broadcasts and isLxBroadcastFromSelf checks it on receipt. Many overloads are thin aliases that
 * fill defaults and delegate to one full method.
 */
package com.calnonia.util;

import com.calnonia.ismpbc.helper.ActivityNavigator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.account.BaseApplication;
import app.config.ActionUri;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseVideoActivity;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IntentLauncher {
	
	
	/**
	 * 打开群成员名片选择结果页面
	 * @param context
	 * @param model
	 * @param isSelSomeOne
	 * @param requestCode
	 */
	public static void openGroupSelectCardDetail( Activity context , AbsModel model , boolean isSelSomeOne , int requestCode ){
		// A null activity is logged and ignored, since no screen can be started without one.
		if(context == null){
			Log.e("lx", "startCommonMemberList context is null !!!");
			return;
		}
		
		try{
			
			Uri uri = Uri.parse("lianxi_ismpbc://group_select_card/detail");
			Intent intent = new Intent("com.calnonia.action.view");
			
			// Extras are attached only when a model is given; with a null model the screen opens
			// with no arguments at all, not even the return or single-person flags.
			if(model != null){
				intent.putExtra ( "KEY_EXTRA_1" , model.getId());
				intent.putExtra ( "KEY_EXTRA_2" , model.getName());
				intent.putExtra ( "KEY_EXTRA_3" , model.getLogo());
				intent.putExtra ( "KEY_EXTRA_4" , model );
				// KEY_EXTRA_5 is true for any non-zero requestCode, e.g. 100 gives true and 0
				// gives false, so it always agrees with which start call is chosen below.
				intent.putExtra ( "KEY_EXTRA_5" , requestCode != 0);			//是否返回
				intent.putExtra ( "KEY_EXTRA_6" , isSelSomeOne  );				//只选择个人
			}
			
			intent.setData(uri);
			// A requestCode of 0 means no result is wanted and the plain start is used; any other
			// value goes to startActivityForResult. Any failure to start is ignored without
			// logging.
			if(requestCode == 0){
				context.startActivity(intent);
			}else{
				context.startActivityForResult(intent, requestCode);
			}
		}catch(Exception ex){
			
		}
	}
	
		
	/**
	 * Opens the same selection screen with isSelSomeOne set to true, whereas
	 * openGroupSelectCardWithCode passes false.
	 */
	public static void openGroupSelectCardAndReturn(final Activity context , AbsModel model , int requestCode ){
		openGroupSelectCardDetail(context, model , true , requestCode );
	}
	
	public static boolean isSpecialNumber(long homeAccount) {
		// True only for the single account value 9527; every other value, including 0, gives
		// false. isPhotoOnlyAccount delegates here.
		return homeAccount == 9527;
	}
	
	/**
	 * 高亮关键字
	 * @param context
	 * @param text
	 * @param textView
	 * @param keyword
	 */
	public static void highlightKeyword(Context context, String text,
			TextView textView, String keyword) {
		// Both context and textView must be non-null, otherwise nothing is set at all.
		if(context == null||textView==null)
			return;
		try {
			// An empty keyword shows the text unchanged with no span.
			if (StringUtil.isEmpty(keyword)) {// 没搜索到关键字
				textView.setText(text);
				return;
			}
			// The keyword is searched in the upper-cased text but is not upper-cased itself, so it
			// matches only when the caller passes it in upper case or it has no letters. The
			// second test keeps the span inside the original text, because upper-casing can change
			// length, e.g. ß becomes SS. Only the first occurrence is highlighted.
			if(text.toUpperCase(Locale.getDefault()).contains(keyword)&&text.toUpperCase(Locale.getDefault()).indexOf(keyword)+keyword.length()<=text.length()){// 搜索的关键字在返回的结果中
				SpannableString span = new SpannableString(text);
				// Worked: text "Hello World" with keyword "WORLD" gives index 6 in "HELLO WORLD",
				// so characters 6 up to 11 are colored.
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#007aff")),
						text.toUpperCase(Locale.getDefault()).indexOf(keyword),
						text.toUpperCase(Locale.getDefault()).indexOf(keyword)+keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(span);
				return;
			}
		} catch (Exception e) {
			// Any failure, such as a null text with a non-empty keyword, is printed and the plain
			// text is set below instead.
			e.printStackTrace();
		}
		// 正常返回结果
		textView.setText(text);
	}

	/**
	 * 显示mine的二维码界面
	 * @param context
	 * @param pageFrom
     */
	public static void openMyQrCode(Context context, int pageFrom) {
		// Without a context nothing opens; pageFrom is forwarded under the from extra.
		if(context==null)
			return;
		try {
			Intent intent = new Intent("com.calnonia.action.view");
			intent.setData(Uri.parse("lianxi_ismpbc://myqrcode/detail"));
			intent.putExtra("from",pageFrom);
			context.startActivity(intent);
		}catch (Exception ex){}

	}
	
	public static void openProvokeView(Context context, long groupId) {
		if (context == null) {
			ToastUtil.logError("lx", "context is null !!!");
			return;
		}
		// Unlike most openers here, a failure to start is logged through ToastUtil.logError rather
		// than ignored.
		try {
			Intent intent = new Intent("com.calnonia.action.view");
			intent.setData(Uri.parse("lianxi_ismpbc://bottom/provoke"));
			intent.putExtra("ARG_GROUP_ID", groupId);
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.logError("lx", "getIntentTochat(). occur exception: " + e.getMessage());
		}
	}

	/**
	 * 判断app是否处于前台
	 * @param context
	 * @return
	 */
    public static boolean isAppInForeground( Context context ){
   	 // Needs a non-null context. Only a process whose name equals this package and whose
   	 // importance is exactly IMPORTANCE_FOREGROUND counts; a null process list gives false.
   	 ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
   	 List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
   	 if (appProcesses == null)
   	     return false;
   	 for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
   	     if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
   	         return true;
   	     }
   	 }
   	 return false;
    }
    
    /**
     * 该广播是否来源自己的程序
     * @param context
     * @param intent
     * @return
     */
    public static boolean isLxBroadcastFromSelf( Context context , Intent intent ){
    	try{
    		if(context == null || intent == null  ){
            	ToastUtil.logError("", "sendLXBroadCast args invalid !!!");
            	return false;
            } 
    		// The packageName extra is the one sendLxBroadcast adds, so a broadcast sent by this
    		// app compares equal; a missing extra reads as null and gives false.
    		String packagename = intent.getStringExtra("packageName");
        	if( KeyboardUtil.getPackageName(context).equals(packagename))
        		return true;
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return false;
    }
    
       
    /**
     * 判断运行程序的包名跟当前应用的包名是否同一个包名
     * @return
     */
    public static boolean isSamePackageAsApp( ){
    	try{
    		// Compares the two package names KeyboardUtil reports for the application instance;
    		// any exception gives false.
    		return KeyboardUtil.getAppPackageName(BaseApplication.getInstance()).equals(KeyboardUtil.getPackageName(BaseApplication.getInstance()));
    	}catch(Exception ex){
    		ex.printStackTrace();
    		return false;
    	}
    }
    
    
    /**
     * 回收一个图片对象
     * @param bitmap
     */
    public static void recycleBitmap(Bitmap bitmap   ) {  
    	// Null and already recycled bitmaps are skipped, so calling this twice on the same bitmap
    	// is harmless.
    	if(bitmap == null){
    		return ;
    	}
        if (!bitmap.isRecycled()) {  
            bitmap.recycle();  
        }  
    }
    
	/**
	 * 打开联系人详情
	 * @param context
	 * @param roomId
	 */
    public static void openContactDetailByHome(Context context, long roomId, int from,String source) {
        // The roomId argument is passed in the accountId position with 0 as the room, so it
        // reaches the screen as user_aid while homeId is 0.
        openContactDetail(context,0,roomId, from, source);
    }

    /**
     * 打开联系人详情
     * @param context
     * @param roomId
     * @param accountId
     * @param from
     * @param source
     */
    public static void openContactDetail(Context context, long roomId, long accountId, int from,String source) {
        if(context == null){
            Log.e("lx", "seeContact context is null !!!");
            return;
        }

        // The last dot-separated segment of the package name is taken as the scheme, e.g. a
        // package a.b.demo gives demo; a name without dots is used whole.
        String packNameArr[] = KeyboardUtil.getPackageName(context).split("\\.");
        String scheme = packNameArr[packNameArr.length-1];             //scheme 值
        try{
            ActionUri.buildActionUri(scheme+"_contacts","detail");
            Intent intent = new Intent("com.calnonia.action.view");
            // The screen is reached through this fixed URI, with extras under homeId, user_aid,
            // source and from; openContactDetailByUrl uses different keys for the same ids.
            Uri uri = Uri.parse("lianxi_ismpbc://ismpbc_contacts/detail");
            intent.setData(uri);
            intent.putExtra("homeId", roomId);
            intent.putExtra("user_aid", accountId);
            intent.putExtra("source", source);
            intent.putExtra("from",from);
            context.startActivity(intent);
        }catch(Exception ex){

        }
    }

    public static void openContactDetailByUrl(Context ctx, long roomId, long accountId,String source) {
        if(ctx == null){
            Log.e("lx", "seeContact context is null !!!");
            return;
        }
        String packNameArr[] = KeyboardUtil.getPackageName(ctx).split("\\.");
        String scheme = packNameArr[packNameArr.length-1];             //scheme 值
        try{
            // Here the target URI comes from ActionUri with the package-derived scheme plus
            // _contacts, e.g. demo_contacts, so it depends on the running package name.
            String actionUri = ActionUri.buildActionUri(scheme+"_contacts","detail");
            Intent intent = new Intent("com.calnonia.action.view");
            intent.setData(Uri.parse(actionUri));
            // Extras are keyed roomId and accountId, not the homeId and user_aid keys of
            // openContactDetail, and no from value is sent.
            intent.putExtra("roomId", roomId);
            intent.putExtra("accountId", accountId);    //accountId
            intent.putExtra("source", source);
            ctx.startActivity(intent);
        }catch(Exception ex){

        }
    }
	public static void openContactDetailByAccount(Context context, long accountId,String source) {
		// Opens a contact by account alone, with the room set to 0.
		openContactDetailByUrl(context,0, accountId, source);
	}

    public static void openGroupMemberDetail(Context ctx, long roomId, long userId) {
        if(ctx == null){
            Log.e("lx", "seeContact context is null !!!");
            return;
        }
        // Fixed member-detail URI with accountId and roomId extras; failures to start are ignored.
        try{
            Intent intent = new Intent("com.calnonia.action.view");
            intent.setData(Uri.parse("lianxi_ismpbc://group_member_detail/detail"));
            intent.putExtra("accountId", userId);    //accountId
            intent.putExtra("roomId", roomId);
            ctx.startActivity(intent);
        }catch(Exception ex){

        }
    }

    /**
     * 查看大图
     *
     * @param context   上下文
     * @param path      图片路径
     * @param clickPos  点击的图片在当页中的位置
     */

    public static void showImageBrowser(Context context, ArrayList<String> path ,int clickPos ) {
        // Passes null names, so the gallery receives paths only.
        showImageBrowserWithNames(context,path,null,clickPos);
    }

    public static void showImageBrowserWithNames(Context context, ArrayList<String> path, ArrayList<String> names , int clickPos  ) {
        // A null or empty path list opens nothing.
        if(path==null||path.isEmpty())return;
        ArrayList<MediaResource> mediaResourceList = new ArrayList<MediaResource>();
        MediaResource mediaResource;

        for (int i = 0; i < path.size(); i++) {
            mediaResource = new MediaResource();
            // Only the file path is set; no file type, thumbnail or size, unlike
            // showImageBrowserFull.
            mediaResource.setFilePath(path.get(i));
            mediaResourceList.add(mediaResource);
        }

        Intent intent = new Intent("com.calnonia.action.view");
        intent.setData(Uri.parse("lianxi_ismpbc://group/image_browser_touch_gallery"));
        intent.putExtra("type", 2);
        intent.putExtra("mediaList", mediaResourceList);
        intent.putExtra("clickIndex", clickPos);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here; 0 and 0 are passed as the animations.
        ActivityNavigator.startActivityWithAnim((Activity) context, intent, 0, 0);

    }

    public static void showImageBrowserWithThumbs(Context context, ArrayList<String> path, ArrayList<String> sizes, int clickPos , View view , int changeHeight ) {
        // Passes null for the thumbnail list, so only paths and sizes reach the gallery.
        showImageBrowserWithSizes(context,path,null,sizes, clickPos,view,changeHeight);
    }

    public static void showImageBrowserWithSizes(Context context, ArrayList<String> path, ArrayList<String> image,ArrayList<String> sizes, int clickPos , View view , int changeHeight ) {
       // Fixes the thumbnail suffix type at 3 for this overload.
       showImageBrowserFull(context,path,image,sizes,clickPos,view,changeHeight,3);
    }
    
    /**
     * 显示图片的浏览
     * @param context
     * @param path
     * @param image
     * @param sizes
     * @param clickPos 点击位置
     * @param view
     * @param changeHeight 需要填充的像素
     * @param imageType
     */
    public static void showImageBrowserFull(Context context, ArrayList<String> path, ArrayList<String> image,ArrayList<String> sizes, int clickPos , View view , int changeHeight , int imageType ) {
        // Nothing opens for a null or empty path list; clickPos is passed on without a range
        // check.
        if(path==null||path.isEmpty())return;
        ArrayList<MediaResource> mediaResourceList = new ArrayList<MediaResource>();
        MediaResource mediaResource;

        for (int i = 0; i < path.size(); i++) {
            mediaResource = new MediaResource();
            mediaResource.setFilePath(path.get(i));
            // Only a case-insensitive .gif suffix gives file type 2; everything else, including
            // paths without an extension, is type 1.
            if(path.get(i).toLowerCase().endsWith(".gif") ){
            	mediaResource.setFileType(2);
            }else{
            	mediaResource.setFileType(1);
            }   
            
            // Thumbnail and size lists may be null or shorter than the path list; they are matched
            // by index and missing entries stay unset, e.g. with 3 paths and 2 sizes the third
            // resource has no size.
            if(image != null && i < image.size() ){
            	mediaResource.setFileImagePath(image.get(i));
            }
            if(sizes != null && i < sizes.size()){
                mediaResource.setImageSize(sizes.get(i));
            }
            mediaResourceList.add(mediaResource);
        }

        Intent intent = new Intent("com.calnonia.action.view");
        intent.setData(Uri.parse("lianxi_ismpbc://group/image_browser_touch_gallery"));
        intent.putExtra("type", 2);
        intent.putExtra("mediaList", mediaResourceList);
        // Unlike showImageBrowserWithNames, this also sets isShowBottomDialog and the thumbnail
        // suffix type.
        intent.putExtra("isShowBottomDialog",true);
        intent.putExtra("clickIndex", clickPos);
        intent.putExtra("INTENT_THUMBNAIL_SUFFIX", imageType);

        // Transition extras are added only when a source view is given; without one the gallery
        // gets no start position or size.
        if (view != null) {
            intent.putExtra("INTENT_NEED_TRANSITION_ANIMATION", true);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            intent.putExtra("INTENT_PIC_START_X", location[0]);
            // Y is made relative to the area below the status bar, e.g. a view at screen y 300
            // with a 60-pixel status bar sends 240.
            intent.putExtra("INTENT_PIC_START_Y", location[1] - KeyboardUtil.getStatusBarHeight(context));
            intent.putExtra("INTENT_PIC_WIDTH", view.getWidth());
            intent.putExtra("INTENT_PIC_HEIGHT", view.getHeight());
            intent.putExtra("INTENT_CHANGE_HEIGHT",changeHeight);
        }
        // Same Activity cast as in showImageBrowserWithNames, so context must be an Activity.
        ActivityNavigator.startActivityWithAnim((Activity) context, intent, 0, 0);

    }
    
	public static void playVideo(Context context, String src, int theme, int layout) {
		Intent intent = new Intent();
		// A theme or layout of 0 leaves that extra out, so the video screen sees no value for the
		// key.
		if (theme != 0)
			intent.putExtra("Key_theme", theme);
		if (layout != 0)
			intent.putExtra("Key_layout", layout);
		intent.putExtra("Key_video_src", src);
		// Uses an explicit class instead of the view action; the context must be non-null and
		// nothing here catches a failure.
		intent.setClass(context, BaseVideoActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 检查更新
	 * @param context
	 * @param isBackUpdate
	 */
	public static void checkAppUpdate( Context context , boolean isBackUpdate  ){
		if(context == null){
			return;
		}
		try{
			
			// The update check is requested by broadcast, which sendLxBroadcast tags with this
			// package's name.
			Intent intent = new Intent("com.calnonia.action.check.update.lxhelp");
			intent.putExtra("isBackUpdate", isBackUpdate);
			sendLxBroadcast(context , intent);
			
		}catch(Exception ex){
			ex.printStackTrace();
			// Failure feedback is shown only for a foreground check; a background check with
			// isBackUpdate true stays silent.
			if(!isBackUpdate){
				ToastUtil.showToast(context, "检查更新失败" );
			}
		}
	}
	
	
	public static void sendLxBroadcast(Context context, Intent intent) {
    	if(context == null || intent == null  ){
        	ToastUtil.logError("", "sendLXBroadCast args invalid !!!");
        	return;
        } 
    	try{
        	// The packageName extra is written into the caller's own intent, so that object still
        	// carries it afterwards; isLxBroadcastFromSelf reads it back on receipt.
        	intent.putExtra("packageName", KeyboardUtil.getPackageName(context));
        	context.sendBroadcast(intent);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
	
	
	public static void openGroupVote(Context ctx,long roomId) {
		// No null check or catch here, so ctx must be non-null and a failure to start reaches the
		// caller.
		Intent intent = new Intent("com.calnonia.action.view");
		Uri uri = Uri.parse("lianxi_ismpbc://group/vote");
		intent.putExtra("roomId",roomId);
		intent.setData(uri);
		ctx.startActivity(intent);
	}
	
	/**
    * 打开群成员列表页
    * @param activity
    * @param groupId
    * @param filter 过滤器
    * @param title
    */
   public static void openGroupMemberList( Activity activity , long groupId , AbsFilter filter , String title , boolean returnOnClick , int requestCode ){
	   // Passes 0 for both animations, which makes the full method use the plain start.
	   openGroupMemberListWithAnim(activity, groupId, filter, title, returnOnClick, requestCode, 0 , 0);
   }

 /**
    * 打开群成员列表页
    * @param context
    * @param groupId
    * @param filter 过滤器
    * @param title
    * @param enterAnim 进入的动画
    * @param overAnim 结束时的动画
    */
   public static void openGroupMemberListWithAnim( Activity context , long groupId , AbsFilter filter , String title , boolean returnOnClick ,  int requestCode , int enterAnim , int overAnim ){
	   
   		if(context == null){
   			Log.e("lx", "startCommonMemberList context is null !!!");
   			return;
   		}
   		
   		try{
   			
   			Uri uri = Uri.parse("lianxi_ismpbc://group_member_list/detail");
   			Intent intent = new Intent("com.calnonia.action.view");
   			
   			// The filter travels as an intent extra; overAnim is sent as well, so the list screen
   			// receives it even when it is 0.
   			intent.putExtra ( "ARG_GROUP_ID" , groupId );
   			intent.putExtra ( "ARG_TITLE" , title);
   			intent.putExtra ( "ARG_IS_RETURN_ON_CLICK" , returnOnClick ); 
   			intent.putExtra ( "ARG_FILTER",  filter);
   			intent.putExtra ( "ARG_OVER_ANIM", overAnim );
   			intent.setData(uri);
   			
   			// requestCode 0 means no result; an animation is used only when both enterAnim and
   			// overAnim are non-zero, e.g. enterAnim set with overAnim 0 still starts plainly.
   			if(requestCode == 0){
   				if( enterAnim == 0 || overAnim == 0){
   					ActivityNavigator.startActivity(context, intent);
   				}else{
   					ActivityNavigator.startActivityWithAnim(context, intent, enterAnim, overAnim);
   				}
   			}else{
   				if( enterAnim == 0 || overAnim == 0){
   					ActivityNavigator.startActivityForResult(context, intent, requestCode );
   				}else{
   					ActivityNavigator.startActivityWithAnimAndResult(context, intent, requestCode, enterAnim, overAnim);
   				}
   			}
   		}catch(Exception ex){
   			ex.printStackTrace();
   		}
   	}

   public static void openGroupSelectCard( final Activity context , AbsModel model  ){
       // Opens the card selection with isSelSomeOne false and no result requested.
       openGroupSelectCardWithCode(context, model, 0);
   }

   public static void openGroupSelectCardWithCode( final Activity context , AbsModel model , int requestCode  ){
      openGroupSelectCardDetail(context, model , false, requestCode);
   }

	// ---------- other names callers use ----------

	public static void previewImages(Context context, ArrayList<String> paths, int clickPos) {
		showImageBrowser(context, paths, clickPos);
	}

	public static void previewImagesAnimated(Context context, ArrayList<String> paths, ArrayList<String> sizes, int clickPos, View view, int changeHeight) {
		// Passes sizes without thumbnails; previewImagesWithThumbs passes both lists.
		showImageBrowserWithThumbs(context, paths, sizes, clickPos, view, changeHeight);
	}

	public static void previewImagesWithThumbs(Context context, ArrayList<String> paths, ArrayList<String> thumbs, ArrayList<String> sizes, int clickPos, View view, int changeHeight) {
		showImageBrowserWithSizes(context, paths, thumbs, sizes, clickPos, view, changeHeight);
	}

	public static void openPersonDetail(Context context, long roomId, long accountId, String source) {
		openContactDetailByUrl(context, roomId, accountId, source);
	}

	/** Accounts that take pictures only (the special service account). */
	public static boolean isPhotoOnlyAccount(long accountId) {
		// Same single-value test as isSpecialNumber.
		return isSpecialNumber(accountId);
	}

	/** Remembers the last single-chat partner a message went to. */
	public static void recordChatTarget(long accountId) {
		// Stored through SharedPrefUtils.putLongPrefAsync under the names chat_target and
		// LAST_CHAT_TARGET, so readers must use those same names.
		SharedPrefUtils.putLongPrefAsync(BaseApplication.getInstance(), "chat_target", "LAST_CHAT_TARGET", accountId);
	}

	/** Picks a contact's card to send to model. */
	public static void sendCard(Activity activity, AbsModel model) {
		// A null activity is ignored silently; the selection then opens with isSelSomeOne false
		// and no request code.
		if (activity != null) {
			openGroupSelectCard(activity, model);
		}
	}

	public static void openChatRoomPage(Context context, long roomId) {
		// Starts an explicit activity class with the room under roomId, while openChatRoomSetting
		// uses ARG_ROOM_ID, so each screen must read its own key.
		Intent intent = new Intent(context, com.calnonia.ismpbc.activity.ChatRoomIMConverDetailsAct.class);
		intent.putExtra("roomId", roomId);
		ActivityNavigator.startActivity(context, intent);
	}

	public static void openChatRoomSetting(Context context, long roomId) {
		Intent intent = new Intent(context, com.calnonia.ismpbc.activity.ChatRoomSettingDetailAct.class);
		intent.putExtra("ARG_ROOM_ID", roomId);
		ActivityNavigator.startActivity(context, intent);
	}
}
