/*
 * Stand-in for the Dark Sky client library (com.johnhiott.darkskyandroidlib), which no registry
 * serves; the Dark Sky weather service itself is not available. Only what forecast/Forecast.java calls.
 */
package com.johnhiott.darkskyandroidlib;

public final class ForecastApi {

    static String apiKey;

    public static void create(String apiKey) {
        ForecastApi.apiKey = apiKey;
    }
}
