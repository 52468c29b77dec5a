/*
 * Search screen for official accounts: typed text is debounced and sent to the server, and the
 * parsed results are shown in a single result page inside a view pager. Text changes and the Enter
 * key update the shared keyword field, and the clear button empties the box. scheduleSearch posts
 * searchRunnable on the application's handler, and doSearch proceeds only if keyword still equals
 * the query it was given. Responses for a keyword that has since changed are dropped. clearResults
 * and hideSearch both cancel the pending search and reset every page fragment, hiding the result
 * frame at once or after 100 ms respectively.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter2.FragmentListAdapter;
import app.account.BaseApplication;
import app.fragment.BaseFragment;

import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialAccountSearchFragment extends BaseFragment {

	private ImageView clearButton;
	private TextView cancelButton;
	private EditText searchEdit;
	private View searchContentFrame;
	private View cancelLayout, searchFrame;


	private FragmentListAdapter pagerAdapter;
	private SearchPageFragment searchResultFragment;

	/**
	 * Holds one page; clearResults and hideSearch cast each entry to SearchPageFragment.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();

	private CusViewPager viewPager;
	private String keyword = "";
	/**
	 * Reads keyword when it runs, not when posted, so it searches the latest text.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			doSearch(keyword);
		}
	};
	/**
	 * Debounce delay in milliseconds.
	 */
	private static long searchDelay = 300;

	private void initSearchViews() {
		searchFrame = findViewGeneric(R.id.search_frame);
		searchFrame.setVisibility(View.INVISIBLE);
		cancelButton = findViewGeneric(R.id.tv_cancel);
		clearButton = findViewGeneric(R.id.btn_del_search);
		searchEdit = findViewGeneric(R.id.editText_Search);
		searchEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 200);
		setSearchHint();

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stored untrimmed here, unlike the Enter path, which trims.
				keyword = searchEdit.getText().toString();
				if (StringUtil.isEmpty(searchEdit.getText().toString())) {
					// Emptying the box hides results and cancels any pending search.
					hideSearch();
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					scheduleSearch();
				}


			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text also fires onTextChanged, which calls hideSearch as well.
				searchEdit.setText("");
				hideSearch();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the keyboard; the text and results stay.
				KeyboardUtil.hideKeyboard(activity, searchEdit);
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Fires for both key down and key up, but each scheduleSearch cancels the earlier
				// post, so one search runs.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					keyword = searchEdit.getText().toString().trim();
					if (!TextUtils.isEmpty(keyword)) {
						scheduleSearch();
					}
					KeyboardUtil.hideKeyboard(activity, searchEdit);
				}
				// Returning false lets the EditText handle the key as usual.
				return false;
			}
		});
	}

	private void scheduleSearch() {
		// Removing before posting restarts the 300 ms wait on each call, so typing "abc" quickly
		// sends one search for "abc".
		BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
		BaseApplication.getInstance().getHandler().postDelayed(searchRunnable, searchDelay);
	}

	private void doSearch(final String query) {
		// the keyword changed while the search was pending
		if (!keyword.equals(query))
			return;

		// Clears the old results and cancels any pending post before the frame is shown.
		clearResults();
		searchFrame.setVisibility(View.VISIBLE);

		AldeRioApi.searchOfficialAccounts(query, -2, null, new RoomApi.JsonCallback() {
			@Override
			public void onFailure(Object tag, String msg) {

			}

			@Override
			public void onSuccess(Object tag, JSONObject response) {
				// A response for a stale query is dropped so it cannot overwrite results for newer
				// text.
				if (!keyword.equals(query))
					return;

				ArrayList<WeChatOfficialAccount> posts = new ArrayList<>();
				JSONArray articles = response.optJSONArray("list");
				// A missing list yields an empty result, which is still submitted.
				for (int i = 0; articles != null && i < articles.length(); i++) {
					JSONObject o = articles.optJSONObject(i);
					posts.add(new WeChatOfficialAccount(o));
				}
				// Results always go to page index 0, the only page.
				searchResultFragment.submitPageResultIndexed(query, posts, 0);
			}
		});

	}

	private void setSearchHint() {
		searchEdit.setHint("搜索订阅号、已收录的媒体");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frg_search_wxgzh;
	}

	@Override
	public void onViewReady() {
		eventBus.register(this);
	}

	@Override
	protected void initViews(View v) {
		searchContentFrame = findViewGeneric(R.id.search_content_frame);
		searchContentFrame.setPadding(0, 0, ScreenUtil.dp2px(activity, 13f), 0);
		cancelLayout = findViewGeneric(R.id.layout_cancel);
		cancelLayout.setVisibility(View.GONE);

		Bundle page1Bundle = new Bundle();
		// The single result page, told its index through BUNDLE_KEY_PAGE_INDEX.
		searchResultFragment = new SearchAldeRioPageFragment();
		page1Bundle.putInt("BUNDLE_KEY_PAGE_INDEX", 0);

		searchResultFragment.setArguments(page1Bundle);
		fragments.add(searchResultFragment);

		viewPager = findViewGeneric(R.id.view_pager);
		viewPager.setOffscreenPageLimit(8);
		pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

		// Search views are wired after the pager and its page exist, since the search callbacks
		// use searchResultFragment.
		initSearchViews();
	}

	@Override
	public void onCleanup() {
		eventBus.unregister(this);
	}

	@Override
	protected void initArguments(Bundle bundle) {
	}


	@Override
	public void onEventMainThread(Intent intent) {
		super.onEventMainThread(intent);
		if (intent == null) return;
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {

		}
	}

	/**
	 * Cancels the pending search and hides the result frame immediately; doSearch calls it before
	 * each request.
	 */
	public void clearResults() {
		BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
		searchFrame.setVisibility(View.INVISIBLE);
		for (int i = 0; i < fragments.size(); i++) {
			((SearchPageFragment) fragments.get(i)).resetPage();
		}
	}

	public void hideSearch() {
		BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
		// Hiding is delayed 100 ms, while the page resets below run at once.
		searchFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchFrame.setVisibility(View.INVISIBLE);
			}
		}, 100);
		for (int i = 0; i < fragments.size(); i++) {
			((SearchPageFragment) fragments.get(i)).resetPage();
		}
	}

}
