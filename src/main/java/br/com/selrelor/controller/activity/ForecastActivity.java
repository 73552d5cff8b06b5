package br.com.selrelor.controller.activity;

import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.FormActivity;
import br.com.selrelor.controller.presenter.ForecastController;
import br.com.selrelor.model.DcrWeather;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.ForecastView;

/**
 * Form of one weather entry, opened by the shift screen for a result: saving returns RESULT_OK
 * with the DCR id, leaving returns RESULT_CANCELED.
 */
public class ForecastActivity extends FormActivity implements ForecastController.ForecastControllerListener {

    /**
     * Created in onInitView, which has to have run by the end of setContentView, since onCreate
     * calls setup after it.
     */
    private ForecastController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DcrWeather weather = Model.findByUuid(DcrWeather.class, getIntent().getStringExtra("EXTRA_WEATHER_ID"));

        setContentView(R.layout.activity_forecast);

        setupToolbar(R.string.forecast_title);

        // Nobody sends a time range: a new entry starts with empty times.
        controller.setup(weather, null, null);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        controller = new ForecastController(this, (ForecastView) findViewById(R.id.forecast_view));
        controller.setForecastControllerListener(this);
    }

    /**
     * company, team and date are inherited from FormActivity, and the entry is saved under them.
     */
    @Override
    protected void save() {
        controller.save(company, team, date);
    }

    @Override
    protected boolean isEdited() {
        return controller.isEdited();
    }

    @Override
    protected void leave() {
        // Leaving only finishes, handing back to the screen that opened this one.
        finish();
    }

}
