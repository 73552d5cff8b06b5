/*
 * Builds a scrollable grid of cells with up to four frozen edge panes (start, top, end, bottom)
 * around a central table, all created from adapters. setAdapter runs build, which clears the
 * panes, asks the TableAdapter for its optional edge adapters, and creates every cell row by row
 * into the table and the edge layouts. Backgrounds and dividers are applied before the cells are
 * added, and padding is applied last. The `fixed` bitmask, read from XML or set through setFixed,
 * decides which edge panes are shown. Scroll listeners copy the main table's vertical scroll to
 * the start and end panes and its horizontal scroll to the top and bottom panes, so they stay in
 * line with it.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import br.com.selrelor.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Container whose child views come from inflating R.layout.widget_spreadsheet into it. The view
 * fields are bound in onFinishInflate, so none of them may be used before that runs.
 */
public class Spreadsheet extends CoordinatorLayout {

    /**
     * Flags may be combined with bitwise OR, for example FIXED_START | FIXED_TOP = 3, which shows
     * only the start and top panes.
     */
    public
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FIXED_NONE, FIXED_START, FIXED_TOP, FIXED_END, FIXED_BOTTOM})
    @interface Fixed {
    }

    /**
     * Each pane flag is a distinct power of two, so a single int can hold any mix of them;
     * FIXED_NONE (0) shows no edge pane.
     */
    private static final int FIXED_NONE = 0;
    private static final int FIXED_START = 1;
    private static final int FIXED_TOP = 2;
    private static final int FIXED_END = 4;
    private static final int FIXED_BOTTOM = 8;

    /**
     * Chains to the three-argument constructor with null attributes, so `fixed` falls back to
     * FIXED_NONE.
     */
    public Spreadsheet(Context context) {
        this(context, null);

        // Not inflated from XML, so the child views are bound here
        onFinishInflate();
    }

    /**
     * Passes -1 as defStyleAttr, so no default style attribute is looked up.
     */
    public Spreadsheet(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public Spreadsheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaching to `this` makes the inflated panes and table direct children of this layout;
        // if no inflater is available, nothing is inflated and the binding in onFinishInflate will
        // find no views.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_spreadsheet, this, true);
        }

        // `fixed` must be read here, before onFinishInflate runs, because that method ends by
        // calling setFixed(fixed) to apply the visibility.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Spreadsheet);
        try {
            //noinspection ResourceType
            fixed = a.getInteger(R.styleable.Spreadsheet_fixed, FIXED_NONE);
        } finally {
            a.recycle();
        }
    }

    /**
     * Views bound in onFinishInflate: each edge pane is a scroll view wrapping a LinearLayout that
     * receives its cells, and the table sits inside a vertical and a horizontal scroll view.
     */
    private ScrollView fixedStart;
    private LinearLayout fixedStartLayout;
    private HorizontalScrollView fixedTop;
    private LinearLayout fixedTopLayout;
    private ScrollView fixedEnd;
    private LinearLayout fixedEndLayout;
    private HorizontalScrollView fixedBottom;
    private LinearLayout fixedBottomLayout;
    private NestedScrollView scrollViewVertical;
    private HorizontalScrollView scrollViewHorizontal;
    private TableLayout tableLayout;

    /**
     * Bitmask of Fixed flags; it stays valid between builds and is decoded by containsFixedFlag.
     */
    @Fixed
    private int fixed;
    /**
     * These mirror the current pane visibility; the scroll listeners and adjustPadding read them
     * instead of querying the views.
     */
    private boolean fixedStartVisible = false;
    private boolean fixedTopVisible = false;
    private boolean fixedEndVisible = false;
    private boolean fixedBottomVisible = false;

    /**
     * Runs after XML inflation, or directly from the one-argument constructor. It binds the views,
     * installs scroll synchronisation, and applies the `fixed` flags.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fixedStart = (ScrollView) findViewById(R.id.spreadsheet_fixed_start);
        fixedStartLayout = (LinearLayout) findViewById(R.id.spreadsheet_fixed_start_layout);
        fixedTop = (HorizontalScrollView) findViewById(R.id.spreadsheet_fixed_top);
        fixedTopLayout = (LinearLayout) findViewById(R.id.spreadsheet_fixed_top_layout);
        fixedEnd = (ScrollView) findViewById(R.id.spreadsheet_fixed_end);
        fixedEndLayout = (LinearLayout) findViewById(R.id.spreadsheet_fixed_end_layout);
        fixedBottom = (HorizontalScrollView) findViewById(R.id.spreadsheet_fixed_bottom);
        fixedBottomLayout = (LinearLayout) findViewById(R.id.spreadsheet_fixed_bottom_layout);
        scrollViewVertical = (NestedScrollView) findViewById(R.id.spreadsheet_scrollview_vertical);
        scrollViewHorizontal = (HorizontalScrollView) findViewById(R.id.spreadsheet_scrollview_horizontal);
        tableLayout = (TableLayout) findViewById(R.id.spreadsheet_table_layout);

        // The listener is registered on the whole view tree, so it fires on any scroll change
        // there. It copies only the vertical offset to the start and end panes; for example, a
        // table scrollY of 300 moves both panes to y = 300.
        scrollViewVertical.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int positionY = scrollViewVertical.getScrollY();
                if (isFixedStartVisible()) {
                    fixedStart.scrollTo(0, positionY);
                }
                if (isFixedEndVisible()) {
                    fixedEnd.scrollTo(0, positionY);
                }
            }
        });
        // Same mirroring on the horizontal axis: the top and bottom panes follow the table's
        // scrollX, and only when they are visible.
        scrollViewHorizontal.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int positionX = scrollViewHorizontal.getScrollX();
                if (isFixedTopVisible()) {
                    fixedTop.scrollTo(positionX, 0);
                }
                if (isFixedBottomVisible()) {
                    fixedBottom.scrollTo(positionX, 0);
                }
            }
        });
        // Touches on the fixed rows are forwarded to the main horizontal scroll view
        View.OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is replayed on the main horizontal scroll view, which then moves the
                // top and bottom panes through the listener above.
                scrollViewHorizontal.dispatchTouchEvent(event);

                // Returning true consumes the touch, so the fixed pane never scrolls on its own
                // and cannot drift out of line with the table.
                return true;
            }
        };
        fixedTop.setOnTouchListener(touchListener);
        fixedBottom.setOnTouchListener(touchListener);

        // Hides or shows the panes now that they are bound; the paddings that depend on visibility
        // are only set later, when build runs.
        setFixed(fixed);
    }

    /**
     * Shows each pane whose flag is set and sets every other pane to GONE. It does not rebuild, so
     * the content padding that build computes from visibility is only updated on the next
     * setAdapter.
     */
    public void setFixed(@Fixed int fixed) {
        this.fixed = fixed;

        setFixedStartVisible(containsFixedFlag(FIXED_START));
        setFixedTopVisible(containsFixedFlag(FIXED_TOP));
        setFixedEndVisible(containsFixedFlag(FIXED_END));
        setFixedBottomVisible(containsFixedFlag(FIXED_BOTTOM));
    }

    /**
     * True when every bit of `flag` is already in `fixed`. For example, with fixed = 3, FIXED_TOP
     * gives 2|3 = 3, which is true, and FIXED_END gives 4|3 = 7, which is false.
     */
    private boolean containsFixedFlag(@Fixed int flag) {
        return (flag | fixed) == fixed;
    }

    public boolean isFixedStartVisible() {
        return fixedStartVisible;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden pane takes no layout space.
     */
    private void setFixedStartVisible(boolean fixedStartVisible) {
        this.fixedStartVisible = fixedStartVisible;
        fixedStart.setVisibility(fixedStartVisible ? VISIBLE : GONE);
    }

    public boolean isFixedTopVisible() {
        return fixedTopVisible;
    }

    private void setFixedTopVisible(boolean fixedTopVisible) {
        this.fixedTopVisible = fixedTopVisible;
        fixedTop.setVisibility(fixedTopVisible ? VISIBLE : GONE);
    }

    public boolean isFixedEndVisible() {
        return fixedEndVisible;
    }

    private void setFixedEndVisible(boolean fixedEndVisible) {
        this.fixedEndVisible = fixedEndVisible;
        fixedEnd.setVisibility(fixedEndVisible ? VISIBLE : GONE);
    }

    public boolean isFixedBottomVisible() {
        return fixedBottomVisible;
    }

    private void setFixedBottomVisible(boolean fixedBottomVisible) {
        this.fixedBottomVisible = fixedBottomVisible;
        fixedBottom.setVisibility(fixedBottomVisible ? VISIBLE : GONE);
    }

    /**
     * Base for all adapters: it supplies the cell size, paddings, margins, backgrounds, divider
     * settings and click listeners that Spreadsheet applies while building. C is the cell view
     * type and M is the model type.
     */
    public static abstract class Adapter<C extends Cell, M> {

        /**
         * Divider settings stored by setDividers and read by Spreadsheet.adjustDivider*.
         * dividerMode is passed to LinearLayout.setShowDividers, where 0 shows no dividers.
         */
        Drawable dividerVertical;
        Drawable dividerHorizontal;
        int dividerPadding;
        int dividerMode;

        private Context context;
        /**
         * padding, cellWidth and cellHeight are captured once, in the constructor. Spreadsheet
         * calls getPadding() again at build time instead of reading this field.
         */
        public final int[] padding;
        public final int cellWidth;
        public final int cellHeight;

        /**
         * The overridable getters below run during this constructor, before any subclass field is
         * assigned, so an override must not depend on the subclass's own fields.
         */
        public Adapter(@NonNull Context context) {
            this.context = context;

            padding = getPadding();
            cellWidth = getCellWidth();
            cellHeight = getCellHeight();

            // Resets every divider setting to none; subclasses replace them later through
            // setDivider or setDividers.
            setDividers(null, null, 0, 0);
        }

        public Context getContext() {
            return context;
        }

        /**
         * The four values are start, top, end and bottom padding of the pane's scroll view. Arrays
         * shorter than four are padded with zeros where they are applied.
         */
        public int[] getPadding() {
            return new int[]{0, 0, 0, 0};
        }

        public abstract int getCellWidth();

        public abstract int getCellHeight();

        public int[] getLayoutPadding() {
            return new int[]{0, 0, 0, 0};
        }

        /**
         * Margins are applied in left, top, right, bottom order through setMargins, which is not
         * start/end relative like the paddings.
         */
        public int[] getCellMargin() {
            return new int[]{0, 0, 0, 0};
        }

        /**
         * The background of the pane's scroll view; getLayoutBackground is the background of the
         * inner layout that holds the cells. A null return clears any earlier background.
         */
        public Drawable getBackground() {
            return null;
        }

        void setDividers(Drawable dividerVertical, Drawable dividerHorizontal, int dividerPadding, int dividerMode) {
            this.dividerVertical = dividerVertical;
            this.dividerHorizontal = dividerHorizontal;
            this.dividerPadding = dividerPadding;
            this.dividerMode = dividerMode;
        }

        public Drawable getLayoutBackground() {
            return null;
        }

        protected OnCellClickListener<C, M> getOnCellClickListener() {
            return null;
        }

        protected OnCellLongClickListener<C, M> getOnCellLongClickListener() {
            return null;
        }

        /**
         * Wires the adapter's listeners to a freshly created cell. The listener is fetched again
         * each time the click happens, not captured here. A null listener clears the cell's
         * handler, and Cell.setOnClickListener then drops its clickable state if no long-click
         * listener remains.
         */
        protected void setOnCellClickListener(final C cell, final M model, final int row, final int col) {
            if (cell != null) {
                if (getOnCellClickListener() != null) {
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getOnCellClickListener().onClick(cell, model, row, col);

                        }
                    });
                } else {
                    cell.setOnClickListener(null);
                }

                if (getOnCellLongClickListener() != null) {
                    cell.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Whatever the listener returns is passed on as the long-click result,
                            // so returning false lets the view go on to treat the event as a
                            // normal click.
                            return getOnCellLongClickListener().onLongClick(cell, model, row, col);
                        }
                    });
                } else {
                    cell.setOnLongClickListener(null);
                }
            }
        }

        /**
         * Builds the view for one model. Both createCell(int, int) routes end here.
         */
        protected abstract C createCell(M model);

        /**
         * Called by Spreadsheet.build with a row and column; the adapter decides which model that
         * maps to.
         */
        protected abstract C createCell(int row, int col);
    }

    /**
     * Adapter for one edge pane. Its models are a flat list indexed by table row (vertical panes)
     * or table column (horizontal panes).
     */
    public static abstract class FixedAdapter<C extends Cell, M> extends Adapter<C, M> {

        /**
         * Every created cell is appended here, in creation order.
         */
        private final List<C> cList = new ArrayList<>();
        private final List<M> mList;

        public FixedAdapter(@NonNull Context context, @NonNull List<M> mList) {
            super(context);
            this.mList = mList;
        }

        public List<C> getCellList() {
            return cList;
        }

        public List<M> getModelList() {
            return mList;
        }

        public int getSize() {
            return mList.size();
        }

        /**
         * Each subclass routes the single divider into the slot that Spreadsheet reads for its
         * orientation.
         */
        abstract void setDivider(Drawable divider, int padding, int showDivider);

        @Override
        protected C createCell(int row, int col) {
            // A non-negative row wins over the column. For example, (2, -1) and (-1, 2) both pick
            // model 2, and (-1, -1) picks nothing.
            int i = row >= 0 ? row : col >= 0 ? col : -1;
            if (i >= 0) {
                // The list must hold at least as many models as the index reached (table rows or
                // columns), or get throws IndexOutOfBoundsException.
                M model = mList.get(i);
                C cell = createCell(model);
                cList.add(cell);
                setOnCellClickListener(cell, model, row, col);
                return cell;
            }
            // Both coordinates were negative, so no cell is created and callers receive null.
            return null;
        }
    }

    /**
     * For the start and end panes: one cell per table row. Click listeners receive col = -1.
     */
    public static abstract class VerticalFixedAdapter<C extends Cell, M> extends FixedAdapter<C, M> {

        public VerticalFixedAdapter(@NonNull Context context, @NonNull List<M> mList) {
            super(context, mList);
        }

        @Override
        public void setDivider(Drawable divider, int padding, int showDivider) {
            // Stored as dividerHorizontal, which is the slot that
            // Spreadsheet.adjustDividerVertical reads for vertical panes.
            setDividers(null, divider, padding, showDivider);
        }

        @Override
        protected C createCell(int row, int col) {
            return super.createCell(row, -1);
        }
    }

    /**
     * For the top and bottom panes: one cell per table column. Click listeners receive row = -1.
     */
    public static abstract class HorizontalFixedAdapter<C extends Cell, M> extends FixedAdapter<C, M> {

        public HorizontalFixedAdapter(@NonNull Context context, @NonNull List<M> mList) {
            super(context, mList);
        }

        @Override
        public void setDivider(Drawable divider, int padding, int showDivider) {
            // Stored as dividerVertical, which adjustDividerHorizontal reads for horizontal panes.
            setDividers(divider, null, padding, showDivider);
        }

        @Override
        protected C createCell(int row, int col) {
            return super.createCell(-1, col);
        }
    }

    /**
     * Adapter for the central grid. The model array fixes the table size, and the optional
     * getFixed*Adapter overrides supply the edge panes.
     */
    public static abstract class TableAdapter<C extends Cell, M> extends Adapter<C, M> {

        public final int rows;
        public final int cols;

        private final C[][] cArray;
        private final M[][] mArray;

        /**
         * Set by Spreadsheet.setAdapter, so it is null until the adapter has been attached.
         */
        private Spreadsheet spreadsheet;

        public TableAdapter(@NonNull Class<C> cellClass, @NonNull Context context, @NonNull M[][] mArray) {
            super(context);

            this.rows = mArray.length;
            // The column count comes from the first row only, so every row must be at least that
            // long. For example, a 3×5 array gives rows = 3 and cols = 5, and an empty array gives
            // 0 and 0.
            this.cols = mArray.length > 0 ? mArray[0].length : 0;

            // Reflection creates a real C[rows][cols] of the given cell class. Every slot stays
            // null until build calls createCell for it.
            this.cArray = (C[][]) Array.newInstance(cellClass, rows, cols);
            this.mArray = mArray;
        }

        public Spreadsheet getSpreadsheet() {
            return spreadsheet;
        }

        private void setSpreadsheet(@NonNull Spreadsheet spreadsheet) {
            this.spreadsheet = spreadsheet;
        }

        public final C[][] getCellArray() {
            return cArray;
        }

        /**
         * Builds a new list each call, in column order. Before build has run, the entries are
         * null.
         */
        public List<C> getCellRow(int row) {
            List<C> cList = new ArrayList<>();
            for (int i = 0; i < cols; i++) {
                cList.add(cArray[row][i]);
            }
            return cList;
        }

        public List<C> getCellCollumn(int col) {
            List<C> cList = new ArrayList<>();
            for (int i = 0; i < rows; i++) {
                cList.add(cArray[i][col]);
            }
            return cList;
        }

        public final M[][] getModelArray() {
            return mArray;
        }

        public List<M> getModelRow(int row) {
            List<M> mList = new ArrayList<>();
            for (int i = 0; i < cols; i++) {

                mList.add(mArray[row][i]);
            }
            return mList;
        }

        public List<M> getModelCollumn(int col) {
            List<M> mList = new ArrayList<>();
            for (int i = 0; i < rows; i++) {
                mList.add(mArray[i][col]);
            }
            return mList;
        }

        /**
         * Same value as `rows`.
         */
        public int getSize() {
            return mArray.length;
        }

        public int[] getRowMargin() {
            return new int[]{0, 0, 0, 0};
        }

        public float getRowCornerRadius() {
            return 0f;
        }

        public Drawable getRowBackground() {
            return null;
        }

        /**
         * Makes the package-level setDividers public for table adapters. dividerVertical goes
         * between rows and dividerHorizontal between the cells of a row.
         */
        @Override
        public void setDividers(Drawable dividerVertical, Drawable dividerHorizontal, int dividerPadding, int showDivider) {
            super.setDividers(dividerVertical, dividerHorizontal, dividerPadding, showDivider);
        }

        /**
         * The four getFixed*Adapter methods return null by default, meaning no pane content. A
         * non-null adapter gets its cells built even if its pane is hidden by the `fixed` flags;
         * only the padding accounts for visibility.
         */
        public HorizontalFixedAdapter getFixedTopAdapter() {
            return null;
        }

        public HorizontalFixedAdapter getFixedBottomAdapter() {
            return null;
        }

        public VerticalFixedAdapter getFixedStartAdapter() {
            return null;
        }

        public VerticalFixedAdapter getFixedEndAdapter() {
            return null;
        }

        @Override
        protected C createCell(int row, int col) {
            M model = mArray[row][col];
            C cell = createCell(model);
            // Each build overwrites the stored cell for this position, so cArray always holds the
            // cells currently on screen.
            cArray[row][col] = cell;
            setOnCellClickListener(cell, model, row, col);
            return cell;
        }
    }

    /**
     * Base view for every cell. It inflates its own layout, and it draws a ripple foreground when
     * clickable and a solid colour when selected.
     */
    public static abstract class Cell extends FrameLayout {

        public Cell(Context context, int width, int height) {
            super(context);

            // Reads the theme's selectableItemBackground once; that drawable is reused as the
            // foreground whenever the cell becomes clickable.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            selectableItemForeground = a.getDrawable(0);
            a.recycle();

            // TableRow.LayoutParams extends MarginLayoutParams, which is why
            // Spreadsheet.adjustMargin can cast it and why the same cell type works in table rows
            // and in the pane layouts.
            setLayoutParams(new android.widget.TableRow.LayoutParams(width, height));

            // Starts neither clickable nor selectable. setSelected(false) therefore changes no
            // foreground, because the selectable check fails.
            setClickable(false);
            setSelectable(false);
            setSelected(false);
            // Runs inside the constructor, so a subclass's onViewInflated executes before that
            // subclass's own fields are initialised.
            inflateView(context, getLayoutResId());
        }

        @LayoutRes
        protected abstract int getLayoutResId();

        protected abstract void onViewInflated(@Nullable View view);

        private View.OnClickListener onClickListener;
        private View.OnLongClickListener onLongClickListener;
        private Drawable selectableItemForeground;

        private void inflateView(Context context, @LayoutRes int layoutResId) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot = true returns the root, so the view handed on is the
            // cell itself; it is null only when no inflater service exists.
            View view = inflater != null ? inflater.inflate(layoutResId, this, true) : null;
            onViewInflated(view);
        }

        private boolean selected;
        private boolean selectable;

        @Override
        public boolean isSelected() {
            return selected;
        }

        /**
         * Has no effect on the foreground unless the cell is selectable. When it is, selected
         * shows a ColorDrawable of getSelectedColorInt, otherwise the ripple if clickable,
         * otherwise nothing.
         */
        @Override
        public void setSelected(boolean selected) {
            // A non-selectable cell always reports isSelected() == false, whatever was requested.
            this.selected = selected && isSelectable();
            if (isSelectable()) {
                Drawable selectedDrawable = new ColorDrawable(getSelectedColorInt());
                setForeground(selected ? selectedDrawable : isClickable() ? selectableItemForeground : null);
            }
        }

        protected @ColorRes
        int getSelectedColorRes() {
            return R.color.ripple_primary;
        }

        protected @ColorInt
        int getSelectedColorInt() {
            // Resolves the colour resource from getSelectedColorRes against the cell's context;
            // subclasses can override either method.
            return ContextCompat.getColor(getContext(), getSelectedColorRes());
        }

        /**
         * The listener is tracked so that clickability reflects both listeners: the cell stays
         * clickable while either one is set.
         */
        @Override
        public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
            super.setOnClickListener(onClickListener);
            this.onClickListener = onClickListener;
            setClickable(onClickListener != null || onLongClickListener != null);
        }

        @Override
        public void setOnLongClickListener(@Nullable View.OnLongClickListener onLongClickListener) {
            super.setOnLongClickListener(onLongClickListener);
            this.onLongClickListener = onLongClickListener;
            setClickable(onClickListener != null || onLongClickListener != null);
        }

        public boolean isClickable() {
            return super.isClickable();
        }

        /**
         * Acts only on a real change. Becoming clickable adds the ripple foreground and
         * focusability; losing it removes both, replacing whatever foreground was shown.
         */
        @Override
        public void setClickable(boolean clickable) {
            if (isClickable() != clickable) {
                super.setClickable(clickable);
                setForeground(clickable ? selectableItemForeground : null);
                setFocusable(clickable);
            }
        }

        public boolean isSelectable() {
            return selectable;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }
    }

    /**
     * row and col are table coordinates. A fixed pane passes -1 for the axis it does not use.
     */
    public interface OnCellClickListener<C extends Cell, M> {
        void onClick(C cell, M model, int row, int col);
    }

    public interface OnCellLongClickListener<C extends Cell, M> {
        boolean onLongClick(C cell, M model, int row, int col);
    }

    /**
     * Raw type, because the widget handles adapters of any cell and model types.
     */
    private TableAdapter tableAdapter;

    public TableAdapter getAdapter() {
        return tableAdapter;
    }

    /**
     * The only entry point that builds the grid. Calling it again with any adapter clears
     * everything and rebuilds from scratch.
     */
    public void setAdapter(@NonNull TableAdapter tableAdapter) {
        this.tableAdapter = tableAdapter;
        tableAdapter.setSpreadsheet(this);
        build();
    }

    private void adjustBackground(VerticalFixedAdapter fixedStartAdapter, HorizontalFixedAdapter fixedTopAdapter, VerticalFixedAdapter fixedEndAdapter, HorizontalFixedAdapter fixedBottomAdapter) {
        adjustBackground(fixedStartAdapter, fixedStart, fixedStartLayout);
        adjustBackground(fixedTopAdapter, fixedTop, fixedTopLayout);
        adjustBackground(fixedEndAdapter, fixedEnd, fixedEndLayout);
        adjustBackground(fixedBottomAdapter, fixedBottom, fixedBottomLayout);
        adjustBackground(tableAdapter, scrollViewVertical, tableLayout);
    }

    /**
     * Nothing is changed for a null adapter, so a pane without an adapter keeps its earlier
     * background.
     */
    private void adjustBackground(Adapter adapter, View parentScrollView, LinearLayout parentRecyclerView) {
        if (adapter != null) {
            adjustBackground(parentScrollView, adapter.getBackground());
            adjustBackground(parentRecyclerView, adapter.getLayoutBackground());
        }
    }

    private void adjustBackground(View o, Drawable drawable) {
        if (o != null) {
            o.setBackground(drawable);
        }
    }

    /**
     * A visible pane adds its cell size to the matching side of the others, so their content
     * starts just past the pane that overlays it.
     */
    private void adjustPadding(VerticalFixedAdapter fixedStartAdapter, HorizontalFixedAdapter fixedTopAdapter, VerticalFixedAdapter fixedEndAdapter, HorizontalFixedAdapter fixedBottomAdapter) {
        // Index order is start, top, end, bottom. For example, a visible start pane with cellWidth
        // 120 and a visible top pane with cellHeight 48 give {120, 48, 0, 0}.
        int[] additionalPadding = new int[]{
                isFixedStartVisible() && fixedStartAdapter != null ? fixedStartAdapter.cellWidth : 0,
                isFixedTopVisible() && fixedTopAdapter != null ? fixedTopAdapter.cellHeight : 0,
                isFixedEndVisible() && fixedEndAdapter != null ? fixedEndAdapter.cellWidth : 0,
                isFixedBottomVisible() && fixedBottomAdapter != null ? fixedBottomAdapter.cellHeight : 0
        };
        // Vertical panes are offset top and bottom only, so their first cell lines up with the
        // first table row below the top pane. In the example, the start pane gets {0, 48, 0, 0}.
        adjustPadding(fixedStartAdapter, fixedStart, fixedStartLayout, new int[]{0, additionalPadding[1], 0, additionalPadding[3]});
        adjustPadding(fixedTopAdapter, fixedTop, fixedTopLayout, new int[]{additionalPadding[0], 0, additionalPadding[2], 0});
        adjustPadding(fixedEndAdapter, fixedEnd, fixedEndLayout, new int[]{0, additionalPadding[1], 0, additionalPadding[3]});
        adjustPadding(fixedBottomAdapter, fixedBottom, fixedBottomLayout, new int[]{additionalPadding[0], 0, additionalPadding[2], 0});
        // The table receives all four offsets, for example {120, 48, 0, 0}, each added to the
        // adapter's own getPadding values.
        adjustPadding(tableAdapter, scrollViewVertical, tableLayout, additionalPadding);
    }

    private void adjustPadding(Adapter adapter, View parentScrollView, LinearLayout parentRecyclerView, int[] additionalPadding) {
        if (adapter != null) {
            adjustPadding(parentScrollView, adapter.getPadding(), additionalPadding);
            adjustPadding(parentRecyclerView, adapter.getLayoutPadding());
        }
    }

    /**
     * Missing entries in `paddings` count as 0, but `additionalPadding` must always have four
     * entries because it is indexed directly.
     */
    private void adjustPadding(View o, int[] paddings, int[] additionalPadding) {
        int[] newPaddings = new int[]{
                (paddings.length > 0 ? paddings[0] : 0) + additionalPadding[0],
                (paddings.length > 1 ? paddings[1] : 0) + additionalPadding[1],
                (paddings.length > 2 ? paddings[2] : 0) + additionalPadding[2],
                (paddings.length > 3 ? paddings[3] : 0) + additionalPadding[3]
        };
        adjustPadding(o, newPaddings);
    }

    /**
     * Uses relative padding, so index 0 is the start side, which becomes the right side in
     * right-to-left layouts.
     */
    private void adjustPadding(View o, int[] paddings) {
        o.setPaddingRelative(
                paddings.length > 0 ? paddings[0] : 0,
                paddings.length > 1 ? paddings[1] : 0,
                paddings.length > 2 ? paddings[2] : 0,
                paddings.length > 3 ? paddings[3] : 0);
    }

    /**
     * The cast holds because Cell always sets TableRow.LayoutParams in its constructor.
     */
    private void adjustMargin(Adapter adapter, Cell cell) {

        adjustMargin(cell, (MarginLayoutParams) cell.getLayoutParams(), adapter.getCellMargin());
    }

    /**
     * Reassigning the params after mutating them makes the view request a new layout.
     */
    private void adjustMargin(View o, ViewGroup.MarginLayoutParams layout, int[] margins) {
        layout.setMargins(
                margins.length > 0 ? margins[0] : 0,
                margins.length > 1 ? margins[1] : 0,
                margins.length > 2 ? margins[2] : 0,
                margins.length > 3 ? margins[3] : 0
        );
        o.setLayoutParams(layout);
    }

    /**
     * Vertical panes and horizontal panes read opposite divider slots. The table layout always
     * gets dividerVertical between its rows.
     */
    private void adjustDivider(VerticalFixedAdapter fixedStartAdapter, HorizontalFixedAdapter fixedTopAdapter, VerticalFixedAdapter fixedEndAdapter, HorizontalFixedAdapter fixedBottomAdapter) {
        if (fixedStartAdapter != null) {
            adjustDividerVertical(fixedStartAdapter, fixedStartLayout);
        }
        if (fixedTopAdapter != null) {
            adjustDividerHorizontal(fixedTopAdapter, fixedTopLayout);
        }
        if (fixedEndAdapter != null) {
            adjustDividerVertical(fixedEndAdapter, fixedEndLayout);
        }
        if (fixedBottomAdapter != null) {
            adjustDividerHorizontal(fixedBottomAdapter, fixedBottomLayout);
        }
        adjustDividerHorizontal(tableAdapter, tableLayout);
    }

    /**
     * Used for the start and end panes and for each table row. It takes dividerHorizontal, the
     * slot that VerticalFixedAdapter.setDivider fills.
     */
    private void adjustDividerVertical(Adapter adapter, LinearLayout parentRecyclerView) {
        adjustDivider(adapter, parentRecyclerView, adapter.dividerHorizontal);
    }

    private void adjustDividerHorizontal(Adapter adapter, LinearLayout parentRecyclerView) {
        adjustDivider(adapter, parentRecyclerView, adapter.dividerVertical);
    }

    private void adjustDivider(Adapter adapter, LinearLayout parentRecyclerView, Drawable drawable) {
        adjustDivider(parentRecyclerView, drawable, adapter.dividerPadding, adapter.dividerMode);
    }

    /**
     * drawable may be null, which leaves nothing to draw even if the mode asks for dividers.
     */
    private void adjustDivider(LinearLayout parentRecyclerView, Drawable drawable, int padding, int showDivider) {
        parentRecyclerView.setDividerDrawable(drawable);
        parentRecyclerView.setDividerPadding(padding);
        parentRecyclerView.setShowDividers(showDivider);
    }

    /**
     * Only the contents of the five cell containers are cleared; the inflated pane and scroll view
     * skeleton stays attached, so build can refill it.
     */
    @Override
    public void removeAllViews() {
        fixedStartLayout.removeAllViews();
        fixedTopLayout.removeAllViews();
        fixedEndLayout.removeAllViews();
        fixedBottomLayout.removeAllViews();
        tableLayout.removeAllViews();
    }

    /**
     * Order matters: clearing runs first so no cells are duplicated, and padding runs last, after
     * every pane's adapter is known. With zero rows, the top and bottom panes stay empty, because
     * their cells are created inside the row loop.
     */
    private void build() {
        removeAllViews();

        VerticalFixedAdapter fixedStartAdapter = tableAdapter.getFixedStartAdapter();
        HorizontalFixedAdapter fixedTopAdapter = tableAdapter.getFixedTopAdapter();
        VerticalFixedAdapter fixedEndAdapter = tableAdapter.getFixedEndAdapter();
        HorizontalFixedAdapter fixedBottomAdapter = tableAdapter.getFixedBottomAdapter();

        adjustBackground(fixedStartAdapter, fixedTopAdapter, fixedEndAdapter, fixedBottomAdapter);
        adjustDivider(fixedStartAdapter, fixedTopAdapter, fixedEndAdapter, fixedBottomAdapter);

        Drawable rowBackground = tableAdapter.getRowBackground();
        // Each iteration adds one start cell and one end cell, then one TableRow holding `cols`
        // cells. The start and end panes therefore have one entry per table row.
        for (int row = 0; row < tableAdapter.rows; row++) {
            if (fixedStartAdapter != null) {
                Cell cell = fixedStartAdapter.createCell(row, -1);
                adjustMargin(fixedStartAdapter, cell);
                fixedStartLayout.addView(cell);
            }
            if (fixedEndAdapter != null) {
                Cell cell = fixedEndAdapter.createCell(row, -1);
                adjustMargin(fixedEndAdapter, cell);
                fixedEndLayout.addView(cell);
            }

            // A new row per iteration, clipped to a rounded rectangle with the adapter's corner
            // radius; margins, background and the divider between its cells follow.
            TableRow tableRow = new TableRow(getContext(), tableAdapter.getRowCornerRadius());
            TableLayout.LayoutParams layout = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(layout);
            adjustBackground(tableRow, rowBackground);
            adjustMargin(tableRow, layout, tableAdapter.getRowMargin());
            adjustDividerVertical(tableAdapter, tableRow);
            tableLayout.addView(tableRow);
            for (int col = 0; col < tableAdapter.cols; col++) {

                // The fixed top and bottom rows are filled once, on the first table row
                if (row == 0) {
                    if (fixedTopAdapter != null) {
                        Cell cell = fixedTopAdapter.createCell(-1, col);
                        adjustMargin(fixedTopAdapter, cell);
                        fixedTopLayout.addView(cell);
                    }

                    if (fixedBottomAdapter != null) {
                        Cell cell = fixedBottomAdapter.createCell(-1, col);
                        adjustMargin(fixedBottomAdapter, cell);
                        fixedBottomLayout.addView(cell);
                    }
                }

                // Stored in the adapter's cell array at [row][col] and given the adapter's click
                // listeners before it is added.
                Cell cell = tableAdapter.createCell(row, col);
                adjustMargin(tableAdapter, cell);
                tableRow.addView(cell);
            }
        }

        // Runs after the loop so that the visibility flags and every adapter's cell sizes feed a
        // single padding pass.
        adjustPadding(fixedStartAdapter, fixedTopAdapter, fixedEndAdapter, fixedBottomAdapter);
    }

    /**
     * Inner, non-static row class that rounds its corners by clipping its canvas before drawing.
     */
    public class TableRow extends android.widget.TableRow {

        private float cornerRadius = 0f;
        private Path path;
        private Rect rect;
        private RectF rectF;

        public TableRow(Context context, float cornerRadius) {
            super(context);

            this.cornerRadius = cornerRadius;

            setClipChildren(true);

            path = new Path();
            rect = new Rect();
            rectF = new RectF();
        }

        /**
         * The clip rectangle is copied into rectF, and that rounded rectangle is added to `path`
         * on every draw before clipping the canvas to it.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            canvas.getClipBounds(rect);
            if (rect == null) {
                rectF.bottom = rectF.right = rectF.top = rectF.left = 0;
            } else {
                rectF.left = rect.left;
                rectF.top = rect.top;
                rectF.right = rect.right;
                rectF.bottom = rect.bottom;
            }
            path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);
            super.onDraw(canvas);
        }
    }
}
