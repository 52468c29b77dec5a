/*
 * Serves a fixed list of fragments as tabs, with titles taken by index from a matching array.
 * Because destroyItem is left empty, a fragment page stays in place after it is scrolled away.
 */
package app.adapter2;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    /**
     * This array must have an entry for each fragment index, or getPageTitle throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] titles;

    public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the stored fragment; the list is held by reference, not copied.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        // The tab count follows the fragment list, not the titles array.
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept instead of being destroyed.
    }
}
