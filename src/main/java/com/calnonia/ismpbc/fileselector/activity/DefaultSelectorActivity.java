/*
 * Browses external storage one folder at a time and sends the ticked paths into a chat. openDir
 * refills the shared files list and redraws the adapter. Tapping a folder row descends, the check
 * mark toggles membership in selectedFiles, and Back climbs toward rootDir. maxCount, fixed in
 * readIntentArgs, caps selectedFiles, and updateSendText mirrors the count on the send button.
 * send turns the selection into absolute paths, posts them with toAccountId and homeId, then
 * finishes. bindViews calls openDir only after adapter and pathText exist, because openDir uses
 * both.
 */
package com.calnonia.ismpbc.fileselector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the phone's storage and picks files to send into a chat ("toAccountId" / "homeId").
 * Folders open on tap; files are ticked, at most maxCount (one unless multiSelect). Send posts the
 * same EventBus intent as the file-transfer screen,
 * "com.calnonia.lx.help.group.ACTION_SELECT_FILES_TO_IM_TO_SEND", and closes.
 */
public class DefaultSelectorActivity extends BaseActivity {
    /**
     * When true, folders show a check mark and can join the selection through it. A tap on a
     * folder row always opens it.
     */
    private boolean selectFolder;
    private boolean multiSelect;
    /**
     * Upper bound on selectedFiles. It is forced to 1 unless multiSelect is set and a positive
     * count is given.
     */
    private int maxCount;
    private long toAccountId;
    private long homeId;

    /**
     * Storage root where browsing starts and past which Back does not climb.
     */
    private File rootDir;
    private File currentDir;
    private final List<File> files = new ArrayList<>();
    /**
     * Ticked entries, matched with File.equals (pathname equality), so a file stays ticked after
     * its folder is listed again.
     */
    private final ArrayList<File> selectedFiles = new ArrayList<>();
    private FileAdapter adapter;
    private TextView pathText;
    private TextView sendText;

    public static void start(Activity activity, boolean selectFolder, boolean multiSelect, int maxCount, long toAccountId, long homeId) {
        Intent intent = new Intent(activity, DefaultSelectorActivity.class);
        intent.putExtra("selectFolder", selectFolder);
        intent.putExtra("multiSelect", multiSelect);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("toAccountId", toAccountId);
        intent.putExtra("homeId", homeId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_default_file_selector;
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            selectFolder = extras.getBoolean("selectFolder");
            multiSelect = extras.getBoolean("multiSelect");
            // Defaults to 1 when the extra is absent.
            maxCount = extras.getInt("maxCount", 1);
            toAccountId = extras.getLong("toAccountId");
            homeId = extras.getLong("homeId");
        }
        // Example: multiSelect false with maxCount 9 still yields 1; multiSelect true with 0 or -3
        // also yields 1.
        if (!multiSelect || maxCount < 1) {
            maxCount = 1;
        }
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = findView(R.id.topbar);
        topbar.setTitleWithButtons("选择文件", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
        pathText = findView(R.id.tv_path);
        sendText = findView(R.id.tv_send);
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new FileAdapter(files);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View v, int position) {
                // Positions outside the current list are ignored.
                if (position < 0 || position >= files.size()) return;
                File file = files.get(position);
                if (file.isDirectory()) {
                    openDir(file);
                    return;
                }
                // Tapping a file row toggles its selection exactly as the check mark does.
                onFileClick(file);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View v, int position) {
                // Only tv_check is registered in convert, and it is visible on folders only when
                // selectFolder is true, so a folder reaching onFileClick here is selected rather
                // than opened.
                if (position < 0 || position >= files.size()) return;
                onFileClick(files.get(position));
            }
        });
        recyclerView.setAdapter(adapter);

        // If the root cannot be listed, openDir shows an empty list instead of failing.
        rootDir = Environment.getExternalStorageDirectory();
        openDir(rootDir);
        updateSendText();
    }

    /** Lists a folder: sub-folders first, then files, each by name; hidden entries are left out. */
    private void openDir(File dir) {
        currentDir = dir;
        files.clear();
        // listFiles returns null when dir is not a directory or on an I/O error; the list then
        // stays empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (!f.getName().startsWith(".")) {
                    files.add(f);
                }
            }
        }
        java.util.Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Example: folder "b" sorts before file "a.txt"; files "B.doc" and "a.doc" sort as
                // a.doc, B.doc because case is ignored.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        pathText.setText(dir.getAbsolutePath());
        // Full redraw, because the whole list was replaced.
        adapter.notifyDataSetChanged();
    }

    private void onFileClick(File file) {
        if (file.isDirectory() && !selectFolder) {
            openDir(file);
            return;
        }
        // A second tap on a ticked entry unticks it.
        if (selectedFiles.contains(file)) {
            selectedFiles.remove(file);
        } else if (selectedFiles.size() >= maxCount) {
            // In single-pick mode a new tap replaces the previous choice. With maxCount 3 and
            // three already ticked, a fourth tap only shows a toast and changes nothing.
            if (maxCount == 1) {
                selectedFiles.clear();
                selectedFiles.add(file);
            } else {
                showToast("最多选择" + maxCount + "个文件");
                return;
            }
        } else {
            selectedFiles.add(file);
        }
        adapter.notifyDataSetChanged();
        updateSendText();
    }

    private void updateSendText() {
        // Example: two of five ticked reads "发送(2/5)". The button stays disabled while nothing is
        // ticked.
        sendText.setText(selectedFiles.isEmpty() ? "发送" : "发送(" + selectedFiles.size() + "/" + maxCount + ")");
        sendText.setEnabled(!selectedFiles.isEmpty());
    }

    private void send() {
        if (selectedFiles.isEmpty()) return;
        Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_SELECT_FILES_TO_IM_TO_SEND");
        ArrayList<String> paths = new ArrayList<>();
        for (File f : selectedFiles) {
            // Paths go out as absolute strings, in the order the entries were ticked.
            paths.add(f.getAbsolutePath());
        }
        intent.putStringArrayListExtra("file_select_string_array_param", paths);
        intent.putExtra("toAccountId", toAccountId);
        intent.putExtra("homeId", homeId);
        EventBus.getDefault().post(intent);
        // Finishes right after posting, so each send hands over one batch.
        finish();
    }

    /** Back goes up one folder until the storage root, then closes. */
    @Override
    public void onBackPressed() {
        // Climbs one level while not at rootDir. A null parent (filesystem root) falls through to
        // closing the screen.
        if (currentDir != null && rootDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            openDir(currentDir.getParentFile());
            return;
        }
        super.onBackPressed();
    }

    /**
     * Inner class so convert can read selectFolder, selectedFiles and self from the activity.
     */
    private class FileAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
        FileAdapter(List<File> data) {
            super(R.layout.item_default_file_selector, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, File item) {
            TextView name = helper.getView(R.id.tv_name);
            TextView info = helper.getView(R.id.tv_info);
            TextView check = helper.getView(R.id.tv_check);
            name.setText(item.getName());
            if (item.isDirectory()) {
                // Counts every child for the info line, dot-prefixed ones included unlike openDir;
                // a null result counts as 0.
                String[] children = item.list();
                info.setText((children == null ? 0 : children.length) + "项");
            } else {
                info.setText(Formatter.formatFileSize(self, item.length()));
            }
            // Files are always checkable; folders only when selectFolder is set.
            boolean checkable = !item.isDirectory() || selectFolder;
            check.setVisibility(checkable ? View.VISIBLE : View.GONE);
            // Routes tv_check clicks to the OnItemChildClickListener set in bindViews.
            helper.addOnClickListener(R.id.tv_check);
            check.setText(selectedFiles.contains(item) ? "✓" : "○");
        }
    }
}
