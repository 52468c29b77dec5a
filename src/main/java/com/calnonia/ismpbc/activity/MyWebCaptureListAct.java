/*
 * Lists locally saved article snapshots, newest first, and adds ten more on each load-more.
 * loadArticleFiles scans the snapshot directory sorted by file time and picks files whose names
 * carry the current server environment. It hands each new article id to loadArticle, which fetches
 * the Article through the account cache and inserts it into the shared articles list or replaces
 * the entry already there. Every insertion re-sorts the list by snapshot time, refreshes the
 * bottom-line flags and redraws the adapter, which reads that same list. The first page loads only
 * after the storage permission result arrives, and pageIndex, loadedIds and fileOffset carry the
 * paging state between calls.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.ListItem;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SearchMultipleTypeAdapter;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import app.config.ServerUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MyWebCaptureListAct extends BaseActivity {
    private Topbar topbar;
    private RecyclerView recyclerView;
    private SpringView springView;
    private CaptureArticleAdapter adapter;
    /**
     * Backing list handed to the adapter in bindViews; it is changed in place so that
     * notifyDataSetChanged sees each change.
     */
    private ArrayList<ListItem> articles = new ArrayList<>();
    /**
     * Article ids already requested. Files are scanned newest first, so only the newest snapshot
     * of an id is used and older files with the same id are skipped. Its size also ends a page
     * once it reaches (pageIndex + 1) * 10.
     */
    private ArrayList<Long> loadedIds = new ArrayList<>();
    /**
     * Zero-based count of load-more requests; onLoadMore increments it before scanning, so the
     * target size grows by ten each time.
     */
    private int pageIndex = 0;

    private Comparator<ListItem> articleComparator;

    private Comparator<File> fileComparator;

    /**
     * Fetches one article asynchronously and merges it into articles, stamped with the snapshot
     * file's time so sortArticles can order by it. If onNotCached or onError is called instead,
     * nothing is added, yet the id stays in loadedIds and has already counted toward the page's
     * ten.
     */
    private void loadArticle(final long articleId, final long modifiedTime) {
        EntityCacheController.switchAccountCache().fetchModel(Article.class, articleId, new EntityCacheController.AbsCacheCallback<Article>() {
            @Override
            public void onLoaded(Article article, boolean fromCache, JSONObject wholeJSON) {
                article.setSearchNode(true);
                article.setFileLastModifyTime(modifiedTime);
                boolean found = false;
                // A linear search by id decides between replacing an existing entry and appending
                // a new one.
                for (int i = 0; i < articles.size(); i++) {
                    if (articles.get(i).getId() == article.getId()) {
                        found = true;

                        // An existing entry is replaced only when wholeJSON is present; with null
                        // the current entry stays and nothing is redrawn.
                        if (wholeJSON == null) return;

                        articles.set(i, article);
                        // Sorting comes before updateBottomLines because the line flags depend on
                        // each item's final position.
                        sortArticles();
                        updateBottomLines();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                if (!found) {
                    articles.add(article);
                    sortArticles();
                    updateBottomLines();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNotCached() {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_public_topbar_and_recyclerview;
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("我的内容快照");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
    }

    // 页面上将标记了最后一个元素底部不显示Line,这里更新一下标记
    private void updateBottomLines() {
        // For three items the flags come out true, true, false, so only the last row drops its
        // line.
        for (int i = 0; i < articles.size(); i++) {
            articles.get(i).setHasBottomThinLine(i < (articles.size() - 1));
        }
    }

    /**
     * Index into the time-sorted file array where the next scan starts; set to files.length once
     * nothing is left to load.
     */
    private int fileOffset = 0;

    private void loadArticleFiles(int offset) {
        String snapshotDir = StoragePaths.snapshotDir;
        // listFiles returns null when the path is not a readable directory; that case empties the
        // list, which shows the empty view.
        File[] files = new File(snapshotDir).listFiles();
        if (files == null) {
            articles.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // Arrays.asList is backed by files, so sorting the list also reorders the array; toArray
        // then yields the same newest-first order.
        List list = Arrays.asList(files);
        sortFilesByTime(list);
        files = (File[]) list.toArray(new File[0]);
        boolean enough = false;
        boolean end = false;
        for (int i = offset; i < files.length; i++) {
            String fileName = files[i].getName();
            // Names are read as id_env_rest: the id comes before the first underscore and the
            // environment number sits between the first and second. Names without both underscores
            // past position 0 are skipped.
            int start = fileName.indexOf("_");

            if (start > 0) {
                long id = Long.parseLong(fileName.substring(0, start));
                String rest = fileName.substring(start + 1);
                int envEnd = rest.indexOf("_");
                if (envEnd > 0) {
                    int env = Integer.parseInt(rest.substring(0, envEnd));
                    // Only snapshots taken against the current ServerUrls.env and not yet
                    // requested are loaded.
                    if (env == ServerUrls.env && !loadedIds.contains(id)) {
                        // Arriving here after the page filled means at least one more matching
                        // file exists, so end is cleared to keep the footer enabled and the scan
                        // stops.
                        if (enough) {
                            end = false;
                            break;
                        }
                        loadedIds.add(id);
                        loadArticle(id, files[i].lastModified());
                        // Example: on the first page (pageIndex 0), the tenth matching file at i =
                        // 9 sets fileOffset to 10 and marks the page full. The next load-more
                        // (pageIndex 1) resumes at index 10 and stops once 20 ids are loaded.
                        if (loadedIds.size() == (pageIndex + 1) * 10) {//一次10条
                            fileOffset = i + 1;
                            if (fileOffset < files.length) {
                                // 继续加载
                                springView.setEnableFooter(true);
                            } else {
                                // 文件已全部读完
                                springView.setEnableFooter(false);
                            }
                            enough = true;
                            end = true;
                        }
                    }
                }
            }
        }
        // Reached when fewer than a full page matched, or when the page filled but no further
        // matching file followed. In either case nothing is left, so load-more is disabled.
        if (!enough || end) {
            // 文件已全部读完
            fileOffset = files.length;
            springView.setEnableFooter(false);
        }
    }

    /**
     * Orders articles by snapshot file time, newest first; equal times keep their current order
     * because Collections.sort is stable. The cast expects every item to be an Article, which
     * holds for the items that loadArticle adds.
     */
    private void sortArticles() {
        if (articleComparator == null) {
            articleComparator = new Comparator<ListItem>() {
                @Override
                public int compare(ListItem listItem, ListItem other) {
                    Article article = (Article) listItem;
                    Article otherArticle = (Article) other;
                    if (article.getFileLastModifyTime() > otherArticle.getFileLastModifyTime()) {
                        return -1;
                    } else if (article.getFileLastModifyTime() < otherArticle.getFileLastModifyTime()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(articles, articleComparator);
    }

    /**
     * Sorts the given list in place by lastModified, newest first, reusing one lazily created
     * comparator.
     */
    private void sortFilesByTime(List<File> list) {
        if (fileComparator == null) {
            fileComparator = new Comparator<File>() {
                @Override
                public int compare(File file, File other) {
                    if (file.lastModified() > other.lastModified()) {
                        return -1;
                    } else if (file.lastModified() < other.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(list, fileComparator);
    }

    /**
     * results[0] is the answer for the single storage permission requested in bindViews. Granting
     * it loads the first page from offset 0; denying it disables load-more and leaves the empty
     * view.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permission, boolean[] results) {
        super.onPermissionsResult(requestCode, permission, results);

        if (results[0]) {
            loadArticleFiles(0);
        } else {
            springView.setEnableFooter(false);
        }
        return true;
    }

    @Override
    protected void bindViews(View rootView) {
        initTopbar();
        springView = (SpringView) findViewById(R.id.springView);
        springView.setFooter(new SpringFooterView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // pageIndex grows before the scan so that loadArticleFiles aims ten ids higher.
                // The spinner stops right after the scan, while the articles themselves still
                // arrive through the asynchronous callbacks.
                pageIndex++;
                loadArticleFiles(fileOffset);
                springView.onFinishFreshAndLoad();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(manager);
        adapter = new CaptureArticleAdapter(self, articles);
        recyclerView.setAdapter(adapter);
        View emptyView = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_view, null);
        adapter.setEmptyView(emptyView);
        // The first load is started by onPermissionsResult, not by bindViews itself.
        requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reuses the search list's item types and binding, then restyles each article row as a card.
     */
    private class CaptureArticleAdapter extends SearchMultipleTypeAdapter {
        public CaptureArticleAdapter(Context context, List<ListItem> data) {
            super(context, data);
        }

        @Override
        protected void registerItemTypes() {
            super.registerItemTypes();
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItem item) {
            super.convert(helper, item);
            View articleRoot = helper.getView(R.id.article_root);
            articleRoot.setBackgroundResource(R.drawable.card_bg_r_10dp_shadow_width_8dp);
            // The margin params are edited in place, so requestLayout is needed for the 5 dp side
            // margins to take effect.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) articleRoot.getLayoutParams();
            lp.leftMargin = ScreenUtil.dp2px(self, 5f);
            lp.rightMargin = ScreenUtil.dp2px(self, 5f);
            articleRoot.requestLayout();

            helper.getView(R.id.divider_line_thin).setVisibility(View.GONE);

            // The listener is set on every bind, so a recycled frame always opens the item it now
            // shows, in the mine mode.
            RelativeLayout articleFrame = helper.getView(R.id.rl_for_article);
            articleFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetUtil.openArticleWithMode(self, (Article) item, "mine");
                }
            });
        }
    }
}
