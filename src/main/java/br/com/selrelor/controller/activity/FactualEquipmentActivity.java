package br.com.selrelor.controller.activity;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.FactualActivity;
import br.com.selrelor.controller.presenter.FactualController;
import br.com.selrelor.controller.presenter.FactualEquipmentController;
import br.com.selrelor.view.FactualView;
import br.com.selrelor.widget.NavMenu;

/**
 * Factual equipment: count per equipment family.
 */
public class FactualEquipmentActivity extends FactualActivity {

    /**
     * Hooks read by FactualActivity: the controller for its view, plus the title, the icon and the
     * drawer item of this screen.
     */
    @Override
    protected FactualController<?, ?, ?> createController(FactualView view) {
        return new FactualEquipmentController(this, view);
    }

    @Override
    protected int getTitleResId() {
        return R.string.dcr_module_factual_equipment;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_factual_equipment_48dp;
    }

    @Override
    protected int getMenuItem() {
        return NavMenu.ITEM_FACTUAL_EQUIPMENT;
    }

    /**
     * The drawer item of this very screen only closes the drawer.
     */
    @Override
    public void onFactualEquipmentClick() {
        closeDrawer();
    }

}
