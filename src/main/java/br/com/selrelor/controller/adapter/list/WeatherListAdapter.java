/*
 * Binds a weather record row: start and end times as hours:minutes, the condition text and icon
 * resolved from the condition code through DcrWeather.Condition, and temperature, humidity and
 * precipitation with their units. Missing times and conditions only skip their setters. Each
 * missing measurement sets its field to hidden, and each present one sets it to visible.
 */
package br.com.selrelor.controller.adapter.list;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import br.com.selrelor.model.AdmWeatherCondition;
import br.com.selrelor.model.DcrWeather;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.WeatherListItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherListAdapter extends ListAdapter<WeatherListItem<DcrWeather>, DcrWeather>
{
	public WeatherListAdapter(@NonNull Context context, @NonNull List<DcrWeather> list, @LayoutRes int idAdapterLayout)
	{
		super(context, list, idAdapterLayout);
	}

	@Override
	protected WeatherListItem<DcrWeather> onCreateListItem(DcrWeather dcrWeather)
	{
		return new WeatherListItem<>(this, dcrWeather);
	}

	@Override
	public void onBindView(WeatherListItem<DcrWeather> item, DcrWeather dcrWeather)
	{
		// One default-locale 24-hour formatter serves both the initial and the final time.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

		Date initialTime = dcrWeather.getInitialTime();

		if (initialTime != null)
			item.setInitialTimeText(sdf.format(initialTime));

		Date finalTime = dcrWeather.getFinalTime();

		if (finalTime != null)
			item.setFinalTimeText(sdf.format(finalTime));

		AdmWeatherCondition admWeatherCondition = dcrWeather.getAdmWeatherCondition();

		if (admWeatherCondition != null)
		{
			// Same lookup as the weather-condition spinner. An unknown code skips both the text
			// and the icon, and each resource id is checked separately.
			DcrWeather.Condition condition = DcrWeather.Condition.findMatch(admWeatherCondition.getCode());

			if (condition != null)
			{
				Integer descriptionResId = condition.getDescriptionResId();

				if (descriptionResId != null)
					item.setConditionText(this.getContext().getString(descriptionResId));

				Integer iconResId = condition.getIconResId();

				if (iconResId != null)
					item.setConditionDrawable(ContextCompat.getDrawable(this.getContext(), iconResId));
			}
		}

		// The Float is concatenated using its toString form, so 23.5f shows as "23.5 °C" and 20f
		// as "20.0 °C", always with a decimal part.
		Float temperature = dcrWeather.getTemperature();

		if (temperature != null)
		{
			item.setTemperatureText(temperature + " \u00b0C");
			// Visibility is set explicitly in both branches, so every bind leaves the field in a
			// defined state.
			item.setTemperatureVisible(true);
		}
		else
			item.setTemperatureVisible(false);

		// Same pattern as temperature. For example, 65f shows as "65.0 %".
		Float humidity = dcrWeather.getHumidity();

		if (humidity != null)
		{
			item.setHumidityText(humidity + " %");
			item.setHumidityVisible(true);
		}
		else
			item.setHumidityVisible(false);

		// Same pattern again. For example, 2.5f shows as "2.5 mm".
		Float precipitation = dcrWeather.getPrecipitation();

		if (precipitation != null)
		{
			item.setPrecipitationText(precipitation + " mm");
			item.setPrecipitationVisible(true);
		}
		else
			item.setPrecipitationVisible(false);
	}
}
