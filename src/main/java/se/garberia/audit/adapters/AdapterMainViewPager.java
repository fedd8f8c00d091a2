/*
 * Provides a pager with three fixed pages: home, deviation and menu, created once in the
 * constructor with the indexes 0, 1 and 2. getItem and getCount read that list, so a page's
 * position equals its list index. The pager calls setPrimaryItem whenever the shown page settles,
 * and that keeps currentFragment up to date for getCurrentFragment.
 */
package se.garberia.audit.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import se.garberia.audit.fragments.FragmentBase;
import se.garberia.audit.fragments.FragmentDeviation;
import se.garberia.audit.fragments.FragmentHome;
import se.garberia.audit.fragments.FragmentMenu;

public class AdapterMainViewPager extends FragmentPagerAdapter {
    private FragmentBase currentFragment;

    /**
     * Filled once in the constructor. Its order fixes which page sits at which position.
     */
    private ArrayList<FragmentBase> fragments = new ArrayList<>();

    public AdapterMainViewPager(FragmentManager fragmentManager) {
        super(fragmentManager);
        fragments.clear();
        fragments.add(FragmentHome.newInstance(0));
        fragments.add(FragmentDeviation.newInstance(1));
        fragments.add(FragmentMenu.newInstance(2));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    /**
     * The object passed in is the page returned from getItem, so the cast to FragmentBase holds
     * for these three pages. The field changes only when the primary page is a different object.
     */
    @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            currentFragment = ((FragmentBase) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Get the current fragment
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
