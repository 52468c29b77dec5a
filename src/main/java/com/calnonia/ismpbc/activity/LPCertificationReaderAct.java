/*
 * Shows the signed-in account's certification details as a read-only page. bindViews sets up the
 * top bar and then fills every field from the contact held in the application's account info, so
 * no network call is made. The auth flag decides whether the apply row is shown. The identity
 * value indexes two parallel resource arrays, one for the label and one for the icon. The
 * comma-separated auth file path becomes a three-column image grid.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostGridDragToDeleteAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LPCertificationReaderAct extends BaseActivity {
    private Topbar topbar;
    private RecyclerView recyclerView;
    private PostGridDragToDeleteAdapter adapter;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_certification_reader;
    }

    @Override
    protected void bindViews(View view) {
        initTopbar(view);
        initCertificationInfo(view);
    }

    private void initTopbar(View view) {
        topbar = (Topbar) view.findViewById(R.id.topbar);
        topbar.setTitle("星桥认证");
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onCenterClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                // Only the left button does anything: it closes the page. The center and right
                // callbacks are empty.
                finish();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
    }

    /**
     * hideLoading at the start and stopLoading at the end bracket the work, which runs
     * synchronously on the calling thread.
     */
    private void initCertificationInfo(View view) {
        hideLoading();
        CloudContact contact = GroupApplication.getInstance2().getAccountInfo().getContact();
        LinearLayout ll_apply = (LinearLayout) findViewById(R.id.ll_apply);
        // Only flags 1 and 2 are handled. Any other value leaves the apply row at the visibility
        // set in the layout.
        if (contact.getAuthFlag() == 1) {
            ll_apply.setVisibility(View.GONE);
        } else if (contact.getAuthFlag() == 2) {
            ll_apply.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_authOption)).setText(getResources().getStringArray(R.array.auth_Option)[contact.getIdentity()]);
        ((ImageView) findViewById(R.id.iv_authOption)).setImageResource(getResources().obtainTypedArray(R.array.auth_Option_resid).getResourceId(contact.getIdentity(), -1));
        ((TextView) findViewById(R.id.tv_industry)).setText(contact.getBusinessCard().getAuthIndustry());
        ((TextView) findViewById(R.id.tv_skilledField)).setText(contact.getBusinessCard().getAuthField());
        // The path holds URLs joined by commas, so "a.jpg,b.jpg" yields two items. Java's split
        // drops trailing empty pieces, so "a.jpg," gives one item, but ",a.jpg" gives an empty
        // first item.
        String imageUrls = contact.getBusinessCard().getAuthFilePath();
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_img);
        List<ImageBean> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(imageUrls)) {
            String urls[] = imageUrls.split(",");
            for (int i = 0; i < urls.length; i++) {
                list.add(new ImageBean(urls[i]));
            }
        }
        // With three columns, five images fill one full row plus two cells of a second row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PostGridDragToDeleteAdapter(self, list, null, true);
        // Turning off nested scrolling keeps the grid from taking scroll gestures apart from its
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // The click callback is empty, so tapping an image does nothing on this page.
        adapter.setItemClickListener(new PostGridDragToDeleteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        stopLoading();
    }
}
