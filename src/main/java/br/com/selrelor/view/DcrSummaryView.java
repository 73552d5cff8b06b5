package br.com.selrelor.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.CalendarView;
import br.com.selrelor.widget.ListDialog;
import br.com.selrelor.widget.Spinner;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ListItem;
import br.com.selrelor.widget.summary.DcrSummaryFactual;
import br.com.selrelor.widget.summary.DcrSummaryProduction;

import java.util.Date;
import java.util.List;

/**
 * Day summary screen: a calendar, company and team multiple choice spinners with a select-all
 * switch, and the production and factual summaries of the selection.
 */
public class DcrSummaryView extends LinearLayout {

    private CalendarView calendarView;
    private Switch switchAll;
    private Spinner spinnerCompany;
    private Spinner spinnerTeam;

    private LinearLayout layoutProduction;
    private DcrSummaryProduction summaryProduction;
    private LinearLayout layoutFactual;
    private DcrSummaryFactual summaryFactual;
    private TextView textViewNotFound;

    private DcrSummaryViewListener listener;

    public DcrSummaryView(Context context) {
        // Code-built instances never get the inflation callback, so it is called here to bind the
        // child views.
        this(context, null);
        onFinishInflate();
    }

    public DcrSummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DcrSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_dcr_summary, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        calendarView = (CalendarView) findViewById(R.id.dcr_summary_calendar);
        switchAll = (Switch) findViewById(R.id.dcr_summary_switch_all);
        spinnerCompany = (Spinner) findViewById(R.id.dcr_summary_spinner_company);
        spinnerTeam = (Spinner) findViewById(R.id.dcr_summary_spinner_team);
        layoutProduction = (LinearLayout) findViewById(R.id.dcr_summary_layout_production);
        summaryProduction = (DcrSummaryProduction) findViewById(R.id.dcr_summary_production);
        layoutFactual = (LinearLayout) findViewById(R.id.dcr_summary_layout_factual);
        summaryFactual = (DcrSummaryFactual) findViewById(R.id.dcr_summary_factual);
        textViewNotFound = (TextView) findViewById(R.id.dcr_summary_textview_not_found);

        // The switch reports every change, whether made by the user or by setSelectedAll.
        switchAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onSwitch(isChecked);
                }
            }
        });

        // Only Done confirms the items picked in a multiple choice list; back and fling restore
        // the previous selection.
        spinnerCompany.setClearable(true);
        spinnerCompany.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int reason) {
                if (reason == ListDialog.DISMISS_DONE && listener != null) {
                    listener.onCompanyDoneClick();
                }
            }
        });
        spinnerTeam.setClearable(true);
        spinnerTeam.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int reason) {
                if (reason == ListDialog.DISMISS_DONE && listener != null) {
                    listener.onTeamDoneClick();
                }
            }
        });
    }

    public void setCalendarDate(Date date) {
        calendarView.scrollToDate(date);
    }

    public void setOnDateChangeListener(CalendarView.OnDateChangedListener listener) {
        calendarView.setOnDateChangedListener(listener);
    }

    public void setDcrSummaryViewListener(@Nullable DcrSummaryViewListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the select-all switch on or off and always reports it through
     * {@link DcrSummaryViewListener#onSwitch(boolean)}, once, even when the switch already had
     * that state.
     */
    public void setSelectedAll(boolean selected) {
        if (switchAll.isChecked() != selected) {
            // The change listener reports it.
            switchAll.setChecked(selected);
        } else if (listener != null) {
            listener.onSwitch(selected);
        }
    }

    public <I extends ListItem<I, ?, M>, M> void setCompanyAdapter(@NonNull SpinnerListAdapter<I, M> adapter) {
        spinnerCompany.setAdapter(adapter);
    }

    public <I extends ListItem<I, ?, M>, M> void setTeamAdapter(@NonNull SpinnerListAdapter<I, M> adapter) {
        spinnerTeam.setAdapter(adapter);
    }

    /**
     * Marks the companies as selected; null clears only the shown text.
     *
     * @param notify Whether the selection listeners are told of the change
     */
    public <M> void setSelectedCompanies(@Nullable List<M> models, boolean notify) {
        spinnerCompany.setSelected(models, notify);
    }

    /**
     * Marks the teams as selected; null clears only the shown text.
     *
     * @param notify Whether the selection listeners are told of the change
     */
    public <M> void setSelectedTeams(@Nullable List<M> models, boolean notify) {
        spinnerTeam.setSelected(models, notify);
    }

    /**
     * Shows the production summary pages, or hides the production summary for null.
     */
    public void setupProduction(@Nullable PagerAdapter adapter) {
        if (adapter != null) {
            summaryProduction.setAdapter(adapter);
            layoutProduction.setVisibility(VISIBLE);
        } else {
            layoutProduction.setVisibility(GONE);
            summaryProduction.setAdapter(null);
        }
        updateNotFound();
    }

    /**
     * Shows the workforce and equipment factual summaries. A null summary shows no rows and a zero
     * total; with both null the factual summary is hidden.
     */
    public void setupFactual(@Nullable DcrSummaryFactual.Summary functionSummary,
                             @Nullable DcrSummaryFactual.Summary equipmentSummary) {
        summaryFactual.clearWorkforce();
        summaryFactual.clearEquipment();

        if (functionSummary != null) {
            for (DcrSummaryFactual.SummaryItem item : functionSummary.items) {
                summaryFactual.addWorkforceItem(createFactualItem(item));
            }
        }
        summaryFactual.setWorkforceTotalText(
                String.valueOf(functionSummary != null ? functionSummary.sum : 0));

        if (equipmentSummary != null) {
            for (DcrSummaryFactual.SummaryItem item : equipmentSummary.items) {
                summaryFactual.addEquipmentItem(createFactualItem(item));
            }
        }
        summaryFactual.setEquipmentTotalText(
                String.valueOf(equipmentSummary != null ? equipmentSummary.sum : 0));

        layoutFactual.setVisibility(functionSummary != null || equipmentSummary != null
                ? VISIBLE : GONE);
        updateNotFound();
    }

    private DcrSummaryFactual.DcrSummaryFactualItem createFactualItem(DcrSummaryFactual.SummaryItem item) {
        DcrSummaryFactual.DcrSummaryFactualItem view = new DcrSummaryFactual.DcrSummaryFactualItem(getContext());
        view.setDescriptionText(item.description);
        view.setQuantityText(String.valueOf(item.sum));
        view.setObservationVisible(false);
        return view;
    }

    /**
     * Shows the not-found text while both summaries are hidden.
     */
    private void updateNotFound() {
        textViewNotFound.setVisibility(layoutProduction.getVisibility() == GONE
                && layoutFactual.getVisibility() == GONE ? VISIBLE : GONE);
    }

    public interface DcrSummaryViewListener {

        void onCompanyDoneClick();

        void onTeamDoneClick();

        void onSwitch(boolean isChecked);
    }
}
