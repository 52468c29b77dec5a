package app.adapter2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h_2;
import androidx.fragment.app.k_2;

import java.util.ArrayList;

public class FragmentListAdapter extends k_2 {

	private ArrayList<Fragment> fragments;

	public FragmentListAdapter(h_2 fm,
                               ArrayList<Fragment> list,
                               String... titles) {
		super(fm);
		fragments = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are kept alive; nothing is destroyed here.
	}

	@Override
	public Fragment a(int position) {
		// Positions past the end fall back to the first fragment. The list must therefore hold at
		// least one fragment, or this throws.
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
