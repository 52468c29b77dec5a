/*
 * Builds a confirmation dialog that previews content about to be sent to one or more recipients,
 * with a message box, and hands the trimmed message to an OnOkListener when the user confirms.
 * Every constructor stores its arguments and then calls init(), which runs initView() to do four
 * things: inflate the layout, pick the recipient logo by the model's runtime type, fill the
 * preview according to dialogType, and wire both buttons. Subclasses add views through
 * addExtraContent, which runs last in initView. The confirm listener is read only at click time,
 * so it can be set after construction, and dismiss() hides the soft keyboard on every close path.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendDialog extends Dialog {
    /**
     * Preview text shown for dialogType 0, 8 and 15; the image types ignore it.
     */
    protected String text;
    /**
     * Recipient whose name and logo head the dialog; the list constructor sets it to the first
     * target.
     */
    protected AbsModel model;
    protected Context context;

    public void setConfirmListener(OnOkListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Null until setConfirmListener is called; a confirm click with no listener only dismisses the
     * dialog.
     */
    private OnOkListener confirmListener;

    protected int dialogType;
    protected EditText inputEdit;
    /**
     * Source for the preview image of types 1, 2 and 5; it is turned into a URL by ImageUrlUtil
     * before loading.
     */
    protected String imageUrl;
    /**
     * Starts as an empty list so the single-recipient constructors skip the horizontal target
     * strip; the list constructor replaces it with the caller's own list object.
     */
    protected List<AbsModel> targetList = new ArrayList<AbsModel>();
    /**
     * Only types 1 and 5 read this: true loads the thumbnail URL, false the full image URL.
     */
    protected boolean useThumbnail = false;

    public RecommendDialog(Context context, int dialogType, AbsModel model, String text, String imageUrl) {
        this(context, dialogType, model, text, imageUrl, false);
    }

    public RecommendDialog(Context context, int dialogType, AbsModel model, String text, String imageUrl,
                           boolean useThumbnail) {
        // Fields are assigned before init() because initView reads them while the dialog is still
        // being constructed.
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.dialogType = dialogType;
        this.model = model;
        this.text = text;
        this.imageUrl = imageUrl;
        this.useThumbnail = useThumbnail;
        init();
    }

    /**
     * Multi-recipient form: targetList must hold at least one element, since get(0) on an empty
     * list throws IndexOutOfBoundsException.
     */
    public RecommendDialog(Context context, int dialogType, List<AbsModel> targetList, String text,
                           String imageUrl, boolean useThumbnail) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.dialogType = dialogType;
        this.targetList = targetList;
        this.text = text;
        this.imageUrl = imageUrl;
        this.useThumbnail = useThumbnail;
        this.model = targetList.get(0);
        init();
    }

    /**
     * Returns the message box that initView assigned, so callers can prefill or read it.
     */
    public EditText getEditText() {
        return inputEdit;
    }

    protected void initView() {
        // Inflated without a parent, then attached by addContentView with full width and wrapped
        // height.
        View view = LayoutInflater.from(context).inflate(R.layout.lx_dialog_recommend_person, null);
        // Must run before the content is added, because Android rejects window feature requests
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MultiLogoView iconImage = (MultiLogoView) view.findViewById(R.id.logo);
        CusPersonLogoView iconPersonImage = view.findViewById(R.id.circularImage);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView desc = (TextView) view.findViewById(R.id.recommend_target);
        RelativeLayout imgLayout = (RelativeLayout) view.findViewById(R.id.rl_img);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_img);
        ImageView ivVideoIcon = (ImageView) view.findViewById(R.id.iv_video_icon);
        LinearLayout contentLayout = view.findViewById(R.id.recommend_content_root);
        // A model that is neither AldeRioInfo nor CloudContact leaves both logo views as the
        // layout defines them.
        if (null != model) {
            if (model instanceof AldeRioInfo) {
                AldeRioInfo aldeRioInfo = (AldeRioInfo) model;
                iconImage.setVisibility(View.VISIBLE);
                iconPersonImage.setVisibility(View.GONE);
                iconImage.setLogos(aldeRioInfo.getChatGroupLogos(), aldeRioInfo.getGuestNumFirstCheckListSize());
            } else if (model instanceof CloudContact) {
                CloudContact cloudContact = (CloudContact) model;
                iconImage.setVisibility(View.GONE);
                iconPersonImage.setVisibility(View.VISIBLE);
                iconPersonImage.bindContact(cloudContact);
            }
        }
        name.setText(model.getName());
        String imageThumbnailUrl;
        String imagePreviewUrl;
        // types 1, 2 and 5 show an image preview, the others a text line
        if (dialogType == 0) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(text);
        } else if (dialogType == 23) {
            desc.setVisibility(View.VISIBLE);
            desc.setText("[网页]");
        } else if (dialogType == 9) {
            desc.setVisibility(View.VISIBLE);
            desc.setText("[文件]");
        } else if (dialogType == 1) {
            imgLayout.setVisibility(View.VISIBLE);
            imageThumbnailUrl = ImageUrlUtil.getImageUrl(imageUrl);
            // Example: with useThumbnail true the loader gets getThumbnailUrl(imageUrl); with
            // false it gets getImageUrl(imageUrl), the same value as imageThumbnailUrl.
            imagePreviewUrl = useThumbnail ? ImageUrlUtil.getThumbnailUrl(imageUrl) : imageThumbnailUrl;
            ImageLoader2.getInstance().loadImage(context, iv, imagePreviewUrl);
        } else if (dialogType == 2) {
            imgLayout.setVisibility(View.VISIBLE);
            imageThumbnailUrl = ImageUrlUtil.getImageUrl(imageUrl);
            imagePreviewUrl = imageThumbnailUrl;
            // Type 2 ignores useThumbnail and always loads the full URL through loadImageDefault.
            ImageLoader2.getInstance().loadImageDefault(context, iv, imagePreviewUrl);
        } else if (dialogType == 5) {
            imgLayout.setVisibility(View.VISIBLE);
            imageThumbnailUrl = ImageUrlUtil.getImageUrl(imageUrl);
            imagePreviewUrl = useThumbnail ? ImageUrlUtil.getThumbnailUrl(imageUrl) : imageThumbnailUrl;
            // Type 5 is the only type that overlays the video icon on the preview.
            ivVideoIcon.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(context, iv, imagePreviewUrl);
        } else if (dialogType == 15 || dialogType == 8) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(text);
        }
        // Applied whatever the type, so long text is cut to three lines with a trailing ellipsis.
        desc.setMaxLines(3);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        inputEdit = (EditText) view.findViewById(R.id.edittext);
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the box at click time and trims surrounding whitespace, so an empty box
                // passes an empty string; the dialog closes whether or not a listener is set.
                if (confirmListener != null) {
                    confirmListener.onOk(inputEdit.getText().toString().trim());
                }
                dismiss();
            }
        });

        View sendToFrame = view.findViewById(R.id.send_to_person_frame);
        // An id of 0 hides the single-recipient send-to row.
        if (model.getId() == 0) {
            sendToFrame.setVisibility(View.GONE);
        } else {
            sendToFrame.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // A non-empty target list overrides the id check above: the send-to row is hidden and the
        // recipients appear as a horizontal strip instead.
        if (targetList != null && targetList.size() > 0) {
            sendToFrame.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new MyAdapter(targetList));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        // Runs last, so subclasses see every view already set up; since it is reached from the
        // constructor, subclass field initialisers have not run yet.
        addExtraContent(view, contentLayout);
    }

    /**
     * Hook for subclasses to add views to contentLayout; it does nothing here.
     */
    protected void addExtraContent(View view, LinearLayout contentLayout) {
    }

    @Override
    public void dismiss() {
        KeyboardUtil.hideKeyboard(context, inputEdit);
        super.dismiss();
    }

    protected void init() {
        initView();
    }

    /**
     * Receives the trimmed message text when the confirm button is pressed.
     */
    public interface OnOkListener {
        void onOk(String content);
    }

    /**
     * Binds one row per target in the strip, choosing the group logo or the person logo with the
     * same type test as the header in initView.
     */
    public class MyAdapter extends BaseQuickAdapter<AbsModel, BaseViewHolder> {
        public MyAdapter(List<AbsModel> data) {
            super(R.layout.item_recommend_dialog_head_layout, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AbsModel item) {
            MultiLogoView iconImage = (MultiLogoView) helper.getView(R.id.logo);
            CusPersonLogoView iconPersonImage = helper.getView(R.id.circularImage);
            if (item instanceof AldeRioInfo) {
                AldeRioInfo aldeRioInfo = (AldeRioInfo) item;
                iconImage.setVisibility(View.VISIBLE);
                iconPersonImage.setVisibility(View.GONE);
                iconImage.setLogos(aldeRioInfo.getChatGroupLogos(), aldeRioInfo.getGuestNumFirstCheckListSize());
            } else if (item instanceof CloudContact) {
                CloudContact cloudContact = (CloudContact) item;
                iconImage.setVisibility(View.GONE);
                iconPersonImage.setVisibility(View.VISIBLE);
                iconPersonImage.bindContact(cloudContact);
            }
        }
    }

}
