package br.com.selrelor.controller.activity;

import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.BaseFragmentActivity;
import br.com.selrelor.controller.presenter.WorkforceController;
import br.com.selrelor.model.DcrWorkforce;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.WorkforceView;

/**
 * Time-slot grid of one team's workforce. The view has its own back, new and save controls, so
 * there is no toolbar; Back returns to the team screen.
 */
public class WorkforceActivity extends BaseFragmentActivity {

    private WorkforceController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DcrWorkforce workforce = Model.findByUuid(DcrWorkforce.class, getIntent().getStringExtra("EXTRA_WORKFORCE_ID"));

        setContentView(R.layout.activity_workforce);

        controller.setup(workforce);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new WorkforceController(this, (WorkforceView) findViewById(R.id.workforce_view));
    }

    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }

}
