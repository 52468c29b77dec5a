/*
 * Turns Android views and bitmaps into JPEG files and reports each file's path, or "" on any
 * failure. Each save method follows the same steps: make the target directory, create the file,
 * compress at quality 60, flush and close the stream, then optionally tell the media scanner about
 * the file. The methods differ in where the file goes, how the name is picked and what is removed
 * first. The QR-code and screenshot methods empty their directory before writing, so each leaves
 * only its newest image there.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.util.FileUtil;
import com.calnonia.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

	/**
	 * 将一个View对象画到Bitmap对象上面去
	 */
	public static Bitmap captureViewBitmap(View view) {
		// The drawing cache has to be enabled before getDrawingCache can return anything, and it
		// is destroyed again a few lines below.
		view.setDrawingCacheEnabled(true);
		Bitmap cache = view.getDrawingCache();
		// The cache bitmap is copied because destroyDrawingCache releases the original, and the
		// caller still needs the image after that.
		Bitmap shareBitmap = cache != null ? Bitmap.createBitmap(cache) : null;
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
		if (shareBitmap != null) {
			return shareBitmap;
		} else {
			return null;
		}
	}

	/**
	 * 保存图片设置图片保存的文件路径
	 */
	public static String saveBitmap(Context context, Bitmap bitmap) {
		// Saves to the shared picture directory with a timestamp file name and notifies the
		// gallery.
		return saveBitmapToPictureDir(context, bitmap, true);
	}

	/**
	 * 根据传过来的Bitmap，文件路径，文件名称保存图片
	 */
	public static String saveBitmapToDir(Context context, Bitmap bitmap, String filePath, String fileName,
			boolean notifyGallery) {
		// Every failure path, whether a null bitmap, a directory that can't be made, a file that
		// can't be created or an IOException, returns "", so callers should check for an empty
		// path and not for null.
		if (bitmap == null) {
			return "";
		}
		File fp = new File(filePath);
		if (!fp.exists()) {
			if (!fp.mkdirs()) {
				return "";
			}
		}
		File f = new File(fp, fileName);
		boolean success = true;
		try {
			if (!f.exists()) {
				if (!f.createNewFile()) {
					return "";
				}
			}
			FileOutputStream fos = new FileOutputStream(f);
			// compress returns false if the encode fails; the file may still exist then, but the
			// method returns "".
			success = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			// The caller's bitmap is recycled here, so it must not be drawn or saved again once
			// this method returns.
			bitmap.recycle();
			System.gc();
			if (notifyGallery) {
				// Inserts a copy into the system image store and also broadcasts a scan request
				// for the file, so it shows up in the gallery.
				MediaStore.Images.Media.insertImage(context.getContentResolver(), f.getAbsolutePath(), fileName, null);
				Uri uri = Uri.fromFile(f);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				context.sendBroadcast(intent);
			}
			if (success) {
				return f.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 保存图片文件到系统。
	 */
	public static String saveBitmapToPictureDir(Context context, Bitmap bitmap, boolean notifyGallery) {
		if (bitmap == null) {
			return "";
		}
		// Unlike saveBitmapToDir, the caller doesn't choose the location, and this method leaves
		// the bitmap unrecycled.
		String basePath = StoragePaths.getExternalYbDir("PICTURE");
		File fp = new File(basePath);
		if (!fp.exists()) {
			if (!fp.mkdirs()) {
				return "";
			}
		}
		// The name comes from the current time in milliseconds, for example 1700000000000.jpg, so
		// two saves within the same millisecond would target the same file.
		String fileName = System.currentTimeMillis() + ".jpg";
		File f = new File(fp, fileName);
		boolean success = true;
		try {
			if (!f.exists()) {
				if (!f.createNewFile()) {
					return "";
				}
			}
			FileOutputStream fos = new FileOutputStream(f);
			success = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			if (notifyGallery) {
				Uri uri = Uri.fromFile(f);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				context.sendBroadcast(intent);
			}
			if (success) {
				return f.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 保存到系统图库
	public static String insertImageToGallery(Context context, String filePath, String fileName) {
		File fp = new File(filePath);
		if (!fp.exists()) {
			if (!fp.mkdirs()) {
				return "";
			}
		}
		File f = new File(fp, fileName);
		try {
			// Only registers an existing file; if filePath/fileName doesn't exist, insertImage
			// throws and the method returns "".
			MediaStore.Images.Media.insertImage(context.getContentResolver(), f.getAbsolutePath(), fileName, null);
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(intent);
			return f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 清空二维码图片目录后保存二维码图片
	 */
	public static String saveQrCodeImage(Context context, Bitmap bitmap, boolean notifyGallery) {
		if (bitmap == null) {
			return "";
		}
		String filePath = StoragePaths.getUserDir("QRCODE_IMG");
		// The whole QR-code directory is deleted and then made again below, so earlier QR images
		// don't pile up.
		FileUtil.deleteDirectory(filePath);
		File fp = new File(filePath);
		if (!fp.exists()) {
			if (!fp.mkdirs()) {
				return "";
			}
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File f = new File(fp, fileName);
		boolean success = true;
		try {
			if (!f.exists()) {
				if (!f.createNewFile()) {
					return "";
				}
			}
			FileOutputStream fos = new FileOutputStream(f);
			success = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			if (success) {
				return f.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 保存图片到本地
	 */
	public static String saveScreenshot(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		// Screenshots go under the app's private files directory, in a per-user folder built from
		// the current user id, so they never reach the gallery.
		String filePath = context.getFilesDir().getPath() + "/" + GroupApplication.getInstance2().getUserId()
				+ "/lianxi/screen";
		File fp = new File(filePath);
		if (!fp.exists()) {
			if (!fp.mkdirs()) {
				return "";
			}
		} else {
			// An existing folder is emptied and not deleted, so only this screenshot stays in it.
			FileUtil.clearDirectory(filePath);
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File f = new File(fp, fileName);
		boolean success = true;
		try {
			if (!f.exists()) {
				if (!f.createNewFile()) {
					return "";
				}
			}
			FileOutputStream fos = new FileOutputStream(f);
			success = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			if (success) {
				return f.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
