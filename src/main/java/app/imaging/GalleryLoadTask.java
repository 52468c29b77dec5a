/*
 * Scans the device gallery on a background thread and hands the results to the gallery activity.
 * Batches reported by the scanner are published as progress and reach onGalleryProgress on the UI
 * thread, and the final folder map reaches onGalleryLoaded. The activity is held weakly, so each
 * step checks that it still exists and silently drops results otherwise.
 */
package app.imaging;

import android.os.AsyncTask;

import com.calnonia.plugin.imaging.IMGGalleryActivity;

import app.gallery.ImageItem;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class GalleryLoadTask extends AsyncTask<Void, List<ImageItem>,
        Map<String, List<ImageItem>>> {
    private WeakReference<IMGGalleryActivity> activityRef;

    public GalleryLoadTask(IMGGalleryActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Map<String, List<ImageItem>> doInBackground(Void... voids) {
        // If the activity is already gone, no scan runs and onPostExecute receives null.
        if (activityRef == null || activityRef.get() == null)
            return null;
        return GalleryImageScanner.scanImages(activityRef.get(),
                64, new GalleryImageScanner.ScanCallback() {
            @Override
            public void onProgress(List<ImageItem> items) {
                publishProgress(items);
            }
        });
    }

    @Override
    protected void onPostExecute(Map<String, List<ImageItem>> items) {
        IMGGalleryActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null)
            activity.onGalleryLoaded(items);
    }

    @Override
    protected void onProgressUpdate(List<ImageItem>[] values) {
        IMGGalleryActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null)
            return;

        if (values != null && values.length > 0)
            activity.onGalleryProgress(values[0]);
    }
}
