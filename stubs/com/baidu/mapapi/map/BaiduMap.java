// Stand-in for the Baidu map SDK's BaiduMap (SDK not served). There are no map tiles: it keeps the
// status, overlays and my-location data the app sets, tells its listeners about status changes,
// projects with Web-Mercator and takes snapshots of the map view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public static final int REASON_GESTURE = 1;
    public static final int REASON_API_ANIMATION = 2;

    private final View view;
    private MapStatus status = new MapStatus.Builder().target(new LatLng(39.915, 116.404)).zoom(12f).build();
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<OnMapStatusChangeListener> statusListeners = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    BaiduMap(View view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        applyUpdate(update);
    }

    /**
     * The status changes at once, with one start, change and finish call to each listener, unlike
     * the SDK, which moves the map over time and reports the changes as it goes.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        applyUpdate(update);
    }

    /**
     * durationMs is ignored in this stub, while the SDK animates the change over that many
     * milliseconds.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        applyUpdate(update);
    }

    private void applyUpdate(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        List<OnMapStatusChangeListener> listeners = new ArrayList<>(statusListeners);
        for (OnMapStatusChangeListener l : listeners) {
            l.onMapStatusChangeStart(status);
            l.onMapStatusChangeStart(status, REASON_API_ANIMATION);
        }
        status = update.applyTo(status);
        for (OnMapStatusChangeListener l : listeners) {
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListeners.clear();
        if (listener != null) {
            statusListeners.add(listener);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        // Since nothing loads here, the callback is posted to the view as soon as it is set,
        // unlike the SDK, which calls it once the map has loaded.
        if (callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedCallback != null) {
                        mapLoadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    /** A tap at a screen point: the top-most marker near it, else the map itself. */
    void dispatchClick(float x, float y) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).position != null && markerClickListener != null) {
                android.graphics.Point p = projection.toScreenLocation(((Marker) overlay).position);
                BitmapDescriptor icon = ((Marker) overlay).icon;
                int w = icon != null && icon.getBitmap() != null ? icon.getBitmap().getWidth() : 48;
                int h = icon != null && icon.getBitmap() != null ? icon.getBitmap().getHeight() : 48;
                if (x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y) {
                    if (markerClickListener.onMarkerClick((Marker) overlay)) {
                        return;
                    }
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.Point((int) x, (int) y)));
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    void bringToTop(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlays.add(overlay);
        }
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.invalidate();
    }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).position != null && bounds.contains(((Marker) overlay).position)) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /** Draws the map view's area in rect into a bitmap and hands it over. */
    public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
        final Rect area = rect != null ? new Rect(rect) : new Rect(0, 0, view.getWidth(), view.getHeight());
        view.post(new Runnable() {
            @Override
            public void run() {
                int w = Math.max(1, area.width());
                int h = Math.max(1, area.height());
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.translate(-area.left, -area.top);
                view.draw(canvas);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public void snapshot(SnapshotReadyCallback callback) {
        snapshotScope(null, callback);
    }
}
