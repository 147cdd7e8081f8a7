package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * The weather at a time and place: weather code (key of the weather table), name, temperature.
 */
public class WeatherModel implements Serializable {
    public int id;
    public String weather;
    public String temp;

    public WeatherModel() {
    }
}
