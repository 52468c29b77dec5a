/*
 * Provides a search screen base whose text box previews the typed keyword and hands confirmed
 * queries to a subclass. bindViews first wires the input views through initSearchViews, then sets
 * up the keyword row, the empty-state text, the cancel button and a vertical list. Each edit
 * restarts a 500 ms timer whose runnable shows the trimmed text in the keyword row, and clearing
 * the box shows the result at once. Tapping that row or pressing the keyboard's search key goes
 * through doSearch, which hides the keyboard, rejects empty input with a toast and otherwise calls
 * performSearch. Subclasses supply the empty-state text and the search itself, and may change the
 * input type.
 */
package com.calnonia.ismpbc.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtils;

import com.calnonia.util.ToastUtil;

public abstract class SearchBaseAct extends BaseActivity {

    protected EditText searchEdit;
    protected View deleteButton;
    protected TextWatcher textWatcher;
    protected Handler handler = new Handler();
    protected String keyword;
    protected Runnable searchRunnable;
    protected TextView noContentView;
    protected TextView searchContent;
    protected View searchFrame;
    protected RecyclerView recyclerView;
    protected SpringView refreshView;
    protected View cancelButton;

    @Override
    protected void bindViews(View root) {
        // initSearchViews must run first because it assigns searchEdit, which the click handler
        // and searchRunnable below read.
        initSearchViews();
        searchFrame = findView(R.id.search_content_frame);
        searchFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Searches with the trimmed text now in the box, which can differ from the shown
                // keyword if typing happened within the last 500 ms.
                doSearch(searchEdit.getText().toString().trim());
            }
        });
        searchContent = (TextView) findViewById(R.id.search_content);

        noContentView = (TextView) findViewById(R.id.no_content_frame);
        noContentView.setText(getNoContentText());
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Posted by the text watcher; it only refreshes the keyword preview and never starts a
        // search itself.
        searchRunnable = new Runnable() {

            @Override
            public void run() {
                showKeyword(searchEdit.getText().toString().trim());
            }
        };
        refreshView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        refreshView.setGive(SpringView.Give.NONE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Switches to the empty state: among these views only the no-content text stays visible, and
     * the box gives up focus.
     */
    protected void showNoContent() {
        noContentView.setVisibility(View.VISIBLE);
        searchFrame.setVisibility(View.GONE);
        searchEdit.clearFocus();
        recyclerView.setVisibility(View.GONE);
    }

    protected void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Takes the window token from the currently focused view, so some view must hold focus
        // when this is called.
        inputmanger.hideSoftInputFromWindow(self.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void initSearchViews() {
        //搜索特有
        deleteButton = findViewById(R.id.btn_del_search);
        View deleteBtnParent = findViewById(R.id.btn_del_search_parent);
        searchEdit = (EditText) findView(R.id.EditText_Search);
        setSearchInputType(searchEdit);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        // Focus goes to the box as soon as the views are bound.
        searchEdit.requestFocus();
        // 处理键盘事件
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a search; every other action is still consumed
                // because the listener returns true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // searchNow cancels any pending preview first; this path passes the text
                    // untrimmed, unlike the keyword-row click.
                    searchNow(searchEdit.getText().toString());

                }
                return true;
            }
        });
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box has text; INVISIBLE keeps its
                // layout space.
                if (StringUtils.isEmpty(s.toString())) {
                    deleteButton.setVisibility(View.INVISIBLE);
                } else
                    deleteButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending preview, so typing "abc" quickly triggers
                // showKeyword once, 500 ms after the last key.
                handler.removeCallbacks(searchRunnable);
                if (TextUtils.isEmpty(s.toString())) {
                    // An empty box is handled at once so the keyword row disappears without
                    // waiting.
                    searchRunnable.run();
                } else {
                    handler.postDelayed(searchRunnable, 500);
                }
            }
        };

        searchEdit.addTextChangedListener(textWatcher);
        // Hidden at start because the box is empty and onTextChanged has not fired yet.
        deleteButton.setVisibility(View.INVISIBLE);
        deleteBtnParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the keyword row
                // immediately.
                keyword = "";
                searchEdit.setText("");
            }
        });
    }
    @Override
    public void finish() {
        // The keyboard is hidden before any close, whether from the cancel button or another
        // finish call.
        KeyboardUtil.hideSoftInput(self, searchEdit);
        super.finish();
    }

    /**
     * Preview state: hides the list and the empty text, and shows the keyword row only for
     * non-empty text.
     */
    protected void showKeyword(String text) {
        noContentView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(text)) {
            searchFrame.setVisibility(View.GONE);
        } else {
            searchFrame.setVisibility(View.VISIBLE);
            searchContent.setText(text);
        }
    }

    protected void doSearch(String text) {
        hideKeyboard();
        // The keyboard is hidden even when the input is rejected.
        if (StringUtils.isEmpty(text)) {
            ToastUtil.showToast(this, "输入内容不能为空", Toast.LENGTH_SHORT);
            return;
        }
        performSearch(text);
    }

    /**
     * Hook for subclasses; the default is plain text.
     */
    protected void setSearchInputType(EditText searchEdit) {
        searchEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
    }

    /**
     * Removing the pending runnable stops a late preview from hiding the list after performSearch
     * has filled it, since showKeyword sets the list to GONE.
     */
    protected void searchNow(String text) {
        handler.removeCallbacks(searchRunnable);
        doSearch(text);
    }

    /**
     * Text for noContentView, read once while the views are bound.
     */
    protected abstract String getNoContentText();

    /**
     * Called only with non-empty text, after the keyboard has been hidden.
     */
    protected abstract void performSearch(String text);

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_account;
    }

}
