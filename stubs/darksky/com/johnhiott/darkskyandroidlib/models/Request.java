/*
 * Stand-in for the Dark Sky client library's request model: only the members Forecast calls.
 */
package com.johnhiott.darkskyandroidlib.models;

public class Request {

    /**
     * Only AUTO here; the library offers more units.
     */
    public enum Units { AUTO }

    public enum Language { ENGLISH }

    private Units units;
    private Language language;

    public void setUnits(Units units) {
        this.units = units;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
}
