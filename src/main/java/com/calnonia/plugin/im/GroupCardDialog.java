/*
 * Builds a dialog for composing a group card text in one of two modes. With no templates it shows
 * a single free-text box limited to 20 characters. With templates it lists them in order: type 1
 * entries are fields the user fills in, and every other entry is fixed text. The user's input is
 * written back into each template's content, and a horizontal preview list shows the templates. On
 * confirm the text is validated and assembled, then handed to CardEditListener.onConfirm.
 */
package com.calnonia.plugin.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res2.IdRes;
import app.res2.LayoutIds;
import res.StyleIds;

import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

public class GroupCardDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView cancelView;
    /**
     * Shared with both adapters, so text typed in the edit list changes these same objects. It is
     * null or empty in single mode.
     */
    private ArrayList<GroupCardTemplate> templates = new ArrayList<>();
    /**
     * Fixed during initViews and never changed after. It selects which branch onClick validates.
     */
    private boolean singleMode = false;
    private EditText singleEdit;
    private LinearLayout moreLayout;
    private TextView contentTitleView;
    private TextView contentStyleView;
    private ListView listView;
    private TextView countView;
    private Button okButton;
    private CardEditListener listener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GroupCardPreviewAdapter cardListAdapter;
    private CardEditAdapter editAdapter;
    /**
     * Only consulted when a listener is set. Without a listener, confirming always dismisses.
     */
    private boolean dismissOnConfirm = true;
    /**
     * Read only inside initViews. setContentTitle writes the title view directly and leaves this
     * field untouched.
     */
    private String contentTitle;
    //结果返回
    private String resultText = "";
    //编辑框内存显示
    private String displayText = "";
    /**
     * In template mode this is reduced by the length of each fixed entry. It then means the
     * characters left for the input fields only, and it can reach zero or below if the fixed text
     * is long.
     */
    private int maxLength = 20;

    /**
     * The whole UI is built here, so the mode is decided by the list passed in; replacing
     * templates afterwards does not switch modes.
     */
    public GroupCardDialog(Context context, ArrayList<GroupCardTemplate> templates) {
        super(context, StyleIds.transparentFrameWindowStyle);
        this.context = context;
        this.templates = templates;
        initViews();
    }

    /**
     * The first call creates the preview adapter and attaches it to recyclerView, so recyclerView
     * must already be set. Later calls reuse the adapter with the current list and refresh it.
     * Item clicks are received but ignored.
     */
    private void refreshCardAdapter() {
        if (this.cardListAdapter != null) {
            cardListAdapter.setTemplates(templates);
            this.cardListAdapter.notifyDataSetChanged();
        } else {
            this.cardListAdapter = new GroupCardPreviewAdapter(context, templates);
            cardListAdapter.setItemClickListener(new GroupCardPreviewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }
            });
            recyclerView.setAdapter(cardListAdapter);
        }

    }


    /**
     * Inflates the layout without a title bar, wires the two buttons, and sets up the horizontal
     * preview list. It then configures either single or template mode and sets the
     * remaining-characters label from maxLength.
     */
    private void initViews() {
        View alertDialogView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.dialog_card_edit, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(alertDialogView);

        RelativeLayout topPanel = (RelativeLayout) alertDialogView.findViewById(IdRes.topPanel);
        TextView titleView = (TextView) alertDialogView.findViewById(IdRes.title);
        this.cancelView = (TextView) alertDialogView.findViewById(IdRes.tv_cancle);
        this.singleEdit = (EditText) alertDialogView.findViewById(IdRes.edit_single);
        this.moreLayout = (LinearLayout) alertDialogView.findViewById(IdRes.ll_more);
        this.contentTitleView = (TextView) alertDialogView.findViewById(IdRes.tv_content_title);
        this.contentStyleView = (TextView) alertDialogView.findViewById(IdRes.tv_content_style);
        this.listView = (ListView) alertDialogView.findViewById(IdRes.list);
        this.countView = (TextView) alertDialogView.findViewById(IdRes.tv_num);
        this.okButton = (Button) alertDialogView.findViewById(IdRes.btn_ok);
        cancelView.setOnClickListener(this);
        okButton.setOnClickListener(this);

        recyclerView = (RecyclerView) alertDialogView.findViewById(IdRes.recyclerview);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // A null or empty list falls into single mode, which is why the template-mode branch below
        // can index templates without a null check.
        if (templates != null && templates.size() > 0) {
            moreLayout.setVisibility(View.VISIBLE);
            singleEdit.setVisibility(View.GONE);
            singleMode = false;
        } else {
            moreLayout.setVisibility(View.GONE);
            singleEdit.setVisibility(View.VISIBLE);
            singleMode = true;
        }
        if (singleMode) {
            countView.setText("还可以输入"+maxLength+"个字");
        } else {
            if (StringUtil.isEmpty(contentTitle)) {
                contentTitleView.setVisibility(View.GONE);
                contentTitleView.setText("");
            } else {
                contentTitleView.setVisibility(View.VISIBLE);
                contentTitleView.setText(contentTitle);
            }
            //带输入的总数
            int type1Count = 0;
            //合并所有内容
            for (int i = 0; i < templates.size(); i++) {
                displayText += templates.get(i).getDesc();
                if (templates.get(i).getType() == 1) {
                    type1Count++;
                }else {
                    maxLength = maxLength-templates.get(i).getDesc().length();
                }
            }
            // With fewer than four input fields the list wraps its content. With four or more it
            // is capped at 160dp so it scrolls inside the dialog.
            if (type1Count < 4) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                listView.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dp2px(context, 160.0F));
                listView.setLayoutParams(layoutParams);
            }
            contentStyleView.setText(displayText);
            // The combined desc text is set but kept hidden.
            contentStyleView.setVisibility(View.GONE);
            refreshCardAdapter();
            editAdapter = new CardEditAdapter(context);
            editAdapter.setData(templates);
            listView.setAdapter(editAdapter);
            // Shows the limit after fixed text is subtracted, e.g. 14 in the example above.
            countView.setText("还可以输入"+maxLength+"个字");
        }

    }

    public GroupCardDialog setListener(CardEditListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Can be called after construction, because it writes straight to the view. An empty or null
     * title hides the view.
     */
    public GroupCardDialog setContentTitle(String contentTitleView) {
        this.contentTitleView.setText(contentTitleView);
        if (StringUtil.isNotEmpty(contentTitleView)) {
            this.contentTitleView.setVisibility(View.VISIBLE);
        } else {
            this.contentTitleView.setVisibility(View.GONE);
        }
        return this;
    }

    private void onBeforeConfirm() {

    }

    @Override
    public void onClick(View v) {
        // Confirm validates first and returns early with a toast on any failure. In that case the
        // dialog stays open and resultText holds no assembled value.
        if (v.getId() == IdRes.btn_ok) {
            onBeforeConfirm();
            if (singleMode) {
                if (StringUtil.isEmpty(singleEdit.getText().toString())) {
                    Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Single mode checks the whole text against maxLength, which is always 20 here
                // since no templates reduce it.
                if (singleEdit.getText().toString().length() > maxLength) {
                    Toast.makeText(context, "超过字数限制", Toast.LENGTH_SHORT).show();
                    return;
                }
                resultText = singleEdit.getText().toString();
            } else {
                int type1Count = 0;
                resultText = "";
                //合并所有内容
                for (int i = 0; i < templates.size(); i++) {
                    if (templates.get(i).getType() == 1 && StringUtil.isEmpty(templates.get(i).getContent())) {
                        resultText = "";
                        Toast.makeText(context, "请输入" + templates.get(i).getDesc(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (templates.get(i).getType() == 1) {
                        type1Count = type1Count + templates.get(i).getContent().length();
                        resultText += templates.get(i).getContent();
                    } else {
                        resultText += templates.get(i).getDesc();
                    }
                }
                // Only the typed characters are counted, because the fixed text was already taken
                // out of maxLength in initViews.
                if(type1Count>maxLength){
                    Toast.makeText(context, "超过字数限制", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            KeyboardUtil.hideKeyboard(context, singleEdit);
            // The keyboard is hidden before the callback. If a listener is set, dismissal depends
            // on dismissOnConfirm; otherwise the dialog always closes.
            if (this.listener != null) {
                this.listener.onConfirm(resultText);
                if (this.dismissOnConfirm)
                    dismiss();
            } else {
                dismiss();
            }
        } else if (v.getId() == IdRes.tv_cancle) {
            KeyboardUtil.hideKeyboard(context, singleEdit);
            if (this.listener != null) {
                this.listener.onCancel();
            }
            dismiss();
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Binds one row per template. Rows of type 1 show an EditText prefilled with the template's
     * content; other rows hide it.
     */
    class CardEditAdapter extends AbsViewHolderAdapter<GroupCardTemplate> {

        private EditText editView;

        public CardEditAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return LayoutIds.dialog_card_edit_item;
        }

        @Override
        public void convert(BaseViewHodler holder, GroupCardTemplate item) {
            // Overwritten on every bind, so it only refers to the most recently bound row.
            editView = (EditText) holder.getView(IdRes.edit);
            if (item.getType() == 1) {
                editView.setHint("请输入" + item.getDesc());
                editView.setVisibility(View.VISIBLE);
            } else {
                editView.setHint("");
                editView.setVisibility(View.GONE);
            }
            if (StringUtil.isNotEmpty(item.getContent())) {
                editView.setText(item.getContent());
            } else {
                editView.setText("");
            }
            // A new watcher is added each time a row is bound.
            editView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The template is looked up by the holder's position when the text changes,
                    // not the item captured at bind time. This copies typed text into the template
                    // that onClick later reads.
                    GroupCardTemplate temp = getItem(holder.getPosition());
                    temp.setContent(s.toString());
                }
            });
        }
    }

    /**
     * onConfirm receives the assembled text. onCancel fires only from the cancel view, not from
     * other ways of dismissing.
     */
    public interface CardEditListener {
        void onCancel();

        void onConfirm(String result);
    }
}
