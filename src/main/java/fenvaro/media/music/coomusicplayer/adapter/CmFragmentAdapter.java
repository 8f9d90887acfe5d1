package fenvaro.media.music.coomusicplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import fenvaro.media.music.coomusicplayer.view.CmViewPager;

import java.util.List;

/**
 * 卡片Adapter
 */
public class CmFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> _fragments;
    private CmViewPager _mViewPager;

    public CmFragmentAdapter(FragmentManager fm, List<Fragment> fragments, CmViewPager cmViewPager) {
        super(fm);
        _fragments = fragments;
        _mViewPager = cmViewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Registers each fragment with the pager by position before the superclass creates or
        // restores it.
        _mViewPager.setObjectForPosition(_fragments.get(position), position);
        return super.instantiateItem(container, position);
    }

    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments no longer in the list return POSITION_NONE, so notifyDataSetChanged removes
        // their pages; every remaining fragment reports its current index, which moves it to a
        // new page when fragments before it were removed.
        int position = _fragments.indexOf(object);
        if (position == -1) {
            return POSITION_NONE;
        } else {
            return position;
        }
    }

    @Override
    public int getCount() {
        return _fragments == null ? 0 : _fragments.size();
    }
}
