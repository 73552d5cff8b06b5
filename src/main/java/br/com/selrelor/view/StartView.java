/*
 * Inflates the view_start layout into this LinearLayout and adds no behaviour of its own. The
 * one-argument constructor calls onFinishInflate itself, because the framework only calls it for
 * views inflated from XML.
 */
package br.com.selrelor.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import br.com.selrelor.R;

public class StartView extends LinearLayout {

    public StartView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public StartView(Context context, @Nullable AttributeSet attrs) {
        // Uses R.attr.startViewStyle as the default style attribute.
        this(context, attrs, R.attr.startViewStyle);
    }

    public StartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_start, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
