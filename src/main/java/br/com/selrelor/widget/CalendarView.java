/*
 * Shows a horizontal strip of 365 day cells around a base date, with two arrows, a month/year
 * label and a central Button that holds the selected date. The constructor builds Attrs from the
 * size attribute and fixes the visible count before inflating. onFinishInflate wires the views and
 * calls setup, which creates the layout manager and Adapter, sets the base date to today and
 * scrolls that day to the middle. A finished scroll, an arrow tap and a cell tap each end in
 * setPosition, which copies a cell's date to the Button and calls the OnDateChangedListener when
 * the day changes.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.util.ExtendTouchableAreaRunnable;
import br.com.selrelor.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class CalendarView extends LinearLayout implements View.OnClickListener, OnItemClickListener {

    // Size modes for the size attribute; SIZE_SMALL picks the _small dimension set in Attrs, and
    // any other value picks the normal set.
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_SMALL = 1;

    // Number of day cells in the strip. The base date sits at index ITEM_COUNT / 2 = 182, so the
    // cells run from 182 days before it (index 0) to 182 days after it (index 364).
    public static final int ITEM_COUNT = 365;
    // Default for the visibleItems attribute; 5 gives a visibleItemsOffset of 2, so the middle
    // cell is two after the first visible one.
    public static final int VISIBLE_ITEM_COUNT = 5;

    // Day cell showing a two-digit day of month over a short weekday name; it is also the base
    // class of the central Button.
    public static class Item extends LinearLayout {

        protected Attrs attrs;
        protected Date date;

        private boolean today;

        protected TextView textViewDayOfMonth;
        protected TextView textViewDayOfWeek;

        /**
         * Used by the Adapter for cells built in code. attrs is stored only after the chained
         * constructor has run. onFinishInflate is called by hand because the framework calls it
         * only for views inflated from XML, so the child lookups and the sizing happen here.
         */
        public Item(Context context, Attrs attrs) {
            this(context, (AttributeSet) null);
            this.attrs = attrs;
            onFinishInflate();
        }

        public Item(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, R.attr.calendarViewItemStyle);
        }

        public Item(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                inflater.inflate(R.layout.widget_calendar_view_item, this, true);
            }
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();

            textViewDayOfMonth = (TextView) findViewById(R.id.calendar_view_item_textview_day_of_month);
            textViewDayOfWeek = (TextView) findViewById(R.id.calendar_view_item_textview_day_of_week);

            // attrs is null for views built through the AttributeSet constructors, such as the
            // Button, and those views keep the sizes from the layout.
            if (attrs != null) {
                setLayoutParams(new LinearLayout.LayoutParams(attrs.itemSize, attrs.itemSize));

                textViewDayOfMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.dayOfMonthTextSize);
                textViewDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.dayOfWeekTextSize);
            }
        }

        public Date getDate() {
            return date;
        }

        /**
         * Stores the date and redraws both labels in the default locale; for the 5th of a month,
         * the day label reads "05".
         */
        public void setDate(Date date) {
            this.date = date;

            SimpleDateFormat simpleDateFormatDayOfMonth = new SimpleDateFormat("dd", Locale.getDefault());
            setDayOfMonthText(simpleDateFormatDayOfMonth.format(date));

            SimpleDateFormat simpleDateFormatDayOfWeek = new SimpleDateFormat("EEE", Locale.getDefault());
            setDayOfWeekText(simpleDateFormatDayOfWeek.format(date));
        }

        public boolean isToday() {
            return today;
        }

        public void setToday(boolean today) {
            // The background changes only when the flag changes. Holders are rebound when
            // recycled, so each bind must set the flag again to clear a highlight left from an
            // earlier date.
            if (today != isToday()) {
                this.today = today;

                if (today) {
                    setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_calendar_view_item));
                } else {
                    setBackground(null);
                }
            }
        }

        public String getDayOfMonthText() {
            return textViewDayOfMonth.getText().toString();
        }

        public void setDayOfMonthText(String text) {
            textViewDayOfMonth.setText(text);
        }

        public String getDayOfWeekText() {
            return textViewDayOfWeek.getText().toString();
        }

        public void setDayOfWeekText(String text) {
            textViewDayOfWeek.setText(text);
        }

    }

    // Central cell that shows the selected date. CalendarView finds it in its layout, so it is
    // built through the AttributeSet constructors and its attrs stays null; its sizing comes from
    // setSize instead.
    public static class Button extends Item {

        /**
         * Instances built in code call onFinishInflate by hand, as the framework does not call it
         * for them.
         */
        public Button(Context context) {
            this(context, null);
            onFinishInflate();
        }

        public Button(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, R.attr.calendarViewItemStyle);
        }

        public Button(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();

            // The bold style and the colour are applied after the text appearance, which can set
            // both itself, so these calls decide the final look.
            textViewDayOfMonth.setTextAppearance(getContext(), R.style.TextAppearance_AppTheme_Large);
            textViewDayOfMonth.setTypeface(textViewDayOfMonth.getTypeface(), Typeface.BOLD);
            textViewDayOfWeek.setTypeface(textViewDayOfWeek.getTypeface(), Typeface.BOLD);
            setTextColor(R.color.text_primary_inverse);
        }

        /**
         * Needs a RelativeLayout parent, because it centers itself with a RelativeLayout rule.
         * Only the day-of-month text is resized; the weekday keeps its layout size.
         */
        public void setSize(Attrs attrs) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(attrs.buttonSize, attrs.buttonSize);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            setLayoutParams(params);

            textViewDayOfMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.buttonDayOfMonthTextSize);
        }

        /**
         * Takes a RecyclerView scroll state. When idle, the button is at full opacity with its
         * labels shown; while dragging or settling, it fades to 38% and its labels are hidden.
         */
        public void setState(int state) {
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                setAlpha(1);
                textViewDayOfMonth.setVisibility(VISIBLE);
                textViewDayOfWeek.setVisibility(VISIBLE);
            } else {
                setAlpha(.38f);
                textViewDayOfMonth.setVisibility(GONE);
                textViewDayOfWeek.setVisibility(GONE);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            setTextColor(enabled ? R.color.text_primary_inverse : R.color.text_secondary_inverse);
        }

        /**
         * Takes a colour resource id, not a colour value, and resolves it before applying it to
         * both labels.
         */
        public void setTextColor(@ColorRes int colorId) {
            int color = ContextCompat.getColor(getContext(), colorId);
            textViewDayOfMonth.setTextColor(color);
            textViewDayOfWeek.setTextColor(color);
        }

    }

    // Maps each position to the base date plus (position - 182) days. It holds no list, so the
    // count is fixed at ITEM_COUNT.
    public static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public Item item;

            ViewHolder(Item item) {
                super(item);
                this.item = item;
            }

            void setDate(Date date) {
                item.setDate(date);
                // The today flag is recomputed on every bind, from the current clock.
                item.setToday(DateUtils.isToday(date.getTime()));
            }

        }

        private Attrs attrs;
        private Context context;
        private Date date;
        private OnItemClickListener onItemClickListener;

        Adapter(Context context, Attrs attrs) {
            this.context = context;
            this.attrs = attrs;
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Adapter.ViewHolder(new Item(context, attrs));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // With no base date set, the offset is counted from the current moment, time of day
            // included.
            Calendar calendar = Calendar.getInstance();

            if (date != null) {
                calendar.setTime(date);
            }

            // Example: position 0 gives the base minus 182 days, position 182 gives the base
            // itself, and position 364 gives the base plus 182 days.
            calendar.add(Calendar.DAY_OF_YEAR, position - (ITEM_COUNT / 2));
            holder.setDate(calendar.getTime());

            // The listener is replaced on each bind and reads getAdapterPosition at click time, so
            // it reports where the holder is now rather than where it was first bound.
            holder.item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Adapter.this.onItemClickListener != null) {
                        Adapter.this.onItemClickListener.onClick(holder.item, holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }

        Date getDate() {
            return date;
        }

        /**
         * Does not notify the RecyclerView, so cells already bound keep their dates until they are
         * bound again.
         */
        void setDate(Date date) {
            this.date = date;
        }

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

    }

    // Pixel sizes for one size mode, read once. As an inner class it reads the enclosing view's
    // resources.
    private class Attrs {

        int navigationSize;
        int itemSize;
        int buttonSize;
        int recyclerViewSize;
        int monthYearTextSize;
        int dayOfMonthTextSize;
        int dayOfWeekTextSize;
        int buttonDayOfMonthTextSize;

        Attrs(@IntRange(from = SIZE_NORMAL, to = SIZE_SMALL) int size) {
            if (size == SIZE_SMALL) {
                navigationSize = get(R.dimen.calendar_view_navigation_size_small);
                itemSize = get(R.dimen.calendar_view_item_size_small);
                buttonSize = get(R.dimen.calendar_view_button_size_small);
                recyclerViewSize = get(R.dimen.calendar_view_recyclerview_size_small);
                monthYearTextSize = get(R.dimen.calendar_view_month_year_text_size_small);
                dayOfMonthTextSize = get(R.dimen.calendar_view_day_of_month_text_size_small);
                dayOfWeekTextSize = get(R.dimen.calendar_view_day_of_week_text_size_small);
                buttonDayOfMonthTextSize = get(R.dimen.calendar_view_button_day_of_month_text_size_small);
            } else {
                navigationSize = get(R.dimen.calendar_view_navigation_size);
                itemSize = get(R.dimen.calendar_view_item_size);
                buttonSize = get(R.dimen.calendar_view_button_size);
                recyclerViewSize = get(R.dimen.calendar_view_recyclerview_size);
                monthYearTextSize = get(R.dimen.calendar_view_month_year_text_size);
                dayOfMonthTextSize = get(R.dimen.calendar_view_day_of_month_text_size);
                dayOfWeekTextSize = get(R.dimen.calendar_view_day_of_week_text_size);
                buttonDayOfMonthTextSize = get(R.dimen.calendar_view_button_day_of_month_text_size);
            }
        }

        private int get(int resId) {
            // getDimension returns pixels as a float and the cast drops the fraction, so 48.7 px
            // becomes 48.
            return (int) getResources().getDimension(resId);
        }

    }

    public interface OnDateChangedListener {
        void onDateChanged(Date date);
    }

    private Adapter adapter;
    // Own flag read by isEnabled, the scroll listener and the touch listener; it starts true.
    private boolean enabled = true;
    private Attrs attrs;
    private Button button;
    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    private ImageView imageViewToday;
    private LinearLayoutManager layoutManager;
    private OnDateChangedListener onDateChangedListener;
    private int position;
    private RecyclerView recyclerView;
    private TextView textViewMonthYear;
    private int visibleItems;
    // Index distance from the first visible cell to the middle one, equal to visibleItems / 2.
    private int visibleItemsOffset;

    // Path for views built in code: this view is not inflated from XML, so onFinishInflate is
    // called by hand after the three-argument constructor has inflated the layout.
    public CalendarView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.calendarViewStyle);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attrs and the visible count are set here, before inflation, because onFinishInflate and
        // setup read both.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);

        try {
            setSize(typedArray.getInt(R.styleable.CalendarView_size, SIZE_NORMAL));
            setVisibleItems(typedArray.getInt(R.styleable.CalendarView_visibleItems, VISIBLE_ITEM_COUNT));
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_calendar_view, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.recyclerView = (RecyclerView) findViewById(R.id.calendar_view_recyclerview);

        this.imageViewLeft = (ImageView) findViewById(R.id.calendar_view_imageview_left);
        this.imageViewRight = (ImageView) findViewById(R.id.calendar_view_imageview_right);
        this.imageViewToday = (ImageView) findViewById(R.id.calendar_view_imageview_today);

        this.textViewMonthYear = (TextView) findViewById(R.id.calendar_view_textview_month_year);

        // The layout must declare this view as CalendarView.Button for the cast to hold.
        this.button = (Button) findViewById(R.id.calendar_view_button);

        this.imageViewLeft.setOnClickListener(this);
        this.imageViewRight.setOnClickListener(this);
        this.button.setOnClickListener(this);

        // Each arrow takes navigationSize in width and the full height of the row.
        imageViewLeft.setLayoutParams(new LinearLayout.LayoutParams(attrs.navigationSize, LayoutParams.MATCH_PARENT));
        imageViewRight.setLayoutParams(new LinearLayout.LayoutParams(attrs.navigationSize, LayoutParams.MATCH_PARENT));

        textViewMonthYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.monthYearTextSize);

        button.setSize(attrs);

        int defaultPadding = (int) getContext().getResources().getDimension(R.dimen.view_size_small);

        // Grows the arrows' touch targets by the small view size. Each arrow's array holds a 0 at
        // a different place, so one side of each arrow is not extended.
        ViewUtils.extendTouchableArea(this,
                new ExtendTouchableAreaRunnable.ViewArea(imageViewLeft, new int[]{defaultPadding, defaultPadding, 0, defaultPadding}),
                new ExtendTouchableAreaRunnable.ViewArea(imageViewRight, new int[]{0, defaultPadding, defaultPadding, defaultPadding}));

        // setup needs the views found above, so it must run last.
        setup();
    }

    private void setup() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        adapter = new Adapter(getContext(), attrs);
        adapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // The width fits exactly visibleItems cells; with 48 px cells and 5 visible, the strip is
        // 240 px wide.
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(attrs.itemSize * visibleItems, LayoutParams.MATCH_PARENT));

        // The snap helper centers the cell nearest the middle. With an odd cell count and a width
        // of whole cells, this lines the cells up with the edges, so the first visible index plus
        // visibleItemsOffset is the middle cell.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When disabled, scroll events change neither the selection nor the button.
                if (isEnabled()) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Only a finished scroll commits the middle cell's date to the button and the
                    // listener.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        setPosition(getPosition());
                    }

                    button.setState(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isEnabled()) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The label follows the middle cell while the strip moves. The cell is null if
                    // it is not laid out, and the label then stays as it was.
                    Item item = (Item) layoutManager.findViewByPosition(getPosition());

                    if (item == null) {
                        return;
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("MMM > yyyy", Locale.getDefault());
                    Date date = item.getDate();

                    textViewMonthYear.setText(sdf.format(date));

                    if (DateUtils.isToday(date.getTime())) {
                        textViewMonthYear.setTypeface(textViewMonthYear.getTypeface(), Typeface.BOLD);
                        imageViewToday.setVisibility(VISIBLE);
                    } else {
                        // Typeface.create with NORMAL builds a plain face from the current one;
                        // passing the bold face with style NORMAL would leave it bold.
                        textViewMonthYear.setTypeface(Typeface.create(textViewMonthYear.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                        imageViewToday.setVisibility(GONE);
                    }
                }
            }
        });

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch while disabled, so the strip cannot be
                // dragged.
                return !enabled;
            }
        });

        // The base date becomes today at midnight, and the button shows it too.
        setDate(Calendar.getInstance().getTime());

        // Puts the base cell in the middle; with 5 visible, the first visible index is 182 - 2 =
        // 180.
        scrollToPosition((ITEM_COUNT / 2) - visibleItemsOffset, false, null);
    }

    // Brings a position into view after clamping it to 0..364. The non-smooth scroll moves only as
    // far as needed to show the cell, so the cell may land at either edge. A smooth scroll runs
    // only when snapPreference is given; with null, nothing moves.
    public void scrollToPosition(int position, boolean smooth, @Nullable Integer snapPreference) {
        // The unclamped value is stored.
        this.position = position;

        if (position < 0) {
            position = 0;
        } else if (position > ITEM_COUNT - 1) {
            position = ITEM_COUNT - 1;
        }

        if (!smooth) {
            layoutManager.scrollToPosition(position);
        } else if (snapPreference != null) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getHorizontalSnapPreference() {
                    return snapPreference;
                }
            };

            scroller.setTargetPosition(position);

            layoutManager.startSmoothScroll(scroller);
        }
    }

    // Jumps so that the given day, stripped of its time, becomes the middle cell, and shows that
    // day on the button directly; no OnDateChangedListener call is made here.
    public void scrollToDate(Date date) {
        date = DateHelper.stripOfTime(date);
        // The adapter's date sits at index ITEM_COUNT / 2, so the whole days from it give the
        // target's index, before the first layout as well as after it. The day count is rounded,
        // so a DST shift (a 23 or 25 hour span) does not cut it short.
        int first = Math.max(0, Math.min(ITEM_COUNT - 1, ITEM_COUNT / 2 + DateHelper.differenceInDays(adapter.getDate(), date) - visibleItemsOffset));
        this.position = first;
        // Offset 0 places the first cell at the left edge, so a width of whole cells leaves the
        // target in the middle. Example with 5 visible and today as base: 10 days ahead gives 182
        // + 10 - 2 = 190, with the target at 192; 200 days ahead gives 380, clamped to 364.
        layoutManager.scrollToPositionWithOffset(first, 0);

        button.setDate(date);
    }

    // Shows the cell before the first visible one, then selects the day before the current middle.
    // getPosition still reads the layout from before the scroll, which takes effect on the next
    // layout pass. Example: with first visible 180, index 181 is selected.
    public void scrollLeft() {
        scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1, false, null);
        setPosition(getPosition() - 1);
    }

    // Mirror of scrollLeft: shows the cell after the last visible one and selects the day after
    // the middle.
    public void scrollRight() {
        scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1, false, null);
        setPosition(getPosition() + 1);
    }

    // The selected date is the one held by the button.
    public Date getDate() {
        return button.getDate();
    }

    // Sets the base date for the whole strip and is called only from setup. The time is stripped,
    // so adapter positions are whole days from midnight.
    private void setDate(Date date) {
        date = DateHelper.stripOfTime(date);

        adapter.setDate(date);
        button.setDate(date);
    }

    // Looks up the laid-out cell at the position; if that cell is off screen, nothing happens.
    // Days are compared as dd/MM/yyyy text, so a different time on the same day is not a change,
    // and the listener fires only for a new day.
    private void setPosition(int position) {
        Item item = (Item) layoutManager.findViewByPosition(position);

        if (item != null) {
            Date date = item.getDate();

            if (!DateHelper.compare(button.getDate(), date, "dd/MM/yyyy")) {
                button.setDate(date);

                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged(date);
                }
            }
        }
    }

    private void setSize(@IntRange(from = SIZE_NORMAL, to = SIZE_SMALL) int size) {
        attrs = new Attrs(size);
    }

    // An even count has no middle cell, so it drops by one: 4 becomes 3 with offset 1, while 5
    // stays 5 with offset 2. The strip width is computed from this value only in setup.
    public void setVisibleItems(int visibleItems) {
        if (visibleItems % 2 == 0) {
            visibleItems--;
        }

        this.visibleItems = visibleItems;
        this.visibleItemsOffset = visibleItems / 2;
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    // Adapter index of the middle visible cell: the first visible index plus the offset.
    public int getPosition() {
        return layoutManager.findFirstVisibleItemPosition() + visibleItemsOffset;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    // The arrows become INVISIBLE rather than GONE, so they keep their space and the row does not
    // shift.
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (enabled) {
            imageViewLeft.setVisibility(VISIBLE);
            imageViewRight.setVisibility(VISIBLE);
        } else {
            imageViewLeft.setVisibility(INVISIBLE);
            imageViewRight.setVisibility(INVISIBLE);
        }

        this.button.setEnabled(enabled);
    }

    // Only the two arrows are matched by id; any other click falls through.
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.calendar_view_imageview_left) {
            scrollLeft();
        } else if (id == R.id.calendar_view_imageview_right) {
            scrollRight();
        }
    }

    @Override
    public void onClick(CalendarView.Item item, int position) {
        if (isEnabled()) {
            setPosition(position);

            if (position <= layoutManager.findFirstVisibleItemPosition() + visibleItemsOffset) {
                position -= visibleItemsOffset;
            } else {
                position += visibleItemsOffset;
            }

            scrollToPosition(position, false, null);
        }
    }

}
