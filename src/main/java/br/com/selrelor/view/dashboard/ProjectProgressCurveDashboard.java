/*
 * Draws a percentage progress curve as two overlaid lines in a LineChart: the whole series in grey
 * and the flagged range within it in the accent color. Callers fill a DataSet, marking which
 * points lie in the range, pass it to setData, then call recalculate, which rebuilds both line
 * sets from index and percentage and replaces the chart data. setData must come before
 * recalculate, or the loop reads a null field. Circles and value labels appear only at the two
 * ends of each line.
 */
package br.com.selrelor.view.dashboard;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import br.com.selrelor.R;
import br.com.selrelor.util.DimensUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProjectProgressCurveDashboard extends RelativeLayout {

    private LineChart chart;
    private DataSet data;
    private LineDataSet set1, set2;

    public ProjectProgressCurveDashboard(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public ProjectProgressCurveDashboard(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProjectProgressCurveDashboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_dashboard_project_progress_curve, this, true);
        }

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int padding = (int) context.getResources().getDimension(R.dimen.margin);
        setPaddingRelative(padding, padding, padding, padding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        chart = (LineChart) findViewById(R.id.dashboard_project_progress_curve_chart);

        setupChart();
    }

    /**
     * Only the bottom X axis and the left Y axis are shown, both starting at zero, with light grey
     * lines; vertical grid lines and the right axis are turned off.
     */
    private void setupChart() {
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(true);
        chart.setDrawBorders(false);

        int color = ResourcesCompat.getColor(getResources(), R.color.md_grey_100, null);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(color);
        xAxis.setAxisMinimum(0);

        final YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisLineColor(color);
        yAxis.setGridColor(color);
        yAxis.setAxisMinimum(0);

        final YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
    }

    /**
     * localColorRes is a color resource id resolved here, not a color value. An empty values list
     * is filled in place, so the caller's list gains the placeholder, and a line color of 0 makes
     * both line and labels fully transparent.
     */
    private LineDataSet createDataSet(List<Entry> values, @ColorRes int localColorRes) {
        int localLineColor = ResourcesCompat.getColor(getResources(), localColorRes, null);
        int highLightColor = ResourcesCompat.getColor(getResources(), R.color.primary, null);

        // An empty set gets a transparent placeholder entry
        if (values.isEmpty()) {
            values.add(new Entry(0, 0));
            localLineColor = 0;
        }

        final LineDataSet set = new LineDataSet(values, null);
        set.setLineWidth(2.0f);
        set.setDrawCircleHole(false);
        set.setHighLightColor(highLightColor);
        set.setColor(localLineColor);
        set.setValueTextColor(localLineColor);
        set.setValueTextSize(DimensUtils.toDp(getContext(), DimensUtils.spToPx(getContext(), 12.0f)));
        return set;
    }

    public void setData(DataSet dataSet) {
        this.data = dataSet;
    }

    public void recalculate(boolean invalidate) {
        final List<Entry> values = new ArrayList<>();
        final List<Entry> valuesInRange = new ArrayList<>();
        final List<Integer> localCircleColor = new ArrayList<>();
        final List<Integer> localCircleColorInRange = new ArrayList<>();

        // X is the point's index, not its date, so points are evenly spaced; Y is its percentage.
        for (int i = 0; i < data.size(); i++) {
            values.add(new Entry(i, data.get(i).percentage));

            // Grey circles go only on the first and last point of the full curve; 0 is a
            // transparent color, which hides the rest.
            if (i != 0 && i != data.size() - 1) {
                localCircleColor.add(0);
            }
            else {
                localCircleColor.add(
                        ResourcesCompat.getColor(
                                getResources(),
                                R.color.md_grey_400,
                                null
                        )
                );
            }

            // The range covers every index from firstWithinRange to lastWithinRange. E.g. five
            // points with range 1 to 3 give grey circles at x 0 and 4, and accent ones at 1 and 3
            // with none at 2. With no flagged point both bounds are -1, no index matches, and the
            // range set gets only the placeholder.
            if (i >= data.firstWithinRange() && i <= data.lastWithinRange()) {
                valuesInRange.add(new Entry(i, data.get(i).percentage));

                if (i == data.firstWithinRange() || i == data.lastWithinRange()) {
                    localCircleColorInRange.add(
                            ResourcesCompat.getColor(
                                    getResources(),
                                    R.color.accent,
                                    null
                            )
                    );
                }
                else {
                    localCircleColorInRange.add(0);
                }
            }
        }

        int localLineColor = R.color.md_grey_400;
        int localLineColorRange = R.color.accent;

        set1 = createDataSet(values, localLineColor);
        set2 = createDataSet(valuesInRange, localLineColorRange);

        if (localCircleColor.isEmpty()) {
            set1.setCircleColor(0);
        }
        else {
            set1.setCircleColors(localCircleColor);
        }

        // When no point is in range the placeholder has no color entry, so set2 falls back to one
        // transparent circle color.
        if (localCircleColorInRange.isEmpty()) {
            set2.setCircleColor(0);
        }
        else {
            set2.setCircleColors(localCircleColorInRange);
        }

        // Labels use the default locale's separators with one decimal, e.g. 42.36 becomes 42.4 and
        // then 42.4% from the formatter.
        final DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        format.applyPattern("0.0");
        // The full curve labels its first and last index, the range line its range bounds, so each
        // end value is labelled once per line.
        set1.setValueFormatter(new ValueFormatter(format, 0, data.size() - 1));
        set2.setValueFormatter(new ValueFormatter(format, data.firstWithinRange(), data.lastWithinRange()));

        // set2 comes after set1, so the range line is drawn over the grey curve where they share
        // points.
        final LineData lineData = new LineData(set1, set2);
        chart.setData(lineData);

        chart.invalidate();
    }

    public static class Data {
        public final Date date;
        public final float quantity;
        public final float percentage;

        public Data(Date date, float quantity, float percentage) {
            this.date = date;
            this.quantity = quantity;
            this.percentage = percentage;
        }
    }

    public static class DataSet {
        private List<Data> set;
        private int firstWithinRange = -1, lastWithinRange = -1;

        public DataSet() {
            this.set = new ArrayList<>();
        }

        public void addData(Data data) {
            addData(data, false);
        }

        /**
         * firstWithinRange is set by the first flagged point only and lastWithinRange by each one,
         * so the range spans from the first to the last flagged point and includes unflagged
         * points between them; flags false, true, false, true give 1 and 3.
         */
        public void addData(Data data, boolean withinRange) {
            this.set.add(data);

            if (withinRange) {
                if (firstWithinRange == -1) {
                    firstWithinRange = size() - 1;
                }

                lastWithinRange = size() - 1;
            }
        }

        public Data get(int index) {
            return this.set.get(index);
        }

        public int size() {
            return this.set.size();
        }

        public int firstWithinRange() {
            return this.firstWithinRange;
        }

        public int lastWithinRange() {
            return this.lastWithinRange;
        }
    }

    /**
     * Entry x values are integer indexes stored as floats, so the equality test against the int
     * bounds is exact.
     */
    public class ValueFormatter implements IValueFormatter {
        private final DecimalFormat format;
        private final int firstX, lastX;

        public ValueFormatter(DecimalFormat format, int firstX, int lastX) {
            this.format = format;
            this.firstX = firstX;
            this.lastX = lastX;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Only the first and last points are labelled
            if (entry.getX() == firstX || entry.getX() == lastX)
                return format.format(value) + '%';

            return "";
        }
    }
}
