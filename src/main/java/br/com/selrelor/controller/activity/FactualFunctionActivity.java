package br.com.selrelor.controller.activity;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.FactualActivity;
import br.com.selrelor.controller.presenter.FactualController;
import br.com.selrelor.controller.presenter.FactualFunctionController;
import br.com.selrelor.view.FactualView;
import br.com.selrelor.widget.NavMenu;

/**
 * Factual workforce: headcount per employee function.
 */
public class FactualFunctionActivity extends FactualActivity {

    /**
     * Hooks read by FactualActivity: the controller for its view, plus the title, the icon and the
     * drawer item of this screen.
     */
    @Override
    protected FactualController<?, ?, ?> createController(FactualView view) {
        return new FactualFunctionController(this, view);
    }

    @Override
    protected int getTitleResId() {
        return R.string.dcr_module_factual_workforce;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_factual_workforce_48dp;
    }

    @Override
    protected int getMenuItem() {
        return NavMenu.ITEM_FACTUAL_WORKFORCE;
    }

    /**
     * The drawer item of this very screen only closes the drawer.
     */
    @Override
    public void onFactualWorkforceClick() {
        closeDrawer();
    }

}
