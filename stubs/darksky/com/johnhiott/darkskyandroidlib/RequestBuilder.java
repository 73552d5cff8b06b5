/*
 * Stand-in for the Dark Sky client library (com.johnhiott.darkskyandroidlib), which no registry
 * serves. The weather service can't be reached from here, so every request fails as a network error.
 */
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;

public class RequestBuilder {

    /**
     * The request argument is ignored; the real library sends it.
     */
    public void getWeather(Request request, Callback<WeatherResponse> callback) {
        String url = "forecast/" + ForecastApi.apiKey;
        callback.failure(RetrofitError.networkError(url, new IOException("weather service unavailable")));
    }
}
