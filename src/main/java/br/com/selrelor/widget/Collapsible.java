/*
 * Expandable section: a header TextView toggles a content area between shown and hidden, with
 * slide animations, and changes its own text and end arrow to match. The constructor reads styled
 * attributes, inflates the fixed layout, prepares tinted arrow icons and applies the initial
 * state. onFinishInflate then moves any XML children into the content area. The header methods
 * read the content area's current visibility, so they must run after each visibility change, as
 * onClick does.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public class Collapsible extends RelativeLayout implements View.OnClickListener {

    /**
     * Values of the initialVisibility attribute. The constructor maps 0 to VISIBLE, 1 to INVISIBLE
     * and any other value, for example 2, to GONE.
     */
    private static final int COLLAPSIBLE_VISIBLE = 0;
    private static final int COLLAPSIBLE_INVISIBLE = 1;

    /**
     * Header text while the content is hidden, read from android:text. collapsedInText is shown
     * while the content is visible.
     */
    private String collapseText;
    private String collapsedInText;
    /**
     * The constructor replaces both arrows with resized, tinted copies. If the attribute is
     * absent, it falls back to the 18dp up arrow for drawableEnd and the 18dp down arrow for
     * drawableCollapsed.
     */
    private Drawable drawableEnd;
    private Drawable drawableCollapsed;

    private TextView textView;
    /**
     * view is the toggled content area, which also receives relocated children and the background.
     * viewParent is its frame and stays a direct child.
     */
    private RelativeLayout view;
    private FrameLayout viewParent;

    private Animation animationStart;
    private Animation animationEnd;

    /**
     * Instances built in code are not inflated from XML, so the framework never calls
     * onFinishInflate. Calling it here keeps one setup path.
     */
    public Collapsible(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public Collapsible(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.collapsibleStyle);
    }

    public Collapsible(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Every value is read before recycle in the finally block. Colours default to
        // text_primary_inverse, gravity to RIGHT|END and padding to 0.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Collapsible);
        int textColor, drawableColor, gravity, initialVisibility;
        Drawable background;
        float drawablePadding;
        try {
            collapseText = a.getString(R.styleable.Collapsible_android_text);
            collapsedInText = a.getString(R.styleable.Collapsible_collapsedText);
            drawableEnd = a.getDrawable(R.styleable.Collapsible_android_drawableEnd);
            drawableCollapsed = a.getDrawable(R.styleable.Collapsible_drawableCollapsed);
            textColor = a.getColor(R.styleable.Collapsible_android_textColor, ResourcesCompat.getColor(getResources(), R.color.text_primary_inverse, null));
            drawableColor = a.getColor(R.styleable.Collapsible_drawableColor, ResourcesCompat.getColor(getResources(), R.color.text_primary_inverse, null));
            drawablePadding = a.getDimensionPixelOffset(R.styleable.Collapsible_android_drawablePadding, 0);
            gravity = a.getInteger(R.styleable.Collapsible_android_gravity, Gravity.RIGHT | Gravity.END);
            background = a.getDrawable(R.styleable.Collapsible_android_background);
            initialVisibility = a.getInt(R.styleable.Collapsible_initialVisibility, COLLAPSIBLE_VISIBLE);

        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The findViewById calls below depend on this. textView must exist before
            // onFinishInflate compares ids against it.
            inflater.inflate(R.layout.widget_collapsible, this, true);
        }

        view = (RelativeLayout) findViewById(R.id.collapsible_layout_content);
        viewParent = (FrameLayout) findViewById(R.id.collapsible_layout_content_parent);
        textView = (TextView) findViewById(R.id.collapsible_textview);
        textView.setOnClickListener(this);
        textView.setCompoundDrawablePadding((int) drawablePadding);

        animationStart = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_in_down);
        animationEnd = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_out_up);

        int visibility;
        switch (initialVisibility) {
            case COLLAPSIBLE_VISIBLE:
                visibility = VISIBLE;
                break;
            case COLLAPSIBLE_INVISIBLE:
                visibility = INVISIBLE;
                break;
            default:
                visibility = GONE;
                break;
        }

        // Both arrows share one SRC_IN filter, so each keeps its shape and alpha but is painted in
        // drawableColor.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN);

        if (drawableEnd != null) {
            drawableEnd = resizeDrawable(drawableEnd);
        } else {
            drawableEnd = resizeDrawable(getContext().getDrawable(R.drawable.ic_arrow_drop_up_18dp));
        }

        if (drawableCollapsed != null) {
            drawableCollapsed = resizeDrawable(drawableCollapsed);
        } else {
            drawableCollapsed = resizeDrawable(getContext().getDrawable(R.drawable.ic_arrow_drop_down_18dp));
        }

        drawableEnd.setColorFilter(porterDuffColorFilter);
        drawableCollapsed.setColorFilter(porterDuffColorFilter);

        setCollapsibleVisibility(visibility);
        setText();
        setCompoundDrawablesRelative();
        setTextColor(textColor);
        setTextGravity(gravity);
        setBackground(background);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children other than the header and the content frame are moved into the content area.
        // Removing index i shifts later children left, so i is decremented to revisit it. With
        // children [header, frame, A, B], A is moved from index 2, and then B sits at index 2.
        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() != textView.getId() && child.getId() != viewParent.getId()) {
                removeViewAt(i);
                i--;
                view.addView(child);
            }
        }
    }

    /**
     * Only the content area changes. Callers must follow with setText and
     * setCompoundDrawablesRelative to refresh the header.
     */
    public void setCollapsibleVisibility(int i) {
        view.setVisibility(i);
    }

    /**
     * Draws the drawable into an ARGB_8888 bitmap at its intrinsic size and sets the bitmap copy's
     * bounds to 32 by 32 pixels. The source drawable's bounds change as a side effect.
     */
    private Drawable resizeDrawable(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
        bitmapDrawable.setBounds(0, 0, 32, 32);

        return DrawableCompat.wrap(bitmapDrawable);
    }

    public void setText() {
        if (view.getVisibility() == GONE || view.getVisibility() == INVISIBLE) {
            textView.setText(collapseText);
        } else {
            textView.setText(collapsedInText);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void setCompoundDrawablesRelative() {
        if (view.getVisibility() == GONE || view.getVisibility() == INVISIBLE) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCollapsed, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEnd, null);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // The base constructor calls this before the content area exists; the constructor below
        // applies the background again once it does.
        if (view != null) {
            view.setBackground(background);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public View getContentView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        // When expanding, the area becomes visible before the slide-in starts. When collapsing,
        // the slide-out starts first and the area then becomes INVISIBLE, keeping its layout
        // space.
        if (view.getVisibility() == GONE || view.getVisibility() == INVISIBLE) {
            view.setVisibility(VISIBLE);
            view.startAnimation(animationStart);
        } else {
            view.startAnimation(animationEnd);
            view.setVisibility(INVISIBLE);
        }
        // The header follows the new visibility, so these calls must come after the toggle.
        setText();
        setCompoundDrawablesRelative();
    }
}
