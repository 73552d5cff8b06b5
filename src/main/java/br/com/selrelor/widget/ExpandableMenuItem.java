/*
 * A menu row that inflates a fixed layout with an icon frame, which shows either an image or a
 * text, and up to three lines of text. init reads the attributes into fields, and onFinishInflate
 * binds the views and pushes each field through its public setter; this is why the setters work
 * only after that binding. The container value is read by ExpandableMenu.addView to choose the
 * section the item goes into. Selection draws a stroke around the icon background when that
 * background is a GradientDrawable.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public class ExpandableMenuItem extends LinearLayout
{
    /**
     * Values compared in ExpandableMenu.addView. Anything other than header or footer ends up in
     * the content section.
     */
    public static final int CONTAINER_CONTENT = 0;
    public static final int CONTAINER_HEADER = 2;
    public static final int CONTAINER_FOOTER = 4;

    private FrameLayout iconFrame;
    private ImageView iconImageView;
    private ColorStateList iconSrcColor;
    private TextView iconTextView;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private TextView tertiaryTextView;

    private String primaryText;
    private String secondaryText;
    private String tertiaryText;

    private String iconText;
    private Drawable iconSrc;
    private Drawable iconBackground;
    private ColorStateList iconBackgroundColor;
    /**
     * Stroke color drawn while selected, white unless the attribute sets another.
     */
    private int iconBackgroundStrokeColor;

    private boolean selected;

    private int container;

    public ExpandableMenuItem(Context context)
    {
        this(context, null);
        // The views are bound in onFinishInflate. The framework calls it after XML inflation, so
        // this constructor, used from code, calls it directly.
        onFinishInflate();
    }

    public ExpandableMenuItem(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, R.attr.expandableMenuItemStyle);
    }

    public ExpandableMenuItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableMenuItem, defStyleAttr, 0);

        // Defaults to CONTAINER_CONTENT when the attribute is absent.
        container = typedArray.getInteger(R.styleable.ExpandableMenuItem_container, CONTAINER_CONTENT);

        primaryText = typedArray.getString(R.styleable.ExpandableMenuItem_text_primary);
        secondaryText = typedArray.getString(R.styleable.ExpandableMenuItem_text_secondary);
        tertiaryText = typedArray.getString(R.styleable.ExpandableMenuItem_text_tertiary);

        iconText = typedArray.getString(R.styleable.ExpandableMenuItem_icon_text);
        iconBackground = typedArray.getDrawable(R.styleable.ExpandableMenuItem_icon_background);
        iconBackgroundColor = typedArray.getColorStateList(R.styleable.ExpandableMenuItem_icon_backgroundColor);
        iconBackgroundStrokeColor = typedArray.getColor(R.styleable.ExpandableMenuItem_icon_strokeColor, Color.WHITE);
        iconSrcColor = typedArray.getColorStateList(R.styleable.ExpandableMenuItem_icon_srcColor);
        iconSrc = typedArray.getDrawable(R.styleable.ExpandableMenuItem_icon_src);

        selected = typedArray.getBoolean(R.styleable.ExpandableMenuItem_selected, false);

        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.widget_expandable_menu_item, this, true);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The inflated layout accounts for one child; more children means some were declared in
        // XML inside the item.
        if (getChildCount() > 1)
            throw new RuntimeException("ExpandableMenuItem cannot have children");

        iconFrame = (FrameLayout) findViewById(R.id.expanded_menu_item_frame_icon);
        iconImageView = (ImageView) findViewById(R.id.expanded_menu_item_imageview_icon);
        iconTextView = (TextView) findViewById(R.id.expanded_menu_item_textview_icon);

        primaryTextView = (TextView) findViewById(R.id.expanded_menu_item_textview_primary);
        secondaryTextView = (TextView) findViewById(R.id.expanded_menu_item_textview_secodary);
        tertiaryTextView = (TextView) findViewById(R.id.expanded_menu_item_textview_tertiary);

        setContainer(container);

        setPrimaryText(primaryText);
        setSecondaryText(secondaryText);
        setTertiaryText(tertiaryText);

        // The background is set before its color, because setIconBackgroundColor only recolors the
        // drawable already stored in iconBackground.
        setIconBackground(iconBackground);
        setIconBackgroundColor(iconBackgroundColor);

        setSelected(selected);

        // Icon text takes precedence over an image. The src color is applied after the src because
        // setIconSrcColor needs iconSrc to be non-null.
        if (iconText == null)
        {
            setIconSrc(iconSrc);
            setIconSrcColor(iconSrcColor);
        }
        else
            setIconText(iconText);
    }

    public String getPrimaryText()
    {
        return primaryText;
    }

    public void setPrimaryText(String text)
    {
        primaryText = text;
        primaryTextView.setText(text);
        // Hides the line for null or empty text; for example, setting "" stores it but makes the
        // view GONE.
        setPrimaryTextVisible(text != null && !text.isEmpty());
    }

    public void setPrimaryText(int textId)
    {
        setPrimaryText(getContext().getString(textId));
    }

    public void setPrimaryTextVisible(boolean visible)
    {
        primaryTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public String getSecondaryText()
    {
        return secondaryText;
    }

    public void setSecondaryText(String text)
    {
        secondaryText = text;
        secondaryTextView.setText(text);
        setSecondaryTextVisible(text != null && !text.isEmpty());
    }

    public void setSecondaryText(int textId)
    {
        setSecondaryText(getContext().getString(textId));
    }

    public void setSecondaryTextVisible(boolean visible)
    {
        secondaryTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public String getTertiaryText()
    {
        return tertiaryText;
    }

    public void setTertiaryText(String text)
    {
        tertiaryText = text;
        tertiaryTextView.setText(text);
        setTertiaryTextVisible(text != null && !text.isEmpty());
    }

    public void setTertiaryText(int textId)
    {
        setTertiaryText(getContext().getString(textId));
    }

    public void setTertiaryTextVisible(boolean visible)
    {
        tertiaryTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public String getIconText()
    {
        return iconText;
    }

    public void setIconText(String text)
    {
        iconText = text;
        iconTextView.setText(text);
        // Showing the text hides the image; setIconSrc does the reverse, so only one of the two is
        // ever visible.
        iconTextView.setVisibility(VISIBLE);
        iconImageView.setVisibility(GONE);
    }

    public void setIconText(int textId)
    {
        setIconText(getContext().getString(textId));
    }

    public Drawable getIconBackground()
    {
        return iconBackground;
    }

    public void setIconBackground(Drawable drawable)
    {
        iconBackground = drawable;
        iconFrame.setBackground(drawable);
        // Reapplies the selection stroke to the new drawable.
        addStroke();
    }

    public void setIconBackground(int drawableId)
    {
        setIconBackground(ContextCompat.getDrawable(getContext(), drawableId));
    }

    public void setIconBackgroundColor(ColorStateList color)
    {
        iconBackgroundColor = color;
        // Only a GradientDrawable is recolored; a null color or any other drawable type leaves the
        // background unchanged.
        if (iconBackgroundColor != null && iconBackground instanceof GradientDrawable)
            ((GradientDrawable) iconBackground.mutate()).setColor(color);
    }

    public void setIconBackgroundColor(int color)
    {
        setIconBackgroundColor(ColorStateList.valueOf(color));
    }

    public void setIconSrcColor(ColorStateList color)
    {
        iconSrcColor = color;
        // The tint is applied only when both an image and a color are present; a null color keeps
        // whatever tint was set before.
        if (iconSrc != null && iconSrcColor != null)
            iconImageView.setImageTintList(color);
    }

    public void setIconSrcColor(int color)
    {
        setIconSrcColor(ColorStateList.valueOf(color));
    }

    public Drawable getIconSrc()
    {
        return iconSrc;
    }

    public void setIconSrc(Drawable drawable)
    {
        iconSrc = drawable;
        iconImageView.setImageDrawable(drawable);
        iconImageView.setVisibility(VISIBLE);
        iconTextView.setVisibility(GONE);
    }

    public void setIconSrc(int drawableId)
    {
        setIconSrc(getContext().getDrawable(drawableId));
    }

    public void setContainer(int container)
    {
        // Only stores the value. ExpandableMenu reads it when the item is added, so changing it
        // later does not move an item that is already placed.
        this.container = container;
    }

    public int getContainer()
    {
        return container;
    }

    @Override
    public void setSelected(boolean isSelected)
    {
        // Keeps the View's own selected state, which drives state-based drawables, in step with
        // the field used by addStroke.
        super.setSelected(isSelected);
        selected = isSelected;
        addStroke();
    }

    public boolean getSelected()
    {
        return selected;
    }

    public void toggle()
    {
        setSelected(!selected);
    }

    public void addStroke()
    {
        if (iconBackground instanceof GradientDrawable)
        {
            // The stroke is always 6 px wide and is transparent when not selected. Toggling
            // selection therefore changes only the color, never the drawn size.
            int strokeColor = selected ? iconBackgroundStrokeColor : Color.TRANSPARENT;
            ((GradientDrawable) iconBackground.mutate()).setStroke(6, strokeColor);
        }
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l)
    {
        // The listener is attached to the inner root view, so the View it receives is that inner
        // view, not this item.
        findViewById(R.id.expanded_menu_item_layout_root).setOnClickListener(l);
    }
}
