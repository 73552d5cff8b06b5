package br.com.selrelor.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import br.com.selrelor.R;
import br.com.selrelor.widget.Module;

/**
 * Scrolling grid of module tiles, one per DCR module; the tiles are added through
 * {@link DcrView.Builder}.
 */
public class DcrView extends NestedScrollView {

    /**
     * Module tiles grid.
     */
    private GridLayout gridLayoutModules;

    public DcrView(Context context) {
        // Code-built instances never get the inflation callback, so it is called here to bind the
        // grid.
        this(context, null);
        // Runs after the chained constructor has inflated view_dcr, so the grid lookup in
        // onFinishInflate has a layout to search.
        onFinishInflate();
    }

    public DcrView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DcrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Attaching to this view makes the inflated layout its child. NestedScrollView accepts
            // only one direct child, so view_dcr must have a single root.
            inflater.inflate(R.layout.view_dcr, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        gridLayoutModules = (GridLayout) findViewById(R.id.dcr_gridlayout_modules);
    }

    /**
     * Adds a tile to the end of the grid. Every tile takes one cell and the columns share the
     * width equally.
     *
     * @param module The tile to add
     */
    private void addModule(Module module) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
        // A width of 0 leaves the column weight of 1 to split the row. If the width came from the
        // content, wider tiles would skew the columns.
        params.width = 0;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
        // Tiles are placed in the order they are added, because both the row and the column are
        // UNDEFINED.
        gridLayoutModules.addView(module, params);
    }

    /**
     * Builds module tiles into a {@link DcrView}. One builder can make several tiles: each
     * {@link #build()} adds the configured tile to the view and starts a new one.
     */
    public static class Builder {

        private DcrView view;
        private Module module;

        public Builder(DcrView view) {
            this.view = view;
            // The first tile is created here, so a builder holds a blank, unattached tile before
            // any setter is called.
            module = new Module(view.getContext());
        }

        public Builder setTitle(@StringRes int titleId) {
            module.setTitle(titleId);
            return this;
        }

        public Builder setIcon(@DrawableRes int drawableId) {
            module.setImage(drawableId);
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            module.setOnClickListener(listener);
            return this;
        }

        public Module build() {
            Module module = this.module;
            // The configured tile goes into the view, and the next calls configure a new one.
            view.addModule(module);
            // The next tile starts blank, so its title, icon and click listener are not carried
            // over. Setters called after build no longer reach the returned tile.
            this.module = new Module(view.getContext());
            return module;
        }
    }
}
