package br.com.selrelor.controller.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.ToolbarActivity;
import br.com.selrelor.controller.presenter.SvfController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.Team;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.SvfView;

import java.util.Date;

/**
 * Checklist of one service verification (new or recorded). Saving or leaving returns to the
 * verification list.
 */
public class SvfActivity extends ToolbarActivity implements SvfController.SvfControllerListener {

    private SvfController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Date date = new Date(getIntent().getLongExtra("EXTRA_DATE", System.currentTimeMillis()));
        Company company = Model.findByUuid(Company.class, getIntent().getStringExtra("EXTRA_COMPANY_ID"));
        Team team = Model.findByUuid(Team.class, getIntent().getStringExtra("EXTRA_TEAM_ID"));
        DcrVerificationService svf = Model.findByUuid(DcrVerificationService.class,
                getIntent().getStringExtra("EXTRA_SVF_ID"));

        setContentView(R.layout.activity_svf);

        setTitle(R.string.dcr_module_svf);
        setTabLayoutVisible(false);
        setDrawerVisible(false);
        setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);

        controller.setup(company, team, date, svf);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new SvfController(this, (SvfView) findViewById(R.id.svf_view));
        controller.setSvfControllerListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_save) {
            controller.save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        confirmUndo(controller.isEdited(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.navigateToSvfListActivity();
            }
        });
    }

    @Override
    public void onEdited(boolean edited) {
        // Back reads the state from the controller and asks before dropping edits.
    }

}
