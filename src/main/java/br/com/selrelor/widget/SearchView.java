/*
 * A bar that shows a title or a search field, with an icon that animates between search and clear
 * states. Styling comes from XML attributes with fallbacks, and the layout is inflated into this
 * view before its parts are looked up. A text watcher flips the icon's state whenever the text
 * moves between empty and non-empty, and reports every change to OnQueryTextListener. Focus
 * changes and icon taps show or hide the field unless it is set always visible, and while text is
 * present a tap on the icon clears it.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public class SearchView extends LinearLayout {

    private TextView textViewTitle;
    private EditText editTextSearch;
    private ImageView imageViewIcon;
    private View viewUnderline;

    /**
     * True while the field holds text; toggleAnimation flips it, and the icon tap reads it to
     * choose between clearing the text and opening the keyboard.
     */
    private boolean searching = false;
    /**
     * When true the focus and icon handlers leave visibility alone, so the field stays shown.
     */
    private boolean searchAlwaysVisible = false;

    private OnQueryTextListener onQueryTextListener;

    public SearchView(Context context) {
        this(context, null);
        // This path does not inflate from XML, so the inflation-finished callback is invoked by
        // hand.
        onFinishInflate();
    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int iconTint; // Color
        int textAppearance; // StyleRes
        int textColor; // Color
        int textColorHint; // Color
        String hint; // String
        boolean underlineVisible;

        // Each attribute falls back to a resource default, and the finally block recycles the
        // TypedArray even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
        try {
            // The android:backgroundTint attribute sets the icon color, and the same value later
            // tints the underline.
            iconTint = typedArray
                    .getColor(R.styleable.SearchView_android_backgroundTint,
                            ResourcesCompat.getColor(getResources(), R.color.black_primary, null));

            textAppearance = typedArray.getResourceId(R.styleable.SearchView_android_textAppearance,
                    R.style.TextAppearance_AppTheme_Body1);

            textColor = typedArray
                    .getColor(R.styleable.SearchView_android_textColor,
                            ResourcesCompat.getColor(getResources(), R.color.text_primary, null));

            textColorHint = typedArray
                    .getColor(R.styleable.SearchView_android_textColorHint,
                            ResourcesCompat.getColor(getResources(), R.color.text_tertiary, null));
            
            hint = typedArray.getString(R.styleable.SearchView_android_hint);
            underlineVisible = typedArray.getBoolean(R.styleable.SearchView_underlineVisible, true);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Attaching to this view adds the children directly, which is why the lookups below
            // can find them.
            layoutInflater.inflate(R.layout.widget_search_view, this, true);
        }

        textViewTitle = (TextView) findViewById(R.id.search_view_textview_title);
        editTextSearch = (EditText) findViewById(R.id.search_view_edittext_search);
        imageViewIcon = (ImageView) findViewById(R.id.search_view_imageview_icon);
        viewUnderline = findViewById(R.id.search_view_underline);

        setOrientation(LinearLayout.VERTICAL);

        // Applied before setTextColor so that the explicit color overrides any color from the text
        // appearance; the appearance only reaches the edit field.
        setTextAppearance(textAppearance);
        setTextColor(textColor);
        setHintTextColor(textColorHint);

        // A missing hint attribute falls back to the default search hint string.
        setHint(hint == null ? getResources().getString(R.string.search_view_edittext) : hint);
        setIconTint(iconTint, PorterDuff.Mode.SRC_IN);
        setUnderlineTint(iconTint);
        setUnderlineAlpha(0.38f);
        setUnderlineVisible(underlineVisible);

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Animates only on the transitions between empty and non-empty. For example,
                // typing "a" into an empty field toggles once, and typing "ab" does not toggle
                // again. Pasting several characters into an empty field also toggles once,
                // because only the change between empty and non-empty counts.
                if (editable.length() == 0 && searching
                        || editable.length() > 0 && !searching) {
                    toggleAnimation();
                }
                // Called on every change, including the empty text set by the clear tap, so
                // listeners also see the query reset.
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(editable.toString());
                }
            }
        });

        editTextSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the field and brings back the title, even when text remains.
                if (!searchAlwaysVisible) {
                    setSearchVisible(hasFocus);
                }
            }
        });

        imageViewIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searching) {
                    // Clearing the text fires afterTextChanged, which plays the reverse animation
                    // and sets searching back to false.
                    editTextSearch.setText("");
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // Forces the soft keyboard open before the field is revealed and focused.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    if (!searchAlwaysVisible) {
                        setSearchVisible(true);
                    }
                    editTextSearch.requestFocus();
                }
            }
        });
    }

    /**
     * Picks the drawable from the state before flipping it: the forward animation when text first
     * appears, the reverse one when it empties. It replaces any icon set through setIconDrawable.
     */
    private void toggleAnimation() {
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(getContext(),
                !searching
                        ? R.drawable.ic_search_24dp
                        : R.drawable.ic_search_reverse_24dp);
        imageViewIcon.setImageDrawable(drawable);
        drawable.start();
        searching = !searching;
    }

    public void setTitle(@StringRes int resId) {
        textViewTitle.setText(resId);
    }

    public void setTitle(String title) {
        textViewTitle.setText(title);
    }

    public void setQuery(@StringRes int resId) {
        editTextSearch.setText(resId);
    }

    public void setQuery(String query) {
        editTextSearch.setText(query);
    }

    public void setHint(@StringRes int resId) {
        editTextSearch.setHint(resId);
    }

    public void setHint(String hint) {
        editTextSearch.setHint(hint);
    }

    /**
     * From API 23 the context-free overload is used; earlier versions need the overload that takes
     * a Context.
     */
    public void setTextAppearance(@StyleRes int textAppearance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editTextSearch.setTextAppearance(textAppearance);
        } else {
            editTextSearch.setTextAppearance(getContext(), textAppearance);
        }
    }

    public void setTextColor(@ColorInt int color) {
        textViewTitle.setTextColor(color);
        editTextSearch.setTextColor(color);
    }

    public void setHintTextColor(@ColorInt int color) {
        editTextSearch.setHintTextColor(color);
    }

    public void setIconDrawable(Drawable drawable) {
        imageViewIcon.setImageDrawable(drawable);
    }

    public void setIconTint(@ColorInt int color) {
        imageViewIcon.setColorFilter(color);
    }

    public void setIconTint(@ColorInt int color, PorterDuff.Mode mode) {
        imageViewIcon.setColorFilter(color, mode);
    }

    public void setSearchVisible(boolean visible) {
        if (visible) {
            textViewTitle.setVisibility(View.GONE);
            editTextSearch.setVisibility(View.VISIBLE);
        } else {
            textViewTitle.setVisibility(View.VISIBLE);
            editTextSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the visibility at once; passing false hides the field even if it currently has
     * focus.
     */
    public void setSearchAlwaysVisible(boolean searchAlwaysVisible) {
        this.searchAlwaysVisible = searchAlwaysVisible;
        setSearchVisible(searchAlwaysVisible);
    }

    public void setUnderlineVisible(boolean visible) {
        viewUnderline.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUnderlineTint(@ColorInt int color) {
        viewUnderline.setBackgroundColor(color);
    }

    public void setUnderlineAlpha(float alpha) {
        viewUnderline.setAlpha(alpha);
    }

    public void setOnQueryTextListener(OnQueryTextListener onQueryTextListener) {
        this.onQueryTextListener = onQueryTextListener;
    }

    @Override
    public void clearFocus() {
        // Hides the keyboard using the focused child's window token and clears that child's focus;
        // nothing happens when no child holds focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getFocusedChild();
        if (inputMethodManager != null && focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            focusedView.clearFocus();
        }
    }

    public interface OnQueryTextListener {
        void onQueryTextChange(String query);
    }
}
