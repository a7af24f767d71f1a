/*
 * Builds the header row of a stats table. The row is a FrameLayout around one inflated
 * LinearLayout, and populateRow appends one cell to it for each column from start to end
 * inclusive. Layouts, view ids and widths come from public static fields, which must be set before
 * a row is built. The primary column gets a SizeReportingView and the others get a fixed-width
 * inflated cell. The selected column shows an ascending or descending arrow, and each cell is
 * tagged with its Integer column index so one click listener can tell the columns apart.
 */
package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;

public class StatsGroupHeaderRow extends FrameLayout
{
    public static int RES_LAYOUT;
    public static int RES_LAYOUT_CELL;
    public static int RES_LAYOUT_PRIMARY_CELL;
    public static int CELL_WIDTH;
    public static int CELL_WIDTH_SMALL;
    public static int RES_ID_CELL_TEXT;
    public static int RES_ID_COL_ASC;
    public static int RES_ID_COL_DSC;

    protected ViewFormatter format;

    private Context context;
    private LinearLayout view;

    public StatsGroupHeaderRow(Context context)
    {
        this(context, null);
    }

    public StatsGroupHeaderRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.format = new ViewFormatter();

        // getLayoutId runs while this object is still being constructed, so a subclass override
        // cannot rely on its own instance fields yet.
        this.view = (LinearLayout) View.inflate(context, getLayoutId(), null);
        super.addView(view);

    }

    protected int getLayoutId()
    {
        return RES_LAYOUT;
    }

    @Override
    public void setBackgroundResource(int id)
    {
        this.view.setBackgroundResource(id);
    }

    /**
     * Returns a new list of the inner layout's children. A STANDING spacer takes a slot, which
     * shifts list positions by one from column numbers, so read each cell's tag for its column.
     */
    public ArrayList<View> getChildCells()
    {
        ArrayList<View> arr = new ArrayList<View>();
        for (int i = 0; i < view.getChildCount(); i++) {
            arr.add(view.getChildAt(i));
        }
        return arr;
    }

    public void populateRow(StatsGroupStatRow.StatType type, StatsGroup stats, int start, int end, int primary, boolean childrenAreClickable, int selected_column, boolean ascending, OnClickListener listener, SizeReportingView.SizeReportListener sizeListener)
    {

        // Cells are appended to whatever the row already holds and nothing is removed first, so a
        // second call repeats the columns.
        for (int i=start; i<=end; i++) {
            View v;

            if (i == primary) {
                SizeReportingView sv = new SizeReportingView(context, RES_LAYOUT_PRIMARY_CELL, sizeListener);
                v = sv;

            } else {
                v = View.inflate(context, RES_LAYOUT_CELL, null);

                int cellWidth;
                cellWidth = CELL_WIDTH;
                // Example: with NUMBER_POS and primary 2, columns 0 and 1 get CELL_WIDTH_SMALL and
                // columns 3 onward get CELL_WIDTH. The primary cell gets no layout params here.
                if (type == StatsGroupStatRow.StatType.NUMBER_POS && i < primary) {
                    cellWidth = CELL_WIDTH_SMALL;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                v.setLayoutParams(params);

            }

            // A selected_column of -1 turns off click handling for the whole row, even when a
            // listener is given.
            if (listener != null && selected_column != -1) {
                v.setOnClickListener(listener);

            }

            if(i == selected_column) {

                View asc = v.findViewById(RES_ID_COL_ASC);
                if (asc != null) {
                    asc.setVisibility(ascending ? View.VISIBLE : View.GONE);
                }

                View dsc = v.findViewById(RES_ID_COL_DSC);
                if (dsc != null) {
                    dsc.setVisibility(ascending ? View.GONE : View.VISIBLE);
                }

            }

            StatsGroup.SortStat stat = stats.get(i);

            // Standings headers get an invisible 20dp spacer before column 0, so their columns
            // line up with the rank label that stat rows add in the same place.
            if (type == StatsGroupStatRow.StatType.STANDING && i == 0) {
                int label_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                FontTextView rank_label = new FontTextView(context);
                LinearLayout.LayoutParams label_params = new LinearLayout.LayoutParams(label_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                label_params.gravity = Gravity.CENTER_VERTICAL;
                rank_label.setLayoutParams(label_params);
                rank_label.setVisibility(View.INVISIBLE);
                view.addView(rank_label);

            }

            if (stat.type != StatsGroup.SortStat.Type.LOGO) {
                // Every non-LOGO column needs RES_ID_CELL_TEXT in its cell layout, since the
                // lookup result is used without a null check.
                TextView text = (TextView)v.findViewById(RES_ID_CELL_TEXT);
                text.setText(stat.value);

            }

            v.setTag(Integer.valueOf(i));
            view.addView(v);
        }

        // When the primary column is 0, the row gets 10dp left and 5dp right padding, converted to
        // pixels and truncated; at density 2.0 that is 20px and 10px.
        if (primary == 0) {
            int left_pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
            int right_pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
            view.setPadding(left_pad, 0, right_pad, 0);
        }

    }

    /**
     * Standings headers pass no click listener and no size listener, so their cells never get
     * click handling.
     */
    public void populateStandingsRow(StatsGroup stats, int start, int end, int primary, boolean childrenAreClickable, int selected_column, boolean ascending)
    {
        populateRow(StatsGroupStatRow.StatType.STANDING, stats, start, end, primary, childrenAreClickable, selected_column, ascending, null, null);
    }
}
