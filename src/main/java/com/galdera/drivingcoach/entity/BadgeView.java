/*
 * Builds a count badge entirely in code: a red rounded rectangle with white, centred 11sp text, at
 * least 18dp each way. setBadgeCount writes the number and shows the view only for counts above 0;
 * zero or negative counts make it GONE, taking no layout space.
 */
package com.galdera.drivingcoach.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A small red round label showing a count; hidden when the count is 0. */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // A 9dp radius is half the 18dp minimum height, so a one-digit badge is round and longer
        // numbers stretch into a pill.
        background.setCornerRadius(9 * density);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int pad = (int) (5 * density);
        setPadding(pad, 0, pad, 0);
        setBadgeCount(0);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
