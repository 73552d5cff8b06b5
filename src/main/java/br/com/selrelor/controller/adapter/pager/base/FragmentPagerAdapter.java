/*
 * Extends the support-library FragmentPagerAdapter to remember which fragment is instantiated at
 * each position, so callers can reach live fragments through getFragment. Entries are added when
 * the pager instantiates a page and removed when it destroys one.
 */
package br.com.selrelor.controller.adapter.pager.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import br.com.selrelor.widget.Tab;

import java.util.List;

public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
{
    /**
     * Maps page position to the fragment currently attached for it.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentPagerAdapter(FragmentManager mgr)
    {
        super(mgr);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The superclass either reuses a fragment already held by the FragmentManager or creates
        // one through getItem, and both cases are recorded here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.fragments.put(position, fragment);
        
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object fragment)
    {
        // Removed before the superclass detaches it, so getFragment returns null for destroyed
        // pages.
        this.fragments.remove(position);
        super.destroyItem(container, position, fragment);
    }

    public Fragment getFragment(int position)
    {
        return this.fragments.get(position);
    }
    
    /**
     * Returns null in this base class.
     */
    public List<Tab> getTabs()
    {
        return null;
    }
}
