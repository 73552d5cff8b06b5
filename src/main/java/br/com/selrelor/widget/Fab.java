/*
 * A floating action button built on the com.github.clans.fab library that sets a ripple color once
 * inflation finishes. It adds helpers that take color resource ids for the icon tint and
 * background, and show and hide overloads that also set a final visibility. The nested Builder
 * configures one instance, hands it out from build and starts over with a fresh one.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import br.com.selrelor.R;

import com.github.clans.fab.FloatingActionButton;

public class Fab extends FloatingActionButton
{
    public Fab(Context context)
    {
        super(context);
        // No XML inflation takes place here, so the ripple color is applied by calling
        // onFinishInflate directly.
        onFinishInflate();
    }

    public Fab(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        setColorRippleResId(R.color.ripple_secondary);
    }

    public void setDrawableTint(int color)
    {
        Drawable drawable = getIconDrawable();
        if (drawable != null)
            drawable.mutate().setTint(ContextCompat.getColor(getContext(), color));
    }

    public void setBackgroundColorResId(int color)
    {
        // The normal and pressed colors are the same, so pressing shows no color change apart from
        // the ripple.
        setColorNormalResId(color);
        setColorPressedResId(color);
    }

    public void show(boolean animate, int visibility)
    {
        this.show(animate);
        // The visibility set here replaces whatever visibility show leaves behind.
        this.setVisibility(visibility);
    }

    public void hide(boolean animate, int visibility)
    {
        this.hide(animate);
        this.setVisibility(visibility);
    }

    public static class Builder
    {
        private Fab fab;
        private Context context;

        public Builder(Context context)
        {
            this.context = context;
            fab = new Fab(context);
        }

        public Builder setLabel(@StringRes int labelId)
        {
            return setLabel(context.getResources().getString(labelId));
        }

        public Builder setLabel(String label)
        {
            fab.setLabelText(label);
            return this;
        }

        public Builder setIcon(@DrawableRes int drawableId)
        {
            fab.setImageResource(drawableId);
            return this;
        }

        public Builder setIcon(Drawable drawable)
        {
            fab.setImageDrawable(drawable);
            return this;
        }

        public Builder setBackgroundColor(int color)
        {
            fab.setBackgroundColorResId(color);
            return this;
        }

        public Builder setIconTint(int color)
        {
            fab.setDrawableTint(color);
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener)
        {
            fab.setOnClickListener(listener);
            return this;
        }

        public Fab build()
        {
            Fab fab = this.fab;
            // The returned fab is swapped for a new, unconfigured one, so later builder calls do
            // not change it; earlier settings do not carry over.
            this.fab = new Fab(this.fab.getContext());
            return fab;
        }
    }
}
