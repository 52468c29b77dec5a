package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calnonia.core.model.AbsModel;

import app.fragment2.CollectListFragment;

/**
 * Tabs of the collection screen, one list per record type; type 0 lists every type. All tabs
 * share the account, the open/forward mode and the forward target.
 */
public class CollectPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"全部", "图片", "视频", "语音", "链接", "文件"};
    private static final int[] TYPES = {0, 2, 4, 3, 8, 9};

    private final long showAccountId;
    private final int fromType;
    private final AbsModel targetContact;

    public CollectPagerAdapter(FragmentManager fm, long showAccountId, int fromType, AbsModel targetContact) {
        super(fm);
        this.showAccountId = showAccountId;
        this.fromType = fromType;
        this.targetContact = targetContact;
    }

    @Override
    public Fragment getItem(int position) {
        return CollectListFragment.newInstance(showAccountId, TYPES[position], fromType, targetContact);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
