/*
 * Wraps a Dark Sky weather request. The class is itself the request object, preset to automatic
 * units and English, and request() sends it through the library's RequestBuilder with a Retrofit
 * callback. request relies on ForecastApi having been set up by init with the API key. Success and
 * failure both end in one done call, where null stands for any failure. The CONDITION_ strings
 * serve as keys in AdmWeatherCondition.mapToCode.
 */
package br.com.selrelor.forecast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.johnhiott.darkskyandroidlib.ForecastApi;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Forecast extends Request {

  public static final String CONDITION_CLEAR_DAY            = "clear-day";
  public static final String CONDITION_CLEAR_NIGHT          = "clear-night";
  public static final String CONDITION_PARTLY_CLOUDY_DAY    = "partly-cloudy-day";
  public static final String CONDITION_PARTLY_CLOUDY_NIGHT  = "partly-cloudy-night";
  public static final String CONDITION_CLOUDY               = "cloudy";
  public static final String CONDITION_RAIN                 = "rain";
  public static final String CONDITION_SLEET                = "sleet";
  public static final String CONDITION_SNOW                 = "snow";
  public static final String CONDITION_FOG                  = "fog";
  public static final String CONDITION_WIND                 = "wind";

  /**
   * Units and language are set here, so every request starts with these defaults until a caller
   * changes them.
   */
  public Forecast() {
    setUnits(Request.Units.AUTO);
    setLanguage(Request.Language.ENGLISH);
  }

  public interface Callback {

    void done(@Nullable WeatherResponse r);

  }

  /**
   * Hands the key to ForecastApi.create. It is static, so it sets up the library once for every
   * Forecast instance.
   */
  public static void init(@NonNull String apiKey){
    ForecastApi.create(apiKey);
  }

  public void request(@Nullable final Callback callback) {
    RequestBuilder weather = new RequestBuilder();
    weather.getWeather(this, new retrofit.Callback<WeatherResponse>() {
      @Override
      public void success(WeatherResponse weatherResponse, Response response) {
        // A null callback is allowed: the result is then silently dropped.
        if(callback != null)
          callback.done(weatherResponse);
      }

      @Override
      public void failure(RetrofitError error) {
        // Logs the Retrofit error kind and URL, then reports failure to the caller as a null
        // response.
        Log.e("Forecast", error.getKind().name() + " error while calling " + error.getUrl());
        if(callback != null)
          callback.done(null);
      }
    });
  }

}
