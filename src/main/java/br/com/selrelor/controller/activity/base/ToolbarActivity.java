/*
 * Adds a toolbar, an optional collapsing app bar, a tab strip and a floating action menu on top of
 * the drawer base. setContentView stores the subclass layout and passes a plain or collapsing
 * toolbar shell up to the drawer base, chosen by the collapsing flag, so setCollapsingToolbar must
 * be called before setContentView. onInitView first lets the drawer base inflate that shell. It
 * then looks up the toolbar views in the shell, installs the support action bar and inflates the
 * stored subclass layout into the shell's content container. The remaining methods forward title,
 * tab, overflow and visibility changes to those views, so they only work after onInitView.
 */
package br.com.selrelor.controller.activity.base;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.widget.FabMenu;
import br.com.selrelor.widget.Tab;
import br.com.selrelor.widget.ViewPager;

import java.util.List;

public abstract class ToolbarActivity extends NavigationActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ActionBar actionBar;
    private int layoutResId;
    /**
     * Updated from the app bar offset: true only while the app bar is fully expanded, at offset 0.
     */
    private boolean isCollapsingToolbarExpanded;
    private boolean toolbarVisible;
    private boolean tabLayoutVisible;
    private boolean isCollapsingToolbar;

    protected FabMenu fabMenu;

    private Tab currentTab;

    /**
     * Defaults are a shown toolbar, a shown tab strip and the plain toolbar layout.
     */
    public ToolbarActivity() {
        this.toolbarVisible = true;
        this.tabLayoutVisible = true;
        this.isCollapsingToolbar = false;
    }

    @Override
    public void setContentView(int layoutResID) {
        this.layoutResId = layoutResID;

        if (isCollapsingToolbar()) {
            super.setContentView(R.layout.activity_collapsing_toolbar);
        }

        else {
            super.setContentView(R.layout.activity_toolbar);
        }
    }

    @Override
    protected void onInitView() {
        // The drawer base must inflate the toolbar shell first, otherwise the findViewById lookups
        // in buildToolbar would return null.
        super.onInitView();

        buildToolbar();
    }

    protected void setHomeAsUpIndicator(int resId) {
        actionBar.setHomeAsUpIndicator(resId);
    }

    protected void setHomeAsUpIndicator(Drawable drawable) {
        actionBar.setHomeAsUpIndicator(drawable);
    }

    private void setActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The home-as-up button shows a white menu icon, and the drawer base's
            // onOptionsItemSelected opens the drawer when it is tapped.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            Drawable drawable = getDrawable(R.drawable.ic_menu_24dp);

            // Tinting is skipped when the drawable cannot be loaded.
            if (drawable != null) {
                drawable.setTint(Color.WHITE);
            }

            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    private void buildToolbar() {
        int contentId;

        // Collapsing mode takes its views from the collapsing shell and puts content in the nested
        // scroll view. Plain mode uses the base ids and inflates content straight into the
        // coordinator root.
        if (isCollapsingToolbar()) {
            final AppBarLayout appBarLayout = findViewById(R.id.collapsing_app_bar);
            toolbar = findViewById(R.id.collapsing_toolbar);
            tabLayout = findViewById(R.id.collapsing_tab_layout);
            collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
            contentId = R.id.collapsing_nested_view;
            fabMenu = findViewById(R.id.collapsing_fab_menu);

            collapsingToolbar.setExpandedTitleTextAppearance(R.style.TextAppearance_AppTheme_Toolbar);

            Typeface rubrik = ResourcesCompat.getFont(this, R.font.rubrik);

            collapsingToolbar.setExpandedTitleTypeface(rubrik);
            collapsingToolbar.setCollapsedTitleTypeface(rubrik);

            // Clicks reach onCollapsingToolbarExpandedClick only while the bar is fully expanded;
            // the offset listener also turns clickability off as soon as the bar leaves that
            // state.
            collapsingToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCollapsingToolbarExpanded) {
                        return;
                    }

                    onCollapsingToolbarExpandedClick();
                }
            });

            setActionBar();

            final View viewScrim = findViewById(R.id.collapsing_toolbar_scrim);

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    int totalScrollRange = appBarLayout.getTotalScrollRange();
                    // Fraction collapsed (0 when expanded, 1 when fully collapsed)
                    float collapsed = -1.0f / totalScrollRange * verticalOffset;
                    // The scrim goes from mostly opaque to fully opaque. Offset 0 gives 0.87 × 255
                    // = 221.85, cast to 221. With a range of 200 and an offset of −100 the
                    // fraction is 0.5 and the alpha is 238. Fully collapsed gives 255.
                    float alphaScrim = (0.13f * collapsed + 0.87f) * 255.0f;

                    // mutate keeps the alpha change from being shared with other views that use
                    // the same background drawable.
                    viewScrim.getBackground().mutate().setAlpha((int) alphaScrim);
                    isCollapsingToolbarExpanded = verticalOffset == 0;
                    collapsingToolbar.setClickable(isCollapsingToolbarExpanded);
                    collapsingToolbar.setFocusable(isCollapsingToolbarExpanded);
                }
            });
        }

        else {
            final CoordinatorLayout root = findViewById(R.id.base_root);
            toolbar = findViewById(R.id.base_toolbar);
            tabLayout =  findViewById(R.id.base_tab_layout);
            contentId = R.id.base_root;

            setActionBar();

            // In plain mode the subclass layout is attached directly to the coordinator root.
            getLayoutInflater().inflate(layoutResId, root, true);
        }

        if (isCollapsingToolbar()) {
            // contentId was set to the nested scroll view in the collapsing branch above.
            final NestedScrollView scrollView = findViewById(contentId);

            getLayoutInflater().inflate(layoutResId, scrollView, true);
        }
    }

    protected void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    protected void setToolbarVisible(boolean toolbarVisible) {
        this.toolbarVisible = toolbarVisible;
        setToolbarVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
    }

    protected boolean isToolbarVisible() {
        return toolbarVisible;
    }

    protected void onCollapsingToolbarExpandedClick() {
        // Called when the expanded collapsing toolbar is clicked; subclasses may override
    }

    protected void setOverflowIcon(Drawable drawable) {
        toolbar.setOverflowIcon(drawable);
    }

    protected void setOverflowIcon(@DrawableRes int id, @ColorRes int color) {
        Drawable drawable = ContextCompat.getDrawable(this, id);

        if (drawable != null) {
            drawable.setTint(ContextCompat.getColor(this, color));
        }

        setOverflowIcon(drawable);
    }

    @Override
    public void setTitle(int resId) {
        // collapsingToolbar is assigned only in buildToolbar, so in collapsing mode titles can be
        // set only after onInitView. Plain mode falls back to the activity title.
        if (isCollapsingToolbar()) {
            collapsingToolbar.setTitle(getString(resId));
        }

        else {
            super.setTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (isCollapsingToolbar()) {
            collapsingToolbar.setTitle(title);
        }

        else {
            super.setTitle(title);
        }
    }

    protected void hideOverflowMenu() {
        toolbar.hideOverflowMenu();
    }

    protected void setTabLayoutVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
    }

    protected void setTabLayoutVisible(boolean tabLayoutVisible) {
        this.tabLayoutVisible = tabLayoutVisible;
        setTabLayoutVisibility(tabLayoutVisible ? View.VISIBLE : View.GONE);
    }

    protected boolean isTabLayoutVisible() {
        return tabLayoutVisible;
    }

    protected void setupWithViewPager(ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        tabLayout.setScrollPosition(position, positionOffset, updateSelectedText);
    }

    protected TabLayout.Tab getTabAt(int index) {
        return tabLayout.getTabAt(index);
    }

    protected void setTabs(List<Tab> tabs) {
        if (tabs != null) {
            // Entry i of the list becomes the custom view of tab i in the strip. The strip must
            // therefore already hold at least as many tabs, as it does after setupWithViewPager
            // with an adapter set.
            for (int i = 0; i < tabs.size(); i++) {
                final Tab tab = tabs.get(i);

                if (isCollapsingToolbar()) {
                    // Collapsing mode uses its own tab text style.
                    tab.setTextAppearance(R.style.TextAppearance_AppTheme_Toolbar_Tab);
                }

                getTabAt(i).setCustomView(tab);
            }
        }
    }

    protected void setCurrentTab(int position) {
        // Dims the previously current tab to 0.3 and remembers the new one; the new tab's alpha is
        // left to the page scroll handler.
        if (currentTab != null) {
            currentTab.setAlpha(0.3f);
        }

        currentTab = (Tab) getTabAt(position).getCustomView();
    }

    protected boolean isCollapsingToolbar() {
        return isCollapsingToolbar;
    }

    /**
     * Only changes the layout if called before setContentView, because that is where the shell is
     * chosen.
     */
    protected void setCollapsingToolbar(boolean collapsingToolbar) {
        isCollapsingToolbar = collapsingToolbar;
    }

    protected void setFabMenuVisible(boolean visible) {
        // fabMenu is looked up only in the collapsing branch of buildToolbar, so this applies to
        // collapsing mode.
        fabMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
