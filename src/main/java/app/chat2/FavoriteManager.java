/*
 * Sends add and delete requests for collection records to the server and mirrors, per signed-in
 * user, which file paths are collected and under which record id. Each request goes through
 * HttpClient with a Listener that reads the JSON reply, runs the success-only step (storing or
 * clearing the local state) and then posts the outcome to the caller's callback on the main
 * thread. collectAll fans one list out into one request per file and joins the answers into a
 * single callback. The local state is written only after the server answers ok, so a failed
 * request leaves it unchanged.
 */
package app.chat2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.MediaResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.account.BaseApplication;
import app.config.ServerUrls;
import http.DefaultRequestParams;
import http.RequestListener;

/**
 * The user's collection ("收藏"): adds records (text, pictures, videos, links) to it on the
 * server, removes them, and keeps which media files are collected in the per-user prefs so that
 * lists can show the state without asking the server.
 */
public class FavoriteManager {

    /**
     * Both methods are called on the main thread, through mainHandler.
     */
    public interface FavoriteCallback {
        void onSuccess();

        void onFailure();
    }

    private static final String ADD_COLLECT_URL = ServerUrls.baseUrlSlash + "collect/addCollect";
    private static final String DELETE_COLLECT_URL = ServerUrls.baseUrlSlash + "collect/deleteCollect";
    /**
     * The user id is appended, so each account has its own prefs file and switching accounts shows
     * its own state.
     */
    private static final String PREFS = "collect_state_";
    /** Record types: 1 text, 2 picture, 4 video, 8 link. */
    public static final int TYPE_MEDIA = 4;

    private static FavoriteManager instance;
    /**
     * Bound to the main looper so callbacks can touch views whatever thread the HTTP reply arrives
     * on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    /** Whether the media file is in the user's collection. */
    public boolean isCollected(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Keys are file paths; a path never saved reads as false.
        return prefs(context).getBoolean(filePath, false);
    }

    /** Stores the collected state of a media file (and the record id that holds it). */
    public void saveCollectState(Context context, boolean collected, String collectId, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        // A collected path stores true under the path and the record id under "id_" plus the path;
        // uncollecting removes both keys, so a later cancelCollect sends no stale id.
        if (collected) {
            editor.putBoolean(filePath, true);
            if (!TextUtils.isEmpty(collectId)) {
                editor.putString("id_" + filePath, collectId);
            }
        } else {
            editor.remove(filePath).remove("id_" + filePath);
        }
        editor.apply();
    }

    /**
     * Adds one record to the collection: fromAid is the author, type the record type, content
     * its text (or link), medias its files (may be null).
     */
    public void collect(final Context context, long fromAid, int type, String content,
                        final List<MediaResource> medias, final FavoriteCallback callback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("fromAccountId", fromAid);
        params.putInt("type", type);
        params.putString("content", content == null ? "" : content);
        // A null medias list is sent as an empty JSON array "[]".
        params.putString("mediaList", toJson(medias).toString());
        HttpClient.request(ADD_COLLECT_URL, params, new Listener(callback) {
            @Override
            void onOk(JSONObject data) {
                if (medias != null) {
                    // Every file of the record is stored with the same returned id; with no data
                    // object the id is empty and saveCollectState then stores only the flag.
                    String id = data == null ? "" : data.optString("id");
                    for (MediaResource media : medias) {
                        if (media != null) {
                            saveCollectState(context, true, id, media.getFilePath());
                        }
                    }
                }
            }
        });
    }

    public void addCollect(Context context, long fromAid, int type, String content,
                           List<MediaResource> medias, FavoriteCallback callback) {
        collect(context, fromAid, type, content, medias, callback);
    }

    /** Collects media files of a chat or a post as one media record. */
    public void collectMedia(Context context, long fromAid, List<MediaResource> medias, FavoriteCallback callback) {
        collect(context, fromAid, TYPE_MEDIA, "", medias, callback);
    }

    /** Collects each media file as a record of its own; the callback hears once, at the end. */
    public void collectAll(final Context context, final long fromAid, final List<MediaResource> medias,
                           final FavoriteCallback callback) {
        // An empty list reports failure at once and sends nothing.
        if (medias == null || medias.isEmpty()) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // One-element arrays let the anonymous callbacks change the count and the failure flag;
        // every callback is posted to the main thread, so these changes do not race.
        final int[] pending = {medias.size()};
        final boolean[] failed = {false};
        for (MediaResource media : medias) {
            java.util.ArrayList<MediaResource> one = new java.util.ArrayList<>();
            one.add(media);
            // A file's own author id wins when positive; otherwise fromAid is used.
            collect(context, media.getFromPersonAid() > 0 ? media.getFromPersonAid() : fromAid, TYPE_MEDIA, "", one,
                    new FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            done();
                        }

                        @Override
                        public void onFailure() {
                            failed[0] = true;
                            done();
                        }

                        private void done() {
                            // The caller hears only when the last reply is in, and hears failure
                            // if any one failed: with three files and the second failing, the
                            // third reply triggers onFailure.
                            if (--pending[0] == 0 && callback != null) {
                                if (failed[0]) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    });
        }
    }

    /** Removes the record holding the media file from the collection. */
    public void cancelCollect(final Context context, final String filePath, FavoriteCallback callback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("filePath", filePath);
        // The stored record id is added as "ids" when there is one; filePath is sent either way.
        String id = context == null ? null : prefs(context).getString("id_" + filePath, null);
        if (!TextUtils.isEmpty(id)) {
            params.putString("ids", id);
        }
        HttpClient.request(DELETE_COLLECT_URL, params, new Listener(callback) {
            @Override
            void onOk(JSONObject data) {
                // With a null context saveCollectState returns early, so nothing local changes.
                saveCollectState(context, false, null, filePath);
            }
        });
    }

    public void removeCollect(Context context, String filePath, FavoriteCallback callback) {
        cancelCollect(context, filePath, callback);
    }

    private SharedPreferences prefs(Context context) {
        // Looked up on each call, so the prefs follow the user id at that moment.
        return context.getSharedPreferences(PREFS + BaseApplication.getInstance().getUserId(), Context.MODE_PRIVATE);
    }

    private static JSONArray toJson(List<MediaResource> medias) {
        JSONArray array = new JSONArray();
        if (medias == null) {
            return array;
        }
        for (MediaResource mr : medias) {
            if (mr == null) {
                // Null entries are skipped; a field that fails to serialise drops only that one
                // file from the array.
                continue;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("content", mr.getContent());
                json.put("filePath", mr.getFilePath());
                json.put("fileImagePath", mr.getFileImagePath());
                json.put("fileType", mr.getFileType());
                json.put("fileTime", mr.getFileTime());
                json.put("fileSize", mr.getFileSize());
                json.put("fromPersonAid", mr.getFromPersonAid());
                json.put("fromPersonName", mr.getFromPersonName());
                json.put("fromPersonLogo", mr.getFromPersonLogo());
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /** Reads the {ok, msg, data} answer and reports on the main thread. */
    private abstract class Listener implements RequestListener {
        private final FavoriteCallback callback;

        Listener(FavoriteCallback callback) {
            this.callback = callback;
        }

        /**
         * Runs only for a reply with ok true, before the callback is posted.
         */
        abstract void onOk(JSONObject data);

        @Override
        public void onFailure(Object tag, HTTPException e) {
            report(false);
        }

        @Override
        public void onSuccess(Object tag, String data) {
            // Unparseable replies and ones without ok true count as failure; a missing or
            // non-object data field reaches onOk as null.
            boolean ok = false;
            try {
                JSONObject json = new JSONObject(data);
                ok = json.optBoolean("ok");
                if (ok) {
                    onOk(json.optJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            report(ok);
        }

        private void report(final boolean ok) {
            // A null callback still lets onOk update local state; only the report is skipped.
            if (callback == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            });
        }
    }
}
