/*
 * Pager of production pages with left and right arrow buttons. onFinishInflate wires each arrow to
 * move the pager one page and adds a page listener that re-evaluates the arrows on every
 * selection; setAdapter installs the pages and resets the arrows for page 0. An arrow hides at its
 * end of the pages, and both hide while no adapter is set. Summary is a value whose equality
 * depends only on its uuid.
 */
package br.com.selrelor.widget.summary;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.selrelor.R;
import br.com.selrelor.widget.ArrowButton;
import br.com.selrelor.widget.ViewPager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DcrSummaryProduction extends LinearLayout {

    private ViewPager viewPager;

    private ArrowButton buttonLeft;

    private ArrowButton buttonRight;

    private PagerAdapter adapter;

    public DcrSummaryProduction(Context context) {
        this(context, null);
        // Built from code, so onFinishInflate is invoked here to find the pager and buttons;
        // without it the fields stay null.
        onFinishInflate();
    }

    public DcrSummaryProduction(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DcrSummaryProduction(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_dcr_summary_production, this, true);
        }
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewPager = (ViewPager) findViewById(R.id.dcr_summary_production_viewpager);
        buttonLeft = (ArrowButton) findViewById(R.id.dcr_summary_production_button_left);
        buttonRight = (ArrowButton) findViewById(R.id.dcr_summary_production_button_right);

        // Gap between pages, taken from the medium margin dimension in whole pixels.
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_medium));
        viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the arrows in step with swipes as well as with button taps.
            public void onPageSelected(int position) {
                setupButtons(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow is hidden on the first page, so a tap normally asks for a page
                // that exists.
                setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * Kept here so setCurrentItem and setupButtons can tell whether pages exist; the arrows are
     * then reset for page 0.
     */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        setupButtons(0);
    }

    public void setCurrentItem(int item) {
        if (adapter != null) {
            viewPager.setCurrentItem(item);
        }
    }

    /**
     * Example: with 3 pages, position 0 shows only the right arrow, 1 shows both, 2 shows only the
     * left; with 1 page both are hidden.
     */
    private void setupButtons(int position) {
        if (adapter != null) {
            setButtonLeftVisible(position != 0);
            setButtonRightVisible(position != adapter.getCount() - 1);
        } else {
            setButtonLeftVisible(false);
            setButtonRightVisible(false);
        }
    }

    public void setButtonLeftVisible(boolean visible) {
        setButtonVisible(buttonLeft, visible);
    }

    public void setButtonRightVisible(boolean visible) {
        setButtonVisible(buttonRight, visible);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the pager does not shift sideways
     * when an arrow hides.
     */
    private void setButtonVisible(ArrowButton button, boolean visible) {
        button.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public static class Summary {

        public final String uuid;

        public final float sum;

        public Summary(String uuid, float sum) {
            this.uuid = uuid;
            this.sum = sum;
        }

        /**
         * Equality and hashCode both use only uuid, so two summaries with the same uuid are equal
         * whatever their sums, and equal objects share a hash code.
         */
        @Override
        public boolean equals(Object object) {
            if (object == null) return false;
            if (!(object instanceof Summary)) return false;
            if (object == this) return true;

            Summary summary = (Summary) object;
            return new EqualsBuilder()
                    .append(uuid, summary.uuid)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31)
                    .append(uuid)
                    .toHashCode();
        }

    }

}
