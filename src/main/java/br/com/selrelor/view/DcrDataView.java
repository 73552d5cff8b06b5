/*
 * A CoordinatorLayout that inflates view_dcr_data and shows a calendar, company and team spinners,
 * and code, status, user and date details. Child views are looked up in onFinishInflate, and the
 * setters forward straight to them, so none works before that lookup. It also switches between the
 * info block and a not-found message, adjusts header padding for the icon, and slides the header
 * away. The header height is refreshed on each measure so the hide animation knows how far to
 * move.
 */
package br.com.selrelor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.DimensUtils;
import br.com.selrelor.widget.CalendarView;
import br.com.selrelor.widget.Spinner;
import br.com.selrelor.widget.TextViewCode;
import br.com.selrelor.widget.TextViewDate;
import br.com.selrelor.widget.TextViewStatus;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ListItem;

import java.util.Date;

public class DcrDataView extends CoordinatorLayout {

    private CalendarView calendarView;
    private LinearLayout layoutHeader;
    private Spinner spinnerCompany;
    private Spinner spinnerTeam;

    private LinearLayout layoutInfo;
    private TextViewCode textViewCode;
    private TextViewStatus textViewStatus;
    private TextView textViewUser;
    private TextViewDate textViewDate;
    private TextView textViewNotFound;

    private ImageView imageViewIcon;

    private int headerHeight;

    public DcrDataView(Context context) {
        // The framework calls onFinishInflate only for XML inflation, so a code-built instance
        // calls it here to bind the children the constructor already inflated.
        this(context, null);
        onFinishInflate();
    }

    public DcrDataView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DcrDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout's views are added under this view, which is why findViewById in
        // onFinishInflate can find them.
        inflater.inflate(R.layout.view_dcr_data, this, true);
        setFitsSystemWindows(true);
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layoutHeader = (LinearLayout) findViewById(R.id.dcr_layout_header);
        calendarView = (CalendarView) findViewById(R.id.dcr_calendar);
        spinnerCompany = (Spinner) findViewById(R.id.dcr_spinner_company);
        spinnerTeam = (Spinner) findViewById(R.id.dcr_spinner_team);
        layoutInfo = (LinearLayout) findViewById(R.id.dcr_layout_info);
        textViewCode = (TextViewCode) findViewById(R.id.dcr_textview_code);
        textViewStatus = (TextViewStatus) findViewById(R.id.dcr_textview_status);
        textViewUser = (TextView) findViewById(R.id.dcr_textview_user);
        textViewDate = (TextViewDate) findViewById(R.id.dcr_textview_date);
        textViewNotFound = (TextView) findViewById(R.id.dcr_textview_not_found);
        imageViewIcon = (ImageView) findViewById(R.id.dcr_imageview_icon);
    }

    public void setCalendarDate(Date date) {
        calendarView.scrollToDate(date);
    }

    public <I extends ListItem<I, ?, M>, M> void setCompanyAdapter(SpinnerListAdapter<I, M> adapter) {
        spinnerCompany.setAdapter(adapter);
    }

    public <I extends ListItem<I, ?, M>, M> void setTeamAdapter(SpinnerListAdapter<I, M> adapter) {
        spinnerTeam.setAdapter(adapter);
    }

    public <M> void setSelectedCompany(M model) {
        spinnerCompany.setSelected(model);
    }

    public <M> void setSelectedTeam(M model) {
        setSelectedTeam(model,true);
    }

    public <M> void setSelectedTeam(M model, boolean skipDuplicates) {
        spinnerTeam.setSelected(model, skipDuplicates);
    }

    public void setCode(String code, int status) {
        textViewCode.setText(code);
        textViewCode.setStatus(status);
    }

    public void setStatus(int status, @StringRes int statusText) {
        textViewStatus.setStatus(status, statusText);
    }

    public void setStatus(int status, String statusText) {
        textViewStatus.setStatus(status, statusText);
    }

    public void setUserText(String text) {
        // The dcr_textview_user label is joined to the given text with a single space.
        text = getResources().getString(R.string.dcr_textview_user) + " " + text;
        textViewUser.setText(text);
    }

    public void setDateText(String text) {
        textViewDate.setDateText(text);
    }

    public void setTimeText(String text) {
        textViewDate.setTimeText(text);
    }

    public void setDcrFound(boolean found) {
        // INVISIBLE rather than GONE keeps both views' space reserved, so toggling never shifts
        // the layout.
        if (found) {
            layoutInfo.setVisibility(VISIBLE);
            textViewNotFound.setVisibility(INVISIBLE);
        } else {
            layoutInfo.setVisibility(INVISIBLE);
            textViewNotFound.setVisibility(VISIBLE);
        }
    }

    public void setIcon(Drawable icon) {
        imageViewIcon.setImageDrawable(icon);
    }

    public void setIconVisible(boolean iconVisible) {
        // getDimension already returns pixels; zero keeps zero.
        float padding = iconVisible ? getContext().getResources().getDimension( R.dimen.fab_overlap_margin) : 0;
        // Start, top and end padding are copied from layoutInfo. Only the bottom changes:
        // fab_overlap_margin while the icon shows, and nothing once it is GONE.
        layoutHeader.setPadding(layoutInfo.getPaddingStart(), layoutInfo.getPaddingTop(),
                layoutInfo.getPaddingEnd(), (int) padding);
        imageViewIcon.setVisibility(iconVisible ? VISIBLE : GONE);
    }

    public void setOnDateChangeListener(CalendarView.OnDateChangedListener listener) {
        calendarView.setOnDateChangedListener(listener);
    }

    public void setCalendarEnabled(boolean enabled) {
        calendarView.setEnabled(enabled);
    }

    public void setCompanyEnabled(boolean enabled) {
        spinnerCompany.setEnabled(enabled);
    }

    public void setTeamEnabled(boolean enabled) {
        spinnerTeam.setEnabled(enabled);
    }

    public void hideHeader() {
        // This acts only from VISIBLE. The header slides up by headerHeight and becomes GONE only
        // when the animation ends.
        if (layoutHeader.getVisibility() == VISIBLE) {
            // animate() returns the view's shared animator, so this listener replaces any that
            // showHeader left.
            layoutHeader.animate().translationY(-headerHeight).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutHeader.clearAnimation();
                    layoutHeader.setVisibility(GONE);
                }

            });
        }
    }

    public void showHeader() {
        // The header must become VISIBLE at the start, before sliding from -headerHeight back to
        // 0, or the slide would not be seen.
        if (layoutHeader.getVisibility() == GONE) {
            layoutHeader.animate().translationY(0).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    layoutHeader.clearAnimation();
                    layoutHeader.setVisibility(VISIBLE);
                }

            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight reports the last layout, not this measure, so headerHeight stays 0 until the
        // header has been laid out once.
        headerHeight = layoutHeader.getHeight();
    }

}
