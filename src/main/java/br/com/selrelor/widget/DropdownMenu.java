/*
 * A dropdown widget made of a tappable header with hint text and a RecyclerView list. The list
 * sits either inside an ExpandableLayout below the header (list mode) or in a PopupWindow anchored
 * to the header (popup mode). The constructors read style attributes in init and inflate the
 * layout. onFinishInflate then finds the header views, builds the list and popup, and calls
 * setupMode to place the list in the host for the current mode. Callers supply items through
 * setAdapter, and the header click opens or closes whichever host is active.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.DimensUtils;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class DropdownMenu extends LinearLayout {

    private CoordinatorLayout layoutHeader;
    private ExpandableLayout expandableLayout;
    private TextView textViewHeader;
    private RecyclerView recyclerViewList;
    private PopupWindow popup;
    private String hint;
    /**
     * Only LIST_MODE selects the expandable list; every other value, not just POPUP_MODE, takes
     * the popup branches in setupMode, the click listener and collapse.
     */
    private int dropdownMode;
    private int listBackground;
    private Drawable popupBackground;

    public static final int POPUP_MODE = 0;
    public static final int LIST_MODE = 2;

    public DropdownMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs, defStyleAttr);
    }

    public DropdownMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.dropdownMenuStyle);
    }

    public DropdownMenu(Context context) {
        this(context, null);
        // The child lookups, list and popup are built in onFinishInflate, which the framework
        // calls after XML inflation; a view built in code never gets that call, so this
        // constructor makes it.
        onFinishInflate();
    }

    /**
     * Fills the fields that onFinishInflate reads, so it must run first. Defaults are list mode, a
     * white list background, and the bg_dropdown_popup drawable when no popup background is
     * styled; everything is read before recycle.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropdownMenu,
                defStyleAttr, 0);

        dropdownMode = typedArray.getInteger(R.styleable.DropdownMenu_dropdown_mode, LIST_MODE);

        listBackground = typedArray.getResourceId(R.styleable.DropdownMenu_dropdown_listBackground,
                android.R.color.white);

        popupBackground = typedArray.getDrawable(R.styleable.DropdownMenu_dropdown_popupBackground);

        hint = typedArray.getString(R.styleable.DropdownMenu_android_hint);

        if (popupBackground == null) {
            popupBackground = getResources().getDrawable(R.drawable.bg_dropdown_popup);
        }

        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.widget_dropdown_menu, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        layoutHeader = (CoordinatorLayout) findViewById(R.id.dropdown_menu_layout_header);
        textViewHeader = (TextView) findViewById(R.id.dropdown_menu_text_view_header);
        expandableLayout = (ExpandableLayout) findViewById(R.id.dropdown_menu_expandable_layout);
        // Built in code rather than inflated, because setupMode moves this one instance between
        // the expandable layout and the popup.
        recyclerViewList = new RecyclerView(getContext());

        recyclerViewList.setHasFixedSize(false);
        recyclerViewList.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewList.setItemAnimator(null);
        recyclerViewList.setBackgroundResource(listBackground);

        // Starts collapsed and ignores drags, so in list mode its size changes only through the
        // header click and collapse calls.
        expandableLayout.setDefaultExpanded(false);
        expandableLayout.setDraggable(false);

        textViewHeader.setHint(hint);

        popup = new PopupWindow(getContext());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setElevation(DimensUtils.toPx(getContext(), R.dimen.elevation_xxxlarge));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(popupBackground);

        setupMode();

        layoutHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isListType()) {
                    expandableLayout.toggle();
                } else {
                    if (!popup.isShowing()) {
                        // The popup width comes from the list's own measurement taken in
                        // setAdapter; the -10 x offset shifts the popup 10 px left of the header's
                        // edge.
                        popup.setWidth(recyclerViewList.getMeasuredWidth());
                        popup.showAsDropDown(layoutHeader, -10, 0);
                    }
                }
            }
        });
    }

    /**
     * In list mode it gives the list LinearLayout params, whose margins ExpandableLayout reads
     * when summing child sizes. The list is added only when it is not already a child, since a
     * view can have one parent, and the layout is then remeasured so its expanded size includes
     * the list. In popup mode the list is removed from the layout before the popup takes it.
     */
    private void setupMode() {
        if (isListType()) {
            popup.setContentView(null);
            recyclerViewList.setLayoutParams(new LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            if (expandableLayout.indexOfChild(recyclerViewList) < 0) {
                expandableLayout.addView(recyclerViewList);
                expandableLayout.remeasure();
            }
        } else {
            expandableLayout.removeView(recyclerViewList);
            popup.setContentView(recyclerViewList);
        }
    }

    public int getDropdownMode() {
        return dropdownMode;
    }

    public void setDropdownMode(int dropdownMode) {
        this.dropdownMode = dropdownMode;
        setupMode();
    }

    public void setTextHeader(String text) {
        textViewHeader.setText(text);
    }

    public String getTextHeader() {
        return textViewHeader.getText().toString();
    }

    public void setAdapter(ListAdapter adapter) {
        recyclerViewList.setAdapter(adapter);
        // Measures with no size limit so a measured width is ready when the click listener sizes
        // the popup.
        recyclerViewList.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    public void setListBackground(@DrawableRes int listBackground) {
        this.listBackground = listBackground;
        this.recyclerViewList.setBackgroundResource(listBackground);
    }

    public Drawable getListBackground() {
        return recyclerViewList.getBackground();
    }

    public void setPopupBackground(Drawable popupBackground) {
        this.popupBackground = popupBackground;
        this.popup.setBackgroundDrawable(popupBackground);
    }

    public Drawable getPopupBackground() {
        return this.popupBackground;
    }

    public void collapse() {
        collapse(true);
    }

    /**
     * In list mode this animates closed and optionally remeasures; in popup mode it dismisses a
     * showing popup and ignores remeasure.
     */
    public void collapse(boolean remeasure) {
        if (isListType()) {
            expandableLayout.collapse();

            if (remeasure) {
                expandableLayout.remeasure();
            }
        } else {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    /**
     * Reports the expandable layout's state in both modes, so in popup mode it does not reflect
     * whether the popup is showing.
     */
    public boolean isExpanded() {
        return expandableLayout.isExpanded();
    }

    private boolean isListType() {
        return dropdownMode == LIST_MODE;
    }
}
