/*
 * Fills a RecyclerView with one ImageView per face, each a square cell of iconSize with a sixth of
 * it as padding on every side. A face with a resource id is drawn from it, otherwise from its file
 * path, otherwise left blank. Every holder created is kept in holders so changeHolderAlpha can
 * reach rows already on screen. The stored alpha is applied again whenever a type-2 row is bound.
 * Clicks, long clicks and the end of each touch are passed to the listener, which is read at event
 * time.
 */
package com.calnonia.core.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.FaceObject;
import com.calnonia.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of faces in the input panel: built-in emoji drawn from their resource, custom faces from
 * their file. A tap or a long press goes to the listener. Type 2 is the default emoji page,
 * whose icons fade with the drawer's progress.
 */
public class NewFaceAdapter extends RecyclerView.Adapter<NewFaceAdapter.FaceHolder> {

    public interface OnItemClickLongClickListener {
        void onItemClick(FaceObject object);

        boolean onItemLongClick(FaceObject object, View view, int pos);

        /** The finger left a face (after a long press shows its preview). */
        void onTouchUp();
    }

    static class FaceHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        FaceHolder(ImageView icon) {
            super(icon);
            this.icon = icon;
        }
    }

    private final Context context;
    private final List<FaceObject> faces;
    private final int type;
    private OnItemClickLongClickListener listener;
    private int iconSize;
    private float alpha = 1f;
    /**
     * Grows with each holder created and is never trimmed; changeHolderAlpha sets the alpha on all
     * of them, whatever the adapter's type.
     */
    private final List<FaceHolder> holders = new ArrayList<FaceHolder>();

    public NewFaceAdapter(Context context, List<FaceObject> faces, int type) {
        this.context = context;
        this.faces = faces == null ? new ArrayList<FaceObject>() : faces;
        this.type = type;
        // 36 dp in pixels until reCalculateIconSize is given a panel height.
        this.iconSize = (int) (36 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(OnItemClickLongClickListener listener) {
        this.listener = listener;
    }

    /** Icon size from the height of the panel (the keyboard's height): four rows fit in it. */
    public void reCalculateIconSize(int panelHeight) {
        if (panelHeight > 0) {
            // E.g. a 600 px panel gives 100 px icons with 16 px padding, so cells are 132 px and
            // four rows take 528 px. The max keeps a tiny panel from giving a zero size.
            iconSize = Math.max(1, panelHeight / 6);
            notifyDataSetChanged();
        }
    }

    /** Fades the icons (1 fully shown, 0 gone). */
    public void changeHolderAlpha(float progress) {
        // Clamped so that a progress outside 0 to 1 still gives a valid alpha.
        alpha = Math.max(0f, Math.min(1f, progress));
        for (FaceHolder holder : holders) {
            holder.icon.setAlpha(alpha);
        }
    }

    @Override
    public FaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView icon = new ImageView(parent.getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FaceHolder holder = new FaceHolder(icon);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final FaceHolder holder, int position) {
        final FaceObject face = faces.get(position);
        int padding = iconSize / 6;
        holder.icon.setLayoutParams(new RecyclerView.LayoutParams(iconSize + 2 * padding, iconSize + 2 * padding));
        holder.icon.setPadding(padding, padding, padding, padding);
        // Rows of an adapter whose type is not 2 are bound fully shown, undoing any alpha
        // changeHolderAlpha gave them.
        holder.icon.setAlpha(type == 2 ? alpha : 1f);
        if (face.getResourceId() != 0) {
            holder.icon.setImageResource(face.getResourceId());
        } else if (!TextUtils.isEmpty(face.getFilePath())) {
            ImageLoader2.getInstance().loadImage(context, holder.icon, face.getFilePath());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(face);
                }
            }
        });
        holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The holder's current position is read at press time, since the position bound
                // earlier may be stale once items move.
                return listener != null && listener.onItemLongClick(face, v, holder.getAdapterPosition());
            }
        });
        holder.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (listener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    listener.onTouchUp();
                }
                // Returning false lets the click and long-click handling still see the event; this
                // listener only watches for the finger leaving.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return faces.size();
    }
}
