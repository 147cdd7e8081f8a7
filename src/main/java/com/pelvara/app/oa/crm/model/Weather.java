package com.pelvara.app.oa.crm.model;

/**
 * A weather kind of the weather table: code, name, icon and the hint shown for it.
 */
public class Weather {
    public int id;
    public String name;
    public int drawableId;
    public String hint;

    public Weather(int id, String name, int drawableId, String hint) {
        this.id = id;
        this.name = name;
        this.drawableId = drawableId;
        this.hint = hint;
    }
}
