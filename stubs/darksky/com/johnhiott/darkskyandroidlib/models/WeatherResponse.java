/*
 * Stand-in for the Dark Sky client library's response model; used only as a type.
 */
package com.johnhiott.darkskyandroidlib.models;

/**
 * No fields, unlike the library's response model.
 */
public class WeatherResponse {
}
