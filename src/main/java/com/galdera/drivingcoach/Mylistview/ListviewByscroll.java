/*
 * Lets a ListView inside a ScrollView measure every row, instead of shrinking to a small scrolling
 * window.
 */
package com.galdera.drivingcoach.Mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that takes the full height of its rows, for use inside a ScrollView. */
public class ListviewByscroll extends ListView {

    public ListviewByscroll(Context context) {
        super(context);
    }

    public ListviewByscroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListviewByscroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size asks for the full content height; the value is shifted
        // right by 2 because the top two bits of a measure spec hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
