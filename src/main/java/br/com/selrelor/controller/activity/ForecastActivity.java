package br.com.selrelor.controller.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.ToolbarActivity;
import br.com.selrelor.controller.presenter.ForecastController;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.DcrWeather;
import br.com.selrelor.model.Team;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.ForecastView;

import java.util.Date;

/**
 * Form of one weather entry, opened by the shift screen for a result: saving returns RESULT_OK
 * with the DCR id, leaving returns RESULT_CANCELED.
 */
public class ForecastActivity extends ToolbarActivity implements ForecastController.ForecastControllerListener {

    private ForecastController controller;

    private Date date;
    private Company company;
    private Team team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        date = new Date(getIntent().getLongExtra("EXTRA_DATE", System.currentTimeMillis()));
        company = Model.findByUuid(Company.class, getIntent().getStringExtra("EXTRA_COMPANY_ID"));
        team = Model.findByUuid(Team.class, getIntent().getStringExtra("EXTRA_TEAM_ID"));
        DcrWeather weather = Model.findByUuid(DcrWeather.class, getIntent().getStringExtra("EXTRA_WEATHER_ID"));

        setContentView(R.layout.activity_forecast);

        setTitle(R.string.forecast_title);
        setTabLayoutVisible(false);
        setDrawerVisible(false);
        setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);

        // Nobody sends a time range: a new entry starts with empty times.
        controller.setup(weather, null, null);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new ForecastController(this, (ForecastView) findViewById(R.id.forecast_view));
        controller.setForecastControllerListener(this);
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
            controller.save(company, team, date);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        confirmUndo(controller.isEdited(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onEdited(boolean edited) {
        // Back reads the state from the controller and asks before dropping edits.
    }

}
