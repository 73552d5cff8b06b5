/*
 * A LinearLayout that inflates a fixed layout holding an ExpandableLayout with header, content and
 * footer sections, a RecyclerView list and two handle views. Items passed to addView are placed in
 * a section according to their container value, and dropdowns are registered so they can follow
 * the panel's size. The ExpandableLayout's expand and collapse callbacks swap which handle is
 * visible, resize the registered dropdowns at each step and are forwarded to an optional
 * ExpandableMenuListener. Every background setter clears this view's own background and passes the
 * value on to the expandable layout. The child view fields are bound in onFinishInflate, so other
 * methods rely on it having run first.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import br.com.selrelor.R;
import br.com.selrelor.util.ExtendTouchableAreaRunnable;
import br.com.selrelor.util.ViewUtils;
import br.com.selrelor.widget.list.adapter.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExpandableMenu extends LinearLayout implements ExpandableLayout.OnExpandCollapseListener, View.OnClickListener
{
    private LinearLayout root;
    private ExpandableLayout expandableLayout;
    private LinearLayout layoutHeader;
    private LinearLayout layoutContent;
    private LinearLayout layoutFooter;
    private android.support.v7.widget.RecyclerView recyclerView;
    private View viewInnerHandle;
    private View viewOuterHandle;

    /**
     * Drawable read from the attributes in init and applied to the expandable layout in
     * onFinishInflate, because the expandable layout does not exist yet when the View constructor
     * applies android:background.
     */
    private Drawable background;

    private int handleColor;

    /**
     * Value passed to ExpandableLayout.setLayoutDirection. setDirection sets it to 0
     * (left-to-right) or 1 (right-to-left); until then it holds the value set in init.
     */
    private int direction;

    /**
     * Dropdowns registered through setupChild; animateDropdownMenus resizes each one on every
     * expand or collapse step.
     */
    List<DropdownMenu> dropdownMenus = new ArrayList<>();

    private ExpandableMenuListener listener;

    /**
     * Loaded once in onFinishInflate. setAdapter swaps its animation before each layout animation
     * is scheduled.
     */
    private LayoutAnimationController animationController;

    public ExpandableMenu(Context context)
    {
        // The delegated constructors already run init, which ends with onFinishInflate; the
        // binding code here is run again on top of that.
        this(context, null);
        onFinishInflate();
    }

    public ExpandableMenu(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, R.attr.expandableMenuStyle);
    }

    public ExpandableMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Read XML attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableMenu, defStyleAttr, 0);

        try {
            this.handleColor = typedArray.getColor(R.styleable.ExpandableMenu_handleColor,
                    getResources().getColor(R.color.primary_dark));

            int defaultBackgroundId = R.color.primary;
            // Resource id of the background, falling back to R.color.primary when the attribute is
            // missing.
            int backgroundId = typedArray.getResourceId(R.styleable.ExpandableMenu_android_background, defaultBackgroundId);

            TypedValue typedValue = new TypedValue();
            typedArray.getValue(R.styleable.ExpandableMenu_android_background, typedValue);

            // With no attribute, or when the value's type is a reference, the drawable is loaded
            // by resource id. Any other value is taken as a packed color from typedValue.data and
            // wrapped in a ColorDrawable.
            if (!typedArray.hasValue(R.styleable.ExpandableMenu_android_background) || typedValue.type == TypedValue.TYPE_REFERENCE)
                background = ContextCompat.getDrawable(context, backgroundId);
            else
                background = new ColorDrawable(typedValue.data);

        } finally {
            // Recycling in finally returns the TypedArray to the pool even when reading an
            // attribute throws.
            typedArray.recycle();
        }

        direction = Gravity.END;

        // Add layout to root ViewGroup
        LayoutInflater.from(context).inflate(R.layout.widget_expandable_menu, this, true);

        // Binds the inflated views right away, so a menu created in code has usable fields before
        // any setter is called.
        onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure so the expand direction follows the root's current horizontal
        // gravity.
        setDirection();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The inflated layout accounts for one child, so a higher count means children were
        // declared in XML. They are refused instead of being routed through addView.
        if (getChildCount() > 1)
            throw new RuntimeException("ExpandableMenu cannot add children by xml");

        root = (LinearLayout) findViewById(R.id.expandable_menu);
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_menu_expandable_layout);
        layoutHeader = (LinearLayout) findViewById(R.id.expandable_menu_header);
        layoutContent = (LinearLayout) findViewById(R.id.expandable_menu_content);
        layoutFooter = (LinearLayout) findViewById(R.id.expandable_menu_footer);

        recyclerView = (android.support.v7.widget.RecyclerView) findViewById(R.id.expandable_menu_recyclerview_item_list);

        viewOuterHandle = findViewById(R.id.expandable_menu_view_outer_handle);
        viewInnerHandle = findViewById(R.id.expandable_menu_view_inner_handle);

        expandableLayout.setOnExpandCollapseListener(this);
        viewInnerHandle.setOnClickListener(this);
        viewOuterHandle.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        // Item animations are off; adapter changes are animated by the layout animation set up
        // below and in setAdapter instead.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        animationController = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(animationController);

        // Pixel size, truncated to int, by which each handle's touchable area is extended inside
        // root.
        int touchSlop = (int) getContext().getResources().getDimension(R.dimen.view_size_xxlarge);
        ViewUtils.extendTouchableArea(
                root,
                new ExtendTouchableAreaRunnable.ViewArea(viewInnerHandle, touchSlop),
                new ExtendTouchableAreaRunnable.ViewArea(viewOuterHandle, touchSlop)
        );

        // Pushes the stored attribute values through the overridden setters, which can reach the
        // expandable layout now that it is bound.
        setBackground(background);
        setHandleColor(handleColor);
    }

    @Override
    public void addView(View child)
    {
        // Only ExpandableMenuItem instances pass this check. Dropdowns have to go through
        // addDropdownToHeader.
        if (child instanceof ExpandableMenuItem == false)
            throw new RuntimeException("The child must be either a ExpandableMenuItem or a DropdownMenu");

        // Detaches the child if it is a direct child of this menu. A child held by some other
        // parent would still make the container's addView throw.
        removeView(child);

        ExpandableMenuItem expandableMenuItem = (ExpandableMenuItem) child;
        int container = expandableMenuItem.getContainer();
        // The item's container value picks its section: footer, header, or content for
        // CONTAINER_CONTENT and any other value.
        if (container == ExpandableMenuItem.CONTAINER_FOOTER)
            addItemToFooter(expandableMenuItem);
        else if (container == ExpandableMenuItem.CONTAINER_HEADER)
            addItemToHeader(expandableMenuItem);
        else
            layoutContent.addView(child);
    }

    public void addItemToHeader(ExpandableMenuItem child)
    {
        // An index of -1 appends the item after the existing children.
        addItemToHeader(child, -1);
    }

    public void addItemToHeader(ExpandableMenuItem child, int index)
    {
        layoutHeader.addView(child, index);
    }

    public void addDropdownToHeader(DropdownMenu child)
    {
        addDropdownToHeader(child, -1);
    }

    public void addDropdownToHeader(DropdownMenu child, int index)
    {
        layoutHeader.addView(child, index);
        // Runs after addView because setupChild writes to the child's layout params, which are
        // assigned when it is added.
        setupChild(child);
    }

    public void addItemToFooter(ExpandableMenuItem child)
    {
        addItemToFooter(child, -1);
    }

    public void addItemToFooter(ExpandableMenuItem child, int index)
    {
        layoutFooter.addView(child, index);
    }

    public void setAdapter(ListAdapter adapter)
    {
        ListAdapter oldAdapter = (ListAdapter) recyclerView.getAdapter();

        Animation animation = null;
        // Slide in from the right when either adapter is null or when the same adapter is set
        // again. Slide in from the left only when a different adapter replaces an existing one.
        if (adapter == null || oldAdapter == null)
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right_fade_in);
        else if (oldAdapter.equals(adapter))
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right_fade_in);
        else
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left_fade_in);

        animationController.setAnimation(animation);

        recyclerView.setAdapter(adapter);
        // Replays the layout animation with the chosen animation on the next layout pass.
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Precondition: the dropdown must already have layout params, so it has to be added to a
     * parent first. Registering it means it follows every later expand and collapse.
     */
    public void setupChild(DropdownMenu dropdownMenu)
    {
        dropdownMenus.add(dropdownMenu);

        // 8: collapsed state of the expandable layout
        if (expandableLayout.getState() == 8)
        {
            // A dropdown added while the panel is collapsed starts at the collapsed size along the
            // expanding axis, so it matches the panel immediately.
            if (expandableLayout.isVertical())
                dropdownMenu.getLayoutParams().height = expandableLayout.getCollapsedSize();
            else
                dropdownMenu.getLayoutParams().width = expandableLayout.getCollapsedSize();
        }
    }

    public void setDirection()
    {
        // The cast requires root's layout params to be LinearLayout.LayoutParams.
        LayoutParams params = (LayoutParams) root.getLayoutParams();
        // The mask keeps only the relative horizontal part: for example, END combined with TOP
        // masks down to END.
        int gravity = params.gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        // START selects left-to-right with 12 px of right padding, and END selects right-to-left
        // with 12 px of left padding. Any other gravity leaves both the direction and the padding
        // unchanged.
        if (gravity == Gravity.START)
        {
            this.direction = 0;
            root.setPadding(0, 0, 12, 0);
        }
        else if (gravity == Gravity.END)
        {
            this.direction = 1;
            root.setPadding(12, 0, 0, 0);
        }
        this.expandableLayout.setLayoutDirection(direction);
    }

    public void setHandleColor(int color)
    {
        // Both handles get the same single-color tint, whatever their state.
        this.handleColor = color;

        viewInnerHandle.setBackgroundTintList(ColorStateList.valueOf(color));
        viewOuterHandle.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void setBackground(Drawable background)
    {
        // The View constructor calls this before the child views are bound, so expandableLayout
        // can be null there. The null check covers that call, and onFinishInflate reapplies the
        // background afterwards.
        super.setBackground(null);
        if (expandableLayout != null)
            expandableLayout.setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color)
    {
        super.setBackgroundColor(Color.TRANSPARENT);
        if (expandableLayout != null)
            expandableLayout.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resId)
    {
        super.setBackgroundResource(0);
        if (expandableLayout != null)
            expandableLayout.setBackgroundResource(resId);
    }

    @Override
    public void setBackgroundTintList(@Nullable ColorStateList tint)
    {
        super.setBackgroundTintList(null);
        if (expandableLayout != null)
            expandableLayout.setBackgroundTintList(tint);
    }

    @Override
    public void setBackgroundTintMode(@Nullable PorterDuff.Mode tintMode)
    {
        super.setBackgroundTintMode(null);
        if (expandableLayout != null)
            expandableLayout.setBackgroundTintMode(tintMode);
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background)
    {
        super.setBackgroundDrawable(null);
        if (expandableLayout != null)
            expandableLayout.setBackgroundDrawable(background);
    }

    public void setListener(ExpandableMenuListener listener)
    {
        this.listener = listener;
    }

    public void expand()
    {
        expandableLayout.expand();
    }

    public void collapse()
    {
        expandableLayout.collapse();
    }

    /**
     * The height is set when vertical, the width otherwise; null entries are skipped.
     */
    private void animateDropdownMenus(int newSize)
    {
        for (DropdownMenu dropdownMenu : dropdownMenus)
        {
            if (dropdownMenu != null)
            {
                if (expandableLayout.isVertical())
                    dropdownMenu.getLayoutParams().height = newSize;
                else
                    dropdownMenu.getLayoutParams().width = newSize;
                // Changing the params alone does not trigger a new layout, so a layout request is
                // needed for the size to show.
                dropdownMenu.requestLayout();
            }
        }
    }

    @Override
    public void onExpanded()
    {
        // When fully expanded, only the inner handle is shown and clicking it collapses the panel.
        viewOuterHandle.setVisibility(GONE);
        viewInnerHandle.setVisibility(VISIBLE);
        // MATCH_PARENT lets the dropdowns fill the expanded panel instead of keeping the last
        // animation step's size.
        animateDropdownMenus(LayoutParams.MATCH_PARENT);

        if (listener != null)
            listener.onMenuExpanded();
    }

    @Override
    public void onExpand(int expandingState, int maxSize)
    {
        // Receives the intermediate size of each animation step, so the dropdowns grow in step
        // with the panel.
        animateDropdownMenus(expandingState);

        if (listener != null)
            listener.onMenuExpand(expandingState, maxSize);
    }

    @Override
    public void onCollapsed()
    {
        viewOuterHandle.setVisibility(VISIBLE);
        viewInnerHandle.setVisibility(GONE);
        // Snaps the dropdowns to the panel's collapsed size, matching what setupChild gives
        // dropdowns added while collapsed.
        animateDropdownMenus(expandableLayout.getCollapsedSize());

        if (listener != null)
            listener.onMenuCollapsed();
    }

    @Override
    public void onCollapse(int collapsingSize, int maxSize)
    {
        // Shrinks the dropdowns to the intermediate size at each collapse step.
        animateDropdownMenus(collapsingSize);

        if (listener != null)
            listener.onMenuCollapse(collapsingSize, maxSize);
    }

    @Override
    public void onClick(View v)
    {
        // The inner handle is visible only while expanded and the outer handle only while
        // collapsed, so each click reverses the current state.
        if (v.equals(viewInnerHandle))
            expandableLayout.collapse();
        else if (v.equals(viewOuterHandle))
            expandableLayout.expand();
    }

    /**
     * Callbacks mirror the ExpandableLayout events. onMenuCollapse receives the same maxSize value
     * that onCollapse is given.
     */
    public interface ExpandableMenuListener
    {
        void onMenuExpanded();
        void onMenuExpand(int newSize, int maxSize);
        void onMenuCollapsed();
        void onMenuCollapse(int newSize, int minSize);
    }
}
