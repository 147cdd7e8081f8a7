// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// One data point: x, y and an optional payload.
package com.github.mikephil.charting.data;

public class Entry {
    private float x = 0f;
    private float y = 0f;
    private Object data = null;

    public Entry() {
    }

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Entry copy() {
        return new Entry(x, y, data);
    }

    public boolean equalTo(Entry e) {
        // Compares x and y exactly and data by equals; the library allows a float tolerance and
        // requires the identical data object.
        return e != null && e.x == x && e.y == y && (e.data == data || (data != null && data.equals(e.data)));
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
