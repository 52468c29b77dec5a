/*
 * Pages a fixed list of fragments, with optional titles, through a FragmentPagerAdapter.
 * destroyItem is empty, so pages stay attached once created.
 */
package app.adapter2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;
	private String[] titles;

	public FragmentListAdapter(FragmentManager fm,
                               ArrayList<Fragment> list,
                               String... titles) {
		super(fm);
		fragments = list;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Having fewer titles than fragments is allowed; the extra pages get a null title.
		return position < titles.length ? titles[position] : null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are kept alive; nothing is destroyed here.
	}

	@Override
	public Fragment getItem(int position) {
		// Out-of-range positions fall back to the first fragment, which still throws on an empty
		// list.
		if(position < fragments.size()){
			return fragments.get(position);
		}else{
			return fragments.get(0);
		}

	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
