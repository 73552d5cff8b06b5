/*
 * Renders a project's money progress and its deadline as two stacked horizontal bar charts plus
 * text labels, inflated from a layout into this vertical LinearLayout. setTotal, setProgress and
 * setDeadline only store values in fields. recalculate then turns those values into percentages of
 * the total and of the deadline span, writes every label, rebuilds both charts through updateChart
 * and slides the deadline label with translateTextViewChartDeadline. onFinishInflate binds the
 * child views, resolves the segment colors and configures both charts, so it has to run before
 * recalculate.
 */
package br.com.selrelor.view.dashboard;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.util.DimensUtils;
import br.com.selrelor.widget.HorizontalBarChart;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProjectProgressDashboard extends LinearLayout {

    /**
     * Base for both money percentages in recalculate; zero or less leaves them at 0.
     */
    private float total;
    /**
     * Set together with sum by setProgress. The middle bar segment is sum's percentage minus
     * progress's, so sum is expected to be at least progress.
     */
    private float progress;
    private float sum;
    private Date deadlineInitialDate;
    private Date deadlineFinalDate;
    /**
     * Resolved ARGB colors, one per stacked segment in order, filled in onFinishInflate.
     */
    private int[] progressColors;
    /**
     * Transparent, primary, transparent, so only the narrow middle segment of the deadline bar
     * shows, as a marker.
     */
    private int[] deadlineColors;
    /**
     * Its width, less 32dp, is the track along which the deadline label is placed.
     */
    private LinearLayout layoutChart;
    private HorizontalBarChart chartProgress;
    private HorizontalBarChart chartDeadline;
    private TextView textViewChartProgress;
    private TextView textViewChartDeadline;
    private TextView textViewChartSum;
    private TextView textViewProgress;
    private TextView textViewProgressPercentage;
    private TextView textViewDeadlinePercentage;
    private TextView textViewDeadlineInitialDate;
    private TextView textViewDeadlineFinalDate;
    private TextView textViewSum;
    private TextView textViewSumPercentage;
    private TextView textViewTotal;
    private TextView textViewTotalPercentage;

    /**
     * Views built in code skip XML inflation, so onFinishInflate is called here to bind the
     * children and set up the charts; on the XML path the framework makes that call.
     */
    public ProjectProgressDashboard(Context context) {
        this(context, null);
        this.onFinishInflate();
    }

    public ProjectProgressDashboard(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProjectProgressDashboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the layout to this view so its children can be found by findViewById in
        // onFinishInflate.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.view_dashboard_project_progress, this, true);
        }

        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        layoutChart = (LinearLayout) this.findViewById(R.id.dashboard_project_progress_chart_layout);
        chartProgress = (HorizontalBarChart) this.findViewById(R.id.dashboard_project_progress_chart_progress);
        chartDeadline = (HorizontalBarChart) this.findViewById(R.id.dashboard_project_progress_chart_deadline);
        textViewChartProgress = (TextView) this.findViewById(R.id.dashboard_project_progress_chart_textview_progress);
        textViewChartDeadline = (TextView) this.findViewById(R.id.dashboard_project_progress_chart_textview_deadline);
        textViewChartSum = (TextView) this.findViewById(R.id.dashboard_project_progress_chart_textview_sum);
        textViewProgress = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_progress);
        textViewProgressPercentage = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_progress_percentage);
        textViewDeadlinePercentage = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_deadline_percentage);
        textViewDeadlineInitialDate = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_deadline_initial_date);
        textViewDeadlineFinalDate = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_deadline_final_date);
        textViewSum = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_sum);
        textViewSumPercentage = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_sum_percentage);
        textViewTotal = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_total);
        textViewTotalPercentage = (TextView) this.findViewById(R.id.dashboard_project_progress_textview_total_percentage);

        // Order matches the stack segments built in updateChart: up to progress, progress to sum,
        // and the rest.
        this.progressColors = this.createColorArray(R.color.accent, R.color.md_grey_400, R.color.md_grey_300);
        this.deadlineColors = this.createColorArray(android.R.color.transparent, R.color.primary, android.R.color.transparent);

        // Only the progress chart accepts touch; the deadline chart just marks a position.
        this.setupChart(chartProgress, true);
        this.setupChart(chartDeadline, false);
    }

    /**
     * Strips the chart down to a bare bar. Zero viewport offsets let the bar fill the view, and
     * there is no description, grid, shadow, axes or legend, and no zoom or drag.
     */
    private void setupChart(HorizontalBarChart chart, boolean touchEnabled) {
        chart.setViewPortOffsets(0, 0, 0, 0);

        chart.getDescription().setEnabled(false);

        // A limit of 0 keeps MPAndroidChart from drawing numeric values on the bar.
        chart.setMaxVisibleValueCount(0);
        chart.setTouchEnabled(touchEnabled);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);

        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setEnabled(false);
        leftYAxis.setSpaceBottom(0);
        leftYAxis.setSpaceTop(0);
        // Fixing the value axis to 0..100 with no padding makes a stack that sums to 100 span
        // exactly the full width.
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setAxisMaximum(100);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Replaces the chart data with one stacked entry of three segments: 0 to initialValue,
     * initialValue to finalValue, and finalValue to 100. For example, initial 25 and final 60 give
     * stacks 25, 35 and 40. colors holds resolved ints, one per segment. When animated, animateY
     * runs over the long animation duration; otherwise invalidate only redraws.
     */
    private void updateChart(HorizontalBarChart chart, float initialValue, float finalValue, @ColorRes int[] colors, boolean animated) {
        float middleValue = finalValue - initialValue;
        IBarDataSet dataset;
        BarData data;
        List<BarEntry> entries = new ArrayList<>();

        entries.add(new BarEntry(0, new float[]{initialValue, middleValue, 100 - initialValue - middleValue}));

        dataset = new BarDataSet(entries, null);
        ((BarDataSet) dataset).setColors(colors);

        data = new BarData(dataset);
        chart.setData(data);

        if (animated) {
            chart.animateY(this.getResources().getInteger(R.integer.animation_duration_long));
        } else {
            chart.invalidate();
        }
    }

    /**
     * Slides the deadline label sideways so it centers over percentage of the chart track, clamped
     * at both ends.
     */
    private void translateTextViewChartDeadline(@FloatRange(from = 0.0) final float percentage, final boolean animated) {
        // New text can change the label's width, so a layout pass is requested first, and the
        // widths are read inside post, after that pass.
        textViewChartDeadline.requestLayout();
        textViewChartDeadline.invalidate();

        textViewChartDeadline.post(new Runnable() {
            @Override
            public void run() {
                int size = (int) (layoutChart.getWidth() - DimensUtils.toPx(getContext(), 32));
                int textSize = textViewChartDeadline.getWidth();
                // Example with size 400 and a label 100 wide: at 30% newPosition is 120, between
                // 50 and 350, so the label starts at 70, centered. At 95% it is 380, past 350, so
                // it sits flush right at 300. At 10% it is 40, under 50, so it stays at 0.
                float newPosition = (int) (percentage / 100 * size);
                int textPosition = 0;

                // keep the label inside the chart bounds
                if (newPosition >= textSize / 2) {
                    if (newPosition <= size - textSize / 2) {
                        textPosition = (int) (newPosition - (textSize / 2));
                    } else {
                        textPosition = (int) (size - textSize);
                    }
                }

                // Each run animates from 0, so the label starts again at the left edge rather than
                // from its last position; a zero duration jumps straight to textPosition.
                ObjectAnimator animator = ObjectAnimator.ofFloat(textViewChartDeadline, "translationX", 0, textPosition);
                animator.setDuration(animated ? getResources().getInteger(R.integer.animation_duration_long) : 0);
                animator.start();
            }
        });
    }

    /**
     * Resolves three color resources to ARGB ints, without a theme.
     */
    private int[] createColorArray(@ColorRes int first, @ColorRes int middle, @ColorRes int last) {
        return new int[]{
                ResourcesCompat.getColor(getResources(), first, null),
                ResourcesCompat.getColor(getResources(), middle, null),
                ResourcesCompat.getColor(getResources(), last, null)
        };
    }

    /**
     * None of the setters refresh the views; the values show on the next recalculate call.
     */
    public void setTotal(@FloatRange(from = 0.0) float total) {
        this.total = total;
    }

    public void setProgress(@FloatRange(from = 0.0) float progress, @FloatRange(from = 0.0) float sum) {
        this.progress = progress;
        this.sum = sum;
    }

    public void setDeadline(@NonNull Date initialDate, @NonNull Date finalDate) {
        this.deadlineInitialDate = initialDate;
        this.deadlineFinalDate = finalDate;
    }

    /**
     * Derives every percentage from the stored fields, writes all labels and rebuilds both charts;
     * animated is passed on to the chart and label animations.
     */
    @SuppressLint("SetTextI18n")
    public void recalculate(boolean animated) {
        float progressPercentage = 0;
        float sumPercentage = 0;
        float deadlinePercentage = 0;
        float deadlinePercentageChart;
        Date now = new Date();
        DecimalFormat decimalFormat;

        if (total > 0) {
            // Example: total 200, progress 50 and sum 120 give 25 and 60.
            progressPercentage = (100 / total) * progress;
            sumPercentage = (100 / total) * sum;
        }

        // Locale-aware one-decimal format, so the separator follows the device locale, as in 25.0
        // or 25,0.
        decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        decimalFormat.applyPattern("0.0");

        // Share of the deadline span already elapsed: if differenceInDays gives 10 to now and 40
        // for the whole span, the deadline reads 25%.
        float toDeadline = DateHelper.differenceInDays(deadlineInitialDate, now);
        float deadlineTotal = DateHelper.differenceInDays(deadlineInitialDate, deadlineFinalDate);

        // A zero-length span leaves the percentage at 0 instead of dividing by zero.
        if (deadlineTotal != 0) {
            deadlinePercentage = toDeadline / deadlineTotal * 100;

            // Before the initial date the ratio is negative and becomes 0; past the final date it
            // exceeds 100 and becomes 100.
            if (deadlinePercentage < 0) {
                deadlinePercentage = 0;
            } else if (deadlinePercentage > 100) {
                deadlinePercentage = 100;
            }
        }


        // This chart copy is clamped to 0.5..99.5 so the one-unit marker from value-0.5 to
        // value+0.5 stays inside 0..100; for example, 0 becomes 0.5, giving stacks 0, 1 and 99.
        // The text keeps the unclamped value.
        deadlinePercentageChart = deadlinePercentage;

        if (deadlinePercentageChart < 0.5) {
            deadlinePercentageChart = 0.5f;
        } else if (deadlinePercentageChart > 99.5) {
            deadlinePercentageChart = 99.5f;
        }

        // update views
        textViewChartProgress.setText(
                decimalFormat.format(progressPercentage) + "% "
                        + getResources().getString(R.string.dashboard_project_progress_chart_textview_progress));

        // Below 50% the percentage comes before the caption; at 50% or more it follows the
        // caption.
        if (deadlinePercentage < 50) {
            textViewChartDeadline.setText(
                    decimalFormat.format(deadlinePercentage) + "% "
                            + getResources().getString(R.string.dashboard_project_progress_chart_textview_deadline));
        } else {
            textViewChartDeadline.setText(
                    getResources().getString(R.string.dashboard_project_progress_chart_textview_deadline) + " "
                            + decimalFormat.format(deadlinePercentage) + "%");
        }

        textViewChartSum.setText(
                getResources().getString(R.string.dashboard_project_progress_chart_textview_sum) + " "
                        + decimalFormat.format(sumPercentage) + "%");

        this.updateChart(chartProgress, progressPercentage, sumPercentage, progressColors, animated);
        // A 30% deadline gives a marker from 29.5 to 30.5, in primary between two transparent
        // segments.
        this.updateChart(chartDeadline, deadlinePercentageChart - 0.5f, deadlinePercentageChart + 0.5f, deadlineColors, animated);
        this.translateTextViewChartDeadline(deadlinePercentage, animated);

        NumberFormat moneyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Dates read day/month/year; a date that was never set leaves its label empty.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        textViewProgress.setText(moneyFormat.format(progress));
        textViewProgressPercentage.setText(decimalFormat.format(progressPercentage) + "%");
        textViewDeadlinePercentage.setText(decimalFormat.format(deadlinePercentage) + "%");
        textViewDeadlineInitialDate.setText(deadlineInitialDate != null ? dateFormat.format(deadlineInitialDate) : null);
        textViewDeadlineFinalDate.setText(deadlineFinalDate != null ? dateFormat.format(deadlineFinalDate) : null);
        textViewSum.setText(moneyFormat.format(sum));
        textViewSumPercentage.setText(decimalFormat.format(sumPercentage) + "%");
        textViewTotal.setText(moneyFormat.format(total));
        // The total is the 100% reference, so it shows 100% unless it is zero or less.
        textViewTotalPercentage.setText(total > 0 ? "100%" : "0%");
    }
}
