/*
 * Supplies a view pager with three fixed pages, built once in the constructor in the order home,
 * deviation, menu, and tracks which page the pager reports as the primary one. The pager asks
 * getItem and getCount for its pages and calls setPrimaryItem as the user settles on a page, which
 * keeps currentFragment current for getCurrentFragment.
 */
package se.belsanor.garberia.audit.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import se.belsanor.garberia.audit.fragments.FragmentBase;
import se.belsanor.garberia.audit.fragments.FragmentDeviation;
import se.belsanor.garberia.audit.fragments.FragmentHome;
import se.belsanor.garberia.audit.fragments.FragmentMenu;


public class AdapterMainViewPager extends FragmentPagerAdapter
{
    /**
     * Pages in display order. getItem indexes straight into this list, so only positions 0 to 2
     * return a page.
     */
    private ArrayList<FragmentBase> fragments = new ArrayList<FragmentBase>();
    private FragmentBase currentFragment;

    public AdapterMainViewPager(FragmentManager fragmentManager)
    {
        super(fragmentManager);

        this.fragments.clear();
        this.fragments.add(FragmentHome.newInstance(0));
        this.fragments.add(FragmentDeviation.newInstance(1));
        this.fragments.add(FragmentMenu.newInstance(2));
    }

    @Override
    public Fragment getItem(int position)
    {
        return this.fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return this.fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // A new object is cast and stored only when it differs from the current one. The cast
        // holds because every page in the list is a FragmentBase.
        if (getCurrentFragment() != object)
        {
            currentFragment = ((FragmentBase) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Returns null until the pager first calls setPrimaryItem.
     */
    public Fragment getCurrentFragment()
    {
        return currentFragment;
    }
}
