/*
 * A text field that opens a ListDialog of choices when tapped and shows the chosen item's
 * description as its own text. The constructor reads styled attributes and sets up the start and
 * end drawables. onFinishInflate then builds the dialog, so every method that forwards to the
 * dialog needs it to have run. The dialog and this view share one adapter: a selection in the
 * dialog updates the text and drawables, and dismissal with certain results rebuilds or clears the
 * text before an outside dismiss listener is told.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ListItem;

import java.util.List;

public class Spinner extends AppCompatTextView {

    /**
     * Default drawables read from attributes. They are restored for whichever side a selected item
     * leaves null, and they are what setEnabled puts back.
     */
    private Drawable drawableStart;
    private Drawable drawableEnd;

    private ListDialog dialog;

    private ListDialog.OnDismissListener onDismissListener;
    /**
     * Raw type because only the generic setAdapter call fixes the item and model types. The
     * dismiss handler, setSelected and buildDescription all read it.
     */
    private SpinnerListAdapter adapter;

    /**
     * Read from android:hint and handed to the dialog as its title in onFinishInflate.
     */
    private String title;

    /**
     * Picks the fullscreen dialog style. It is read in the constructor and used when
     * onFinishInflate builds the dialog.
     */
    private boolean windowFullscreen;

    public Spinner(Context context) {
        this(context, null);
        // A view built in code goes through no inflation pass to trigger onFinishInflate, so it is
        // called here to create the dialog and its listeners.
        onFinishInflate();
    }

    public Spinner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerStyle);
    }

    public Spinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int drawableColor;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Spinner);
        try {
            title = a.getString(R.styleable.Spinner_android_hint);
            drawableStart = a.getDrawable(R.styleable.Spinner_android_drawableStart);
            drawableEnd = a.getDrawable(R.styleable.Spinner_android_drawableEnd);
            // One tint for both drawables, defaulting to the text_secondary color when the
            // attribute is absent.
            drawableColor = a.getColor(R.styleable.Spinner_drawableColor,
                    ResourcesCompat.getColor(getResources(), R.color.text_secondary, null));
            windowFullscreen = a.getBoolean(R.styleable.Spinner_android_windowFullscreen, false);
        } finally {
            a.recycle();
        }

        // An end drawable given by attribute wins; otherwise the drop-down arrow is loaded.
        if (drawableEnd == null) {
            drawableEnd = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_drop_down_18dp, null);
        }

        // Tinting comes before setDrawables so the drawables are shown already colored.
        setDrawableStartColor(drawableColor);
        setDrawableEndColor(drawableColor);
        setDrawables(drawableStart, drawableEnd);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built here rather than in the constructor; windowFullscreen chooses between the plain
        // and the fullscreen style.
        dialog = !windowFullscreen ? new ListDialog(getContext()) :
                new ListDialog(getContext(),
                R.style.AppTheme_Dialog_List_Fullscreen);
        setTitle(title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        dialog.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int result) {
                // Result codes and choice modes are compared as raw values. Result 2 empties the
                // text, and result 4 rebuilds it from every selected model when the adapter is in
                // choice mode 3 or 4.
                if (result == 2) {
                    setText("");
                }
                if (result == 4 && adapter != null) {
                    switch (adapter.getChoiceMode()) {
                        case 3:
                        case 4:
                            buildDescription(adapter.getAllSelected());
                            break;
                    }
                }
                // The outside listener is told last, after the text already reflects the result.
                if (onDismissListener != null) onDismissListener.onDismiss(result);
            }
        });
    }

    public <I extends ListItem<I, ?, M>, M> void setAdapter(
            final SpinnerListAdapter<I, M> adapter) {
        this.adapter = adapter;
        dialog.setAdapter(adapter, null, null,
                new ListAdapter.OnItemSelectedListener<I, M>() {
                    @Override
                    public void onItemSelected(@NonNull I item, @NonNull M model) {
                        // Only in choice mode 2 does a single selection write its description
                        // straight into the text; the other modes rely on the dismiss handler.
                        if (adapter.getChoiceMode() == 2) {
                            setText(adapter.getDescription(model));
                        }
                        Drawable start = adapter.getDrawableStart(model);
                        Drawable end   = adapter.getDrawableEnd(model);
                        // If the model gives neither drawable, the current ones stay. If it gives
                        // one, the other side reverts to its default: a model with only a start
                        // icon shows that icon plus drawableEnd.
                        if (start != null || end != null) {
                            setDrawables(start == null ? drawableStart : start,
                                         end   == null ? drawableEnd   : end);
                        }
                    }

                    @Override
                    public void onItemSelectionChanged(@NonNull I item,
                                                       @NonNull M model,
                                                       boolean isSelected) {
                        // Do nothing.
                    }
                });
    }

    public <M> void setSelected(M model) {
        setSelected(model, true);
    }

    /**
     * A non-null model becomes selected in the adapter and its description becomes the text. Null
     * clears the adapter's selection and the text. setAdapter must have been called first.
     */
    public <M> void setSelected(M model, boolean notifyChanges) {
        if (model != null) {
            adapter.setSelected(model, true, notifyChanges);
            setText(adapter.getDescription(model));
        } else {
            adapter.clearSelected(notifyChanges);
            setText(null);
        }
    }

    public <M> void setSelected(List<M> models) {
        setSelected(models, true);
    }

    /**
     * A null list clears only the text and leaves the adapter's selection as it was. Otherwise the
     * text becomes the comma-joined descriptions.
     */
    public <M> void setSelected(List<M> models, boolean notifyChanges) {
        if (models != null) {
            adapter.setSelected(models, true, notifyChanges);
            buildDescription(models);
        } else {
            setText(null);
        }
    }

    /**
     * Forwards to the same dialog call as setSearchViewVisible.
     */
    public void enableSearchView(boolean enable) {
        dialog.setSearchViewVisible(enable);
    }

    public void setDialogLayout(int width, int height) {
        dialog.setLayoutParams(width, height);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling drops the end drawable so the arrow no longer shows. Enabling restores the
        // default drawables, not any per-item ones set by a selection.
        if (enabled == true) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, null, drawableEnd, null);
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, null, null, null);
        }
    }

    public void setHeaderVisible(boolean visible) {
        dialog.setHeaderVisible(visible);
    }

    public void setSearchViewVisible(boolean visible) {
        dialog.setSearchViewVisible(visible);
    }

    public void setSearchAlwaysVisible(boolean visible) {
        dialog.setSearchAlwaysVisible(visible);
    }

    public void setButtonCancelVisible(boolean visible) {
        dialog.setButtonCancelVisible(visible);
    }

    public void setButtonDoneVisible(boolean visible) {
        dialog.setButtonDoneVisible(visible);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setSearchQuery(@StringRes int query) {
        dialog.setQuery(query);
    }

    public void setSearchQuery(String query) {
        dialog.setQuery(query);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setClearable(boolean clearable) {
        dialog.setClearable(clearable);
    }

    public void setDrawables(Drawable start, Drawable end) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, end, null);
    }

    public void setDrawableStartColor(@ColorInt int color) {
        setDrawableColor(drawableStart, color);
    }

    public void setDrawableEndColor(@ColorInt int color) {
        setDrawableColor(drawableEnd, color);
    }

    /**
     * mutate() keeps the color filter from reaching other drawables loaded from the same resource.
     * SRC_IN paints the color over the drawable's own shape.
     */
    private void setDrawableColor(Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public void setOnDismissListener(ListDialog.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Joins descriptions with ", ", and null models add no description. For models whose
     * descriptions are "a", "b" and "c", the text becomes "a, b, c". An empty list sets the text
     * to an empty string.
     */
    private <M> void buildDescription(List<M> models) {
        StringBuilder sb = new StringBuilder();
        if (!models.isEmpty()) {
            for (int i = 0; i < models.size() - 1; i++) {
                M model = models.get(i);
                if (model != null) {
                    sb.append(adapter.getDescription(model));
                    sb.append(", ");
                }
            }
            if (models.get(models.size() - 1) != null) {
                sb.append(adapter.getDescription(models.get(models.size() - 1)));
            }
        }
        String symbols = sb.toString();
        setText(symbols);
    }

    /**
     * Closes the dialog from code; onFinishInflate must have built it.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
