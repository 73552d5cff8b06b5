/*
 * Binds a pager whose swiping can be turned off to the toolbar's tab strip, and fades the tabs as
 * pages scroll. setup must be called with the pager's view id before any other pager method, since
 * it finds the pager, registers this activity as its page listener and links the tabs. Setting an
 * adapter also installs its custom tab views. Page events then drive tab alpha and the current
 * tab.
 */
package br.com.selrelor.controller.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import br.com.selrelor.controller.adapter.pager.base.FragmentPagerAdapter;
import br.com.selrelor.controller.adapter.pager.base.ViewPagerAdapter;
import br.com.selrelor.controller.presenter.base.Base;
import br.com.selrelor.widget.Tab;

public abstract class ViewPagerActivity extends ToolbarActivity
        implements Base, ViewPager.OnPageChangeListener {

    private br.com.selrelor.widget.ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
    }

    @Override
    public void onSwitchPage(int position) {
        // Page switch requests coming through the Base interface go through switchPage.
        switchPage(position);
    }

    protected void setup(int viewPagerId) {
        viewPager = findViewById(viewPagerId);
        viewPager.addOnPageChangeListener(this);

        setupWithViewPager(viewPager);
    }

    protected void switchPage(int position) {
        if (isTabLayoutVisible()) {
            // Places the tab indicator on the target tab and updates the selected text before the
            // pager moves.
            setScrollPosition(position, 0, true);
        }

        viewPager.setCurrentItem(position);
    }

    protected void setSwipeable(boolean swipeable) {
        viewPager.setSwipeable(swipeable);
    }

    protected void setAdapter(FragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter);

        // Tabs are installed after the adapter so the strip already has one tab per page.
        setTabs(adapter.getTabs());
    }

    protected void setAdapter(ViewPagerAdapter adapter) {
        viewPager.setAdapter(adapter);

        setTabs(adapter.getTabs());
    }

    protected void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    protected void setMargin(int marginDp, int resId) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int margin = (int) (marginDp / metrics.density + 0.5);

        viewPager.setPageMargin(margin);
        viewPager.setPageMarginDrawable(resId);
    }

    protected Fragment getFragment(int position) {
        // Valid only when a FragmentPagerAdapter was set. getView below expects a ViewPagerAdapter
        // and returns null when no adapter is set.
        return ((FragmentPagerAdapter) viewPager.getAdapter()).getFragment(position);
    }

    protected View getView(int position) {
        if (viewPager.getAdapter() != null) {
            return ((ViewPagerAdapter) viewPager.getAdapter()).getView(position);
        }

        return null;
    }

    protected int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int positionCurrent, float positionOffset, int positionOffsetPixels) {
        if (isTabLayoutVisible()) {
            // Cross-fades the current and next tab between 0.3 and 1.0. At offset 0.25 the current
            // tab gets 0.75 × 0.7 + 0.3 = 0.825 and the next tab gets 0.475.
            if (positionCurrent < viewPager.getAdapter().getCount() - 1) {
                float alphaCurrent = ((1.0f - positionOffset) * 0.7f) + 0.3f;
                float alphaNext = (positionOffset * 0.7f) + 0.3f;

                Tab tabCurrent = (Tab) getTabAt(positionCurrent).getCustomView();
                Tab tabNext = (Tab) getTabAt(positionCurrent + 1).getCustomView();

                if (tabCurrent != null) {
                    tabCurrent.setAlpha(alphaCurrent);
                }

                if (tabNext != null) {
                    tabNext.setAlpha(alphaNext);
                }
            } else {
                // On the last page the previous tab is used instead. With a single page there is
                // no previous tab, so it is skipped.
                Tab tabCurrent = (Tab) getTabAt(positionCurrent).getCustomView();
                Tab tabPast = positionCurrent > 0
                        ? (Tab) getTabAt(positionCurrent - 1).getCustomView() : null;

                if (tabCurrent != null) {
                    tabCurrent.setAlpha(1.0f);
                }

                if (tabPast != null) {
                    tabPast.setAlpha(0.3f);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // On tablets the pager first drops focus from the focused view.
        if (isTablet()) {
            viewPager.unfocusFocusedView();
        }

        if (isTabLayoutVisible()) {
            // setCurrentTab dims the previously current tab and records the newly selected one.
            setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    public void editTextFieldClicked(View view, EditText editText) {
        // Hands the tapped view and its field to the pager, which manages focus among its
        // children.
        viewPager.requestManualChildFocus(view, editText);
    }

}
