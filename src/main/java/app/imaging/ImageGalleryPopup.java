/*
 * Shows a drop-down popup listing gallery folder names with a single radio-style selection.
 * setFolders replaces the folder list and preselects the fixed all-pictures entry. A row click
 * reaches the popup through the adapter, which moves the selection to that row and rebinds every
 * row. The adapter, the holders and the selection logic all read the popup's shared folders list,
 * which stays null until setFolders is first called with a non-null list.
 */
package app.imaging;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.listener.OnItemActionListener;
import com.calnonia.ismpbc.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageGalleryPopup extends PopupWindow {
    private Context context;
    private LayoutInflater inflater;

    private RecyclerView recyclerView;
    private GalleryFolderAdapter folderAdapter;

    private List<GalleryFolder> folders;


    /**
     * Clicks anywhere on the row are forwarded with the holder itself, so the adapter can resolve
     * the row's current position.
     */
    private static class GalleryFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView sdv;
        private TextView nameView;
        private RadioButton radioButton;

        private OnItemActionListener listener;


        public GalleryFolderHolder(View itemView, OnItemActionListener listener) {
            super(itemView);

            this.listener = listener;

            sdv = itemView.findViewById(R.id.sdv_image);
            nameView = itemView.findViewById(R.id.tv_name);
            radioButton = itemView.findViewById(R.id.rb_select);

            itemView.setOnClickListener(this);
        }

        public void bind(GalleryFolder folder) {
            nameView.setText(folder.name);
            radioButton.setChecked(folder.selected);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(this);
        }
    }

    /**
     * Non-static inner class so it can read the popup's folders list and call onFolderClicked; it
     * also acts as the click listener for its own rows.
     */
    private class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderHolder>
            implements OnItemActionListener {

        @Override
        public GalleryFolderHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = getInflater().inflate(R.layout.image_layout_gallery_menu_item, viewGroup, false);
            return new GalleryFolderHolder(view, this);
        }

        @Override
        public void onBindViewHolder(GalleryFolderHolder holder, int position) {
            holder.bind(getFolder(position));
        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            onFolderClicked(holder.getAdapterPosition());
        }

        /**
         * Returns null for any out-of-range position, including the -1 that getAdapterPosition
         * gives for a holder without a position, so callers must check the result.
         */
        public GalleryFolder getFolder(int position) {
            if (position < 0 || position >= getItemCount())
                return null;
            return folders.get(position);
        }
    }

    public ImageGalleryPopup(Context context) {
        super(context);
        // context must be assigned before getInflater runs below, because the inflater is created
        // lazily from it.
        this.context = context;

        View contentView = getInflater().inflate(R.layout.image_layout_gallery_pop, null, false);
        setContentView(contentView);

        // 设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(Math.round(context.getResources().getDisplayMetrics().heightPixels * 0.76f));
        // 设置外部可以触摸
        setOutsideTouchable(true);
        // The height set above is 76% of the screen height, so 2000 px gives 1520. The background
        // is black at alpha 0x60, which dims the area around the list.
        setBackgroundDrawable(new ColorDrawable(0x60000000));

        folderAdapter = new GalleryFolderAdapter();
        recyclerView = contentView.findViewById(R.id.image_rv_menu);
        recyclerView.setAdapter(folderAdapter);
    }

    /**
     * 设置选中的目录
     */
    private void setSelectedFolder(GalleryFolder folder) {
        if (folders == null)
            return;
        for (GalleryFolder item : folders) {
            // Selection works by identity, so passing null, or an object not in the list, clears
            // every row.
            item.selected = item == folder;
        }
    }

    private LayoutInflater getInflater() {
        if (inflater == null)
            inflater = LayoutInflater.from(context);
        return inflater;
    }

    private void onFolderClicked(int position) {
        GalleryFolder folder = folderAdapter.getFolder(position);
        if (folder == null) return;

        setSelectedFolder(folder);
        // A whole-list refresh is used because both the newly selected and the previously selected
        // rows need their radio buttons rebound.
        folderAdapter.notifyDataSetChanged();
    }

    public void setFolders(List<String> folderNames) {
        // A null argument leaves the previous folders untouched; otherwise the old entries are
        // cleared and rebuilt from the names in their given order.
        if (folderNames == null)
            return;
        if (folders == null)
            folders = new ArrayList<>();
        folders.clear();

        GalleryFolder firstFolder = null;

        Iterator<String> it = folderNames.iterator();
        while (it.hasNext()) {
            String folderName = it.next();
            GalleryFolder folder = new GalleryFolder(null, folderName,
                    "所有图片".equals(folderName));
            // If the fixed name occurs more than once, the last match wins, because
            // setSelectedFolder below unselects the earlier ones; if it never occurs, no row ends
            // up selected.
            if ("所有图片".equals(folderName))
                firstFolder = folder;
            folders.add(folder);
        }

        setSelectedFolder(firstFolder);
    }

    public void showBelow(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }


    /**
     * Row model read by the holder: name is the label and selected drives the radio button.
     */
    public static class GalleryFolder {
        String name;
        boolean selected;

        public GalleryFolder(Uri sample, String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }
}
