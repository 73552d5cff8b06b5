/*
 * Opens one verification, looked up by the UUID in EXTRA_SVF_ID, and gives it to an SvfController
 * built on the layout's SvfView. FormActivity's save, edit check and leave hooks are forwarded to
 * that controller.
 */
package br.com.selrelor.controller.activity;

import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.FormActivity;
import br.com.selrelor.controller.presenter.SvfController;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.SvfView;

/**
 * Checklist of one service verification (new or recorded). Saving or leaving returns to the
 * verification list.
 */
public class SvfActivity extends FormActivity implements SvfController.SvfControllerListener {

    /**
     * Created in onInitView; onCreate's setup call depends on that having happened first.
     */
    private SvfController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup uses the EXTRA_SVF_ID string extra.
        DcrVerificationService svf = Model.findByUuid(DcrVerificationService.class,
                getIntent().getStringExtra("EXTRA_SVF_ID"));

        setContentView(R.layout.activity_svf);

        setupToolbar(R.string.dcr_module_svf);

        // company, team and date come from the FormActivity base.
        controller.setup(company, team, date, svf);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new SvfController(this, (SvfView) findViewById(R.id.svf_view));
        controller.setSvfControllerListener(this);
    }

    @Override
    protected void save() {
        controller.save();
    }

    @Override
    protected boolean isEdited() {
        return controller.isEdited();
    }

    /**
     * Leaving always goes back to the verification list, whether or not anything was saved.
     */
    @Override
    protected void leave() {
        controller.navigateToSvfListActivity();
    }

}
