/*
 * Turns a location chosen in a picker activity into note data. When a result arrives with request
 * code 10003 and valid coordinates, it builds a static map image URL and wraps it as a single-item
 * media list in JSON. It also writes the place title and coordinates into the ext JSON and sets
 * the note content to "[位置]" followed by the title. It then shows the map image and asks the host
 * to light the publish button. Input counts as valid once a map URL has been built.
 */
package note.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.note.NoteElement;
import com.calnonia.plugin.im.CusMapView;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class LocationFragment extends PublishFragment {

    private ImageView locationIcon;

    private NoteElement noteElement;
    /**
     * Static map URL; set only when a result carries valid coordinates, and the only thing
     * isInputValid checks.
     */
    private String locationPath;

    @Override
    protected void initViews(View rootView) {
        locationIcon = findViewGeneric(R.id.location_icon);
    }

    @Override
    public boolean isInputValid() {
        return !StringUtil.isEmpty(locationPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 10003) {
            String title = data.getStringExtra("key_return_title2");
            // -180 is the default when an extra is absent. If either coordinate is missing, or is
            // exactly -180, the result is rejected with a toast.
            double latitude = data.getDoubleExtra("key_return_position_lat", -180);
            double longitude = data.getDoubleExtra("key_return_position_lng", -180);
            if (latitude != -180 && longitude != -180) {
                // Longitude is passed before latitude.
                locationPath = CusMapView.buildStaticMapUrl(longitude, latitude);
                List<MediaResource> mediaList = new ArrayList<>();
                MediaResource media = new MediaResource();
                media.setFileType(1);
                media.setFilePath(locationPath);
                media.setImageSize("360,300");
                mediaList.add(media);
                // Gson serializes the one-element list into a JSON array string.
                String mediaString = new Gson().toJson(mediaList);

                JSONObject extJson = new JSONObject();
                JSONObject locationJson = new JSONObject();
                // JSONObject.put throws a checked JSONException, for example for NaN or infinite
                // doubles; it is caught, leaving ext with whatever was added before the failure.
                try {
                    locationJson.put("location", title);
                    locationJson.put("lng", longitude);
                    locationJson.put("lat", latitude);
                    // The resulting ext has the shape
                    // {"location":{"location":title,"lng":longitude,"lat":latitude}}.
                    extJson.put("location", locationJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String mediaList2 = mediaString;
                final String ext = extJson.toString();
                noteElement.setContent("[位置]" + title);
                noteElement.setMediaList(mediaList2);
                noteElement.setExt(ext);
                ImageLoader2.getInstance().loadImage(activity, locationIcon, locationPath);
                if (stateListener != null) {
                    // Tells the host a valid location now exists so it can light the publish
                    // button.
                    stateListener.onStateChanged(LocationFragment.this, "UPDATE_PUBLISH_BUTTON_LIGHT");
                }
            } else {
                ToastUtil.showToast(activity, "位置信息异常");
            }
        }
    }

    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            noteElement = (NoteElement) bundle.getSerializable("BUNDLE_NOTE_ELEMENT");
        }
    }

    @Override
    public String getHint() {
        return "请选择一个地理位置";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_publish_note_above_location;
    }
}
