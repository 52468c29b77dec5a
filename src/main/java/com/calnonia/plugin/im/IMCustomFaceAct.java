/*
 * Shows the account's custom faces in a grid, with an add cell (id -1) always first and the faces
 * after it. The face list is fetched through GroupController, copied to a per-user file and
 * redrawn. Adding a face goes from the album picker to onActivityResult, then to uploadFace, which
 * uploads the file, registers the returned path and reloads the list. Deleting collects the ticked
 * faces and removes them one at a time through removeFaces before reloading. The faces list and
 * the checked flag on each FaceObject are shared by the adapter, the delete button and the mode
 * toggle, and every switch of the mode clears the checks.
 */
package com.calnonia.plugin.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.FaceObject;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.util.FileUtil;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.account.BaseApplication;
import app.res2.LayoutIds;
import upload.UploadProgressListener;

/**
 * The account's custom faces (lianxi_ismpbc://group/custom_face, opened by the face board's "整理"):
 * the add cell picks a picture from the album and adds it, "整理" lets faces be ticked and deleted.
 * The list is kept under "custom_faces", where the face board reads it.
 */
public class IMCustomFaceAct extends BaseActivity {
    /**
     * Tag passed to every GroupController call; the callbacks here receive it back but never read
     * it.
     */
    private static final int FACE_TAG = 1;
    private Topbar topbar;
    private GridView gridView;
    private TextView deleteView;
    private CustomFaceAdapter adapter;
    /**
     * Server faces only, without the add cell; refreshList puts these same objects into the
     * adapter's list, so ticks made in the grid are seen here.
     */
    private final ArrayList<FaceObject> faces = new ArrayList<>();
    /**
     * Flipped by the right top-bar button; while true the delete bar is shown and the adapter
     * offers check boxes.
     */
    private boolean multiSelectMode;

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_im_custom_face;
    }

    @Override
    protected void bindViews(View contentView) {
        topbar = findView(R.id.topbar);
        gridView = findView(R.id.gridView);
        deleteView = findView(R.id.tv_del);
        topbar.setTitle("我的表情");
        topbar.setButtonText("整理", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                setMultiSelectMode(!multiSelectMode);
            }
        });
        // The adapter must exist before setMultiSelectMode is called below, since that method
        // pushes the mode and data into it.
        adapter = new CustomFaceAdapter(self);
        adapter.setSelectListener(new CustomFaceAdapter.OnFaceCheckListener() {
            @Override
            public void onFaceCheckedChanged(FaceObject face, boolean ischecked) {
                // The adapter holds the same FaceObject references as faces, so this tick is what
                // the delete button's loop later reads.
                face.setChecked(ischecked);
            }

            @Override
            public void onSelectionChanged() {
                refreshDeleteView();
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FaceObject face = adapter.getItem(position);
                // Only the placeholder built in refreshList has id -1, so taps on real faces do
                // nothing here.
                if (face.getId() == -1) {
                    if (PermissionUtil.hasAlbumPermission()) {
                        // The result comes back through onActivityResult with
                        // PictureConfig.CHOOSE_REQUEST.
                        PhotoPicker.getInstance().openAlbum(self, false);
                    } else {
                        PermissionUtil.requestAlbumPermission();
                    }
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FaceObject> checked = new ArrayList<>();
                for (FaceObject face : faces) {
                    if (face.isChecked()) {
                        checked.add(face);
                    }
                }
                // With nothing ticked no waiting tip is shown and no request is made.
                if (!checked.isEmpty()) {
                    showWaiting();
                    // The waiting tip stays up until loadFaces or a failure callback dismisses it.
                    removeFaces(checked);
                }
            }
        });
        // Called before loadFaces, so the grid first shows only the add cell while the request
        // runs.
        setMultiSelectMode(false);
        loadFaces();
    }

    private void setMultiSelectMode(boolean mode) {
        multiSelectMode = mode;
        topbar.setButtonText(mode ? "完成" : "整理", Topbar.POSITION_RIGHT);
        deleteView.setVisibility(mode ? View.VISIBLE : View.GONE);
        // Clears every tick on each toggle, so leaving and re-entering the mode starts with
        // nothing selected.
        for (FaceObject face : faces) {
            face.setChecked(false);
        }
        adapter.setMultiSelectMode(mode);
        refreshList();
    }

    private void refreshDeleteView() {
        int count = 0;
        for (FaceObject face : faces) {
            if (face.isChecked()) {
                count++;
            }
        }
        // For example, three ticked faces give "删除(3)"; none gives plain "删除".
        deleteView.setText(count > 0 ? "删除(" + count + ")" : "删除");
    }

    /** The add cell first, then the faces. */
    private void refreshList() {
        List<FaceObject> list = new ArrayList<>();
        // New placeholder on each refresh; its id -1 is what the item click checks for.
        FaceObject add = new FaceObject();
        add.setId(-1);
        list.add(add);
        list.addAll(faces);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        refreshDeleteView();
    }

    private void loadFaces() {
        GroupController.getUserDefinedFace(FACE_TAG, new GroupController.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDelayed();
                ToastUtil.show(self, msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                faces.clear();
                // A null answer or one without "list" leaves faces empty, and the empty list is
                // still cached and shown.
                JSONArray list = data == null ? null : data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    FaceObject face = new FaceObject();
                    // A missing id falls back to the position plus one, so the third entry without
                    // an id gets 3.
                    face.setId(o.optLong("id", i + 1));
                    // Falls back to the "picjar" field when "filePath" is absent.
                    face.setFilePath(o.optString("filePath", o.optString("picjar")));
                    face.setFileType(o.optInt("fileType"));
                    faces.add(face);
                }
                // Passes a copy, so the later faces.clear() on the next load does not alter the
                // list handed to writeObject.
                FileUtil.writeObject(self, "custom_faces", BaseApplication.getInstance().getUserId(), new ArrayList<>(faces));
                dismissTipDelayed();
                refreshList();
            }
        });
    }

    /** Removes the faces one after another, then reloads the list. */
    private void removeFaces(final List<FaceObject> left) {
        // Base case: every face is removed, so selection mode ends and the list is reloaded from
        // the server.
        if (left.isEmpty()) {
            setMultiSelectMode(false);
            loadFaces();
            return;
        }
        // Faces are removed on the server by file path, the head of the remaining list first.
        GroupController.removeUserDefinedFace(FACE_TAG, left.get(0).getFilePath(), new GroupController.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDelayed();
                ToastUtil.show(self, msg);
                // A failure stops the chain; the reload shows whichever faces the server still
                // holds.
                loadFaces();
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // Recurses on a view of the rest; three faces [a,b,c] go [b,c], [c], [] and then
                // reach the base case.
                removeFaces(left.subList(1, left.size()));
            }
        });
    }

    private void uploadFace(String path) {
        showTipMessage("上传中...");
        try {
            HttpClient.uploadFile(AppSingleton.getInstance3().getUploadUrl(), path, new GroupController.JsonCallback() {
                @Override
                public void onFailure(Object tag, String msg) {
                    dismissTipDelayed();
                    ToastUtil.show(self, msg);
                }

                @Override
                public void onSuccess(Object tag, JSONObject json) {
                    // A null answer becomes an empty path and ends in the error toast below.
                    String filePath = json == null ? "" : json.optString("filePath");
                    if (StringUtil.isEmpty(filePath)) {
                        dismissTipDelayed();
                        ToastUtil.show(self, "图片上传错误");
                        return;
                    }
                    // The uploaded file only becomes a face once its server path is registered
                    // here.
                    GroupController.addUserDefinedFace(FACE_TAG, filePath, new GroupController.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String msg) {
                            dismissTipDelayed();
                            ToastUtil.show(self, msg);
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject data) {
                            // loadFaces dismisses the upload tip when its answer arrives.
                            loadFaces();
                        }
                    });
                }
            }, new UploadProgressListener() {
                // Progress is ignored; only the tip text shows that the upload is running.
                @Override
                public void onProgress(long currentBytes, long totalBytes, float fraction, float speed) {
                }
            });
        } catch (IOException e) {
            dismissTipDelayed();
            ToastUtil.show(self, "图片选择错误，请重试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, other request codes and empty intents.
        if (resultCode != Activity.RESULT_OK || requestCode != PictureConfig.CHOOSE_REQUEST || data == null) {
            return;
        }
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        // Only the first picked item is used, and only if it has a path.
        if (!selectList.isEmpty() && StringUtil.isNotEmpty(selectList.get(0).getPath())) {
            uploadFace(selectList.get(0).getPath());
        }
    }
}
