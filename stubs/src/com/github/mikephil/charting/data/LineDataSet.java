// Stand-in for the chart library's line data set: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class LineDataSet {
    private List<Entry> values;
    private String label;
    private int color = Color.rgb(64, 150, 230);
    private int circleColor = Color.rgb(64, 150, 230);
    private boolean drawValues = true;
    private IValueFormatter valueFormatter;

    public LineDataSet(List<Entry> values, String label) {
        // A null list stays null in this stub, unlike the library's DataSet, which substitutes an
        // empty list.
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public IValueFormatter getValueFormatter() {
        // Null until a formatter is set, whereas the library then returns its default formatter.
        return valueFormatter;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
