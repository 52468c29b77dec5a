/*
 * Two callbacks taking a Bitmap, one keyed by a pid string and returning a boolean.
 */
package app.player;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public boolean cacheBitmap(String pid, Bitmap bitmap);

	public void onBitmapLoaded(Bitmap bitmap);
}
