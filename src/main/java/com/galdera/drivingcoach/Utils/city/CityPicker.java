/*
 * Builds a two-wheel province and city selector from the raw city resource, parsed once at
 * construction into parallel lists. Moving the province wheel reloads the city wheel with that
 * province's cities and resets it to the first. A move of either wheel calls the listener with
 * true. The getters map the current wheel positions back through the same lists and return "" when
 * no province was read.
 */
package com.galdera.drivingcoach.Utils.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.galdera.drivingcoach.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Two wheels, province and city, filled from res/raw/city.txt (lines "省份:城市1,城市2,...").
 * The listener hears of every change of selection.
 */
public class CityPicker extends LinearLayout {

    public interface OnSelectingListener {
        void selected(boolean selected);
    }

    /**
     * Kept parallel: mProvinces.get(i) names the province whose non-empty city array is
     * mCities.get(i), and the province wheel's value is that index i.
     */
    private final List<String> mProvinces = new ArrayList<String>();
    private final List<String[]> mCities = new ArrayList<String[]>();
    private NumberPicker mProvincePicker;
    private NumberPicker mCityPicker;
    private OnSelectingListener mListener;

    public CityPicker(Context context) {
        super(context);
        init(context);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        readCities(context);
        LayoutInflater.from(context).inflate(R.layout.city_picker, this, true);
        mProvincePicker = (NumberPicker) findViewById(R.id.province);
        mCityPicker = (NumberPicker) findViewById(R.id.city);
        mProvincePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mCityPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setValues(mProvincePicker, mProvinces.toArray(new String[0]));
        // With an empty file both wheels get a range of 0..0 and no labels.
        setValues(mCityPicker, mCities.isEmpty() ? new String[0] : mCities.get(0));
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is a province index, because the province wheel's range is 0..n-1.
                setValues(mCityPicker, mCities.get(newVal));
                notifySelected();
            }
        });
        mCityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifySelected();
            }
        });
    }

    private void readCities(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.city);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int colon = line.indexOf(':');
                // Skips blank lines, lines with no colon and lines starting with one, e.g. ":a,b".
                if (colon <= 0) {
                    continue;
                }
                List<String> cities = new ArrayList<String>();
                // "广东省: 广州市, ,深圳市" gives province "广东省" with cities [广州市, 深圳市]; blank entries are
                // dropped.
                for (String city : line.substring(colon + 1).split(",")) {
                    if (city.trim().length() > 0) {
                        cities.add(city.trim());
                    }
                }
                // A province with no cities is left out of both lists, so they stay aligned.
                if (cities.isEmpty()) {
                    continue;
                }
                mProvinces.add(line.substring(0, colon).trim());
                mCities.add(cities.toArray(new String[0]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // Clearing the labels first keeps the old array from being paired with the new range while
        // the minimum and maximum change.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty array still gives the range 0..0, and no labels are set for it.
        picker.setMaxValue(Math.max(0, values.length - 1));
        if (values.length > 0) {
            picker.setDisplayedValues(values);
        }
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    private void notifySelected() {
        if (mListener != null) {
            // Always passes true; the listener learns only that something changed, and reads the
            // selection through the getters.
            mListener.selected(true);
        }
    }

    public void setOnSelectingListener(OnSelectingListener listener) {
        mListener = listener;
    }

    /** The selected province, e.g. "广东省" ("" when the list is empty). */
    public String getProvince() {
        if (mProvinces.isEmpty()) {
            return "";
        }
        return mProvinces.get(mProvincePicker.getValue());
    }

    /** The selected city, e.g. "广州市" ("" when the list is empty). */
    public String getCity() {
        if (mCities.isEmpty()) {
            return "";
        }
        String[] cities = mCities.get(mProvincePicker.getValue());
        int index = mCityPicker.getValue();
        // Returns "" if the city wheel's value is past the end of the current province's array.
        return index < cities.length ? cities[index] : "";
    }

    /** Province followed by city, e.g. "广东省广州市" or "北京市北京市". */
    public String getCity_string() {
        // A plain concatenation, so a city that repeats the province name gives a doubled name.
        return getProvince() + getCity();
    }
}
