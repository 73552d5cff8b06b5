/*
 * A text view that marks a code as coming from the server or kept locally. setStatus switches
 * between plain upright text and italic text with a tinted info icon whose tap shows a tooltip. It
 * adds a trailing space for the local state and trims it for the server state, so switching back
 * and forth leaves the text as it was.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import br.com.selrelor.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextViewCode extends AppCompatTextView {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Status.STATUS_SERVER,
             Status.STATUS_LOCAL})
    public @interface Status {
        int STATUS_SERVER = 0;
        int STATUS_LOCAL  = 1;
    }

    /**
     * Starts as STATUS_SERVER, so setting STATUS_SERVER first does nothing.
     */
    private @Status int status = Status.STATUS_SERVER;

    private PopupWindow popup;

    public TextViewCode(Context context) {
        this(context, null);
    }

    public TextViewCode(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_xxsmall));
    }

    public void setStatus(@Status int status) {
        // Setting the current status again returns here, so the space is never appended twice.
        if (this.status == status) return;
        this.status = status;

        String text = getText().toString();
        if (status == Status.STATUS_SERVER) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            // Deriving a NORMAL variant of the current typeface removes the italic set for the
            // local status.
            setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            setOnClickListener(null);
            // trim removes the space added for the local status: "123" becomes "123 " and then
            // "123" again. Leading or trailing spaces that were there before are removed too.
            text = text.trim();
        } else if (status == Status.STATUS_LOCAL) {
            int color = getCurrentTextColor();
            Drawable drawableLeft  = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_info_10dp);
            Drawable drawableRight = ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_info_10dp);
            // The left icon takes the current text color; mutate keeps the tint off other users of
            // the same resource.
            drawableLeft.mutate().setTint(color);
            drawableRight.mutate().setTint(ContextCompat.getColor(getContext(),
                    R.color.black_primary));
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableLeft, null,
                    null, null);
            setTypeface(getTypeface(), Typeface.ITALIC);

            SimpleTooltip tooltip = new SimpleTooltip(getContext())
                    .setTitle(R.string.textview_code_tooltip_title)
                    .setMessage(R.string.textview_code_tooltip_message);
            // A new tooltip is built on each switch to local, and a tap shows it anchored on this
            // view.
            setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    tooltip.show(TextViewCode.this);
                }
            });

            text += " ";
        }
        setText(text);
    }
}
