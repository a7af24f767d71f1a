/*
 * Builds one data row of a stats table, laid out to match StatsGroupHeaderRow, by appending one
 * cell to an inner LinearLayout for each column from start to end inclusive. populateRow shades
 * the selected column and puts the primary column's value in bold. populateStandingsRow adds a
 * rank label before column 0, chooses bold or normal text for the whole row, and loads logo cells
 * through LOGO_RESOLVER and ThumbnailCache. Layout ids, widths, the resolver and the selected-cell
 * color are static, so every row shares them, and they must be set before use.
 */
package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;

public class StatsGroupStatRow extends FrameLayout
{
    public static int RES_LAYOUT;
    public static int RES_LAYOUT_CELL;
    public static int RES_LAYOUT_PRIMARY_CELL;
    public static int CELL_WIDTH;
    public static int CELL_WIDTH_SMALL;
    private static int SHADED_CELL_COLOR = 0xc0ffffff; // translucent white

    public static int RES_ID_CELL_ICON;
    public static int RES_ID_CELL_TEXT_NORMAL;
    public static int RES_ID_CELL_TEXT_BOLD;

    /**
     * Must be set before any LOGO stat is populated; setLogo calls it twice per logo cell with no
     * null check.
     */
    public static LogoResolver LOGO_RESOLVER;

    private Context context;
    private ViewFormatter format = new ViewFormatter();

    public LinearLayout rowFrame;
    public TextView textView;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * built the row; setLogo hands it to ThumbnailCache for logo retrieval.
     */
    public Handler handler;

    /**
     * NUMBER_POS narrows the columns before the primary one; STANDING is the type header rows
     * check to add their rank spacer.
     */
    public enum StatType
    {
        NUMBER_POS,
        SEASON,
        STANDING
    }

    public interface LogoResolver
    {
        public String getLogoUrl(String label);
    }

    /**
     * The populate methods and logo loading use context and handler, and both constructors
     * assign them.
     */
    public StatsGroupStatRow(Context context)
    {
        this(context, null);
        this.context = context;
        this.handler = new Handler();

    }

    public StatsGroupStatRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.handler = new Handler();

        // Inflates RES_LAYOUT directly rather than through getLayoutId, so overriding getLayoutId
        // does not change what is inflated here.
        rowFrame = (LinearLayout) View.inflate(context, RES_LAYOUT, null);
        super.addView(rowFrame);
    }

    protected int getLayoutId()
    {
        return RES_LAYOUT;
    }

    /**
     * Returns a new list of the row's children. In standings rows the rank label takes a slot, and
     * cells there are tagged with stat.index, so use the tag, not the list position, to find a
     * column.
     */
    public ArrayList<View> getChildCells()
    {
        ArrayList<View> arr = new ArrayList<View>();
        for (int i=0; i<rowFrame.getChildCount(); i++) {
            arr.add(rowFrame.getChildAt(i));
        }
        return arr;
    }

    public void populateRow(StatType type, StatsGroup stats, int start, int end, int primary, boolean childrenAreClickable, int selected_column, boolean ascending, SizeReportingView.SizeReportListener sizeListener)
    {

        for (int i=start; i<=end; i++) {
            View v;
            if (i == primary) {
                SizeReportingView sv = new SizeReportingView(context, RES_LAYOUT_PRIMARY_CELL, sizeListener);
                v = sv;

            } else {
                v = View.inflate(context, RES_LAYOUT_CELL, null);

                int cellWidth;
                cellWidth = CELL_WIDTH;
                // Example: NUMBER_POS with primary 2 gives columns 0 and 1 CELL_WIDTH_SMALL, the
                // same widths the header row uses, so the two rows line up.
                if (type == StatType.NUMBER_POS && i < primary) {
                    cellWidth = CELL_WIDTH_SMALL;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                v.setLayoutParams(params);

            }

            // Every cell gets a background set, either the shared shade or transparent, so only
            // the selected column stands out.
            if(i == selected_column) {
                v.setBackgroundColor(SHADED_CELL_COLOR);

            } else {
                v.setBackgroundColor(Color.TRANSPARENT);

            }

            StatsGroup.SortStat stat = stats.get(i);

            // The primary column's value goes in the bold TextView and every other value in the
            // normal one. Each cell layout must contain the id asked for, because the result is
            // not null-checked.
            TextView text = (TextView)v.findViewById(i == primary ? RES_ID_CELL_TEXT_BOLD : RES_ID_CELL_TEXT_NORMAL);
            text.setText(stat.value);

            rowFrame.addView(v);
        }

        // Same rule as the header row: 10dp left and 5dp right padding when the primary column is
        // 0, which keeps data and header aligned.
        if (primary == 0) {
            int left_pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
            int right_pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
            rowFrame.setPadding(left_pad, 0, right_pad, 0);
        }

    }

    /**
     * isBold applies to every text cell in the row, and rank fills the label placed before column
     * 0.
     */
    public void populateStandingsRow(StatsGroup stats, int start, int end, int primary, boolean isBold, boolean childrenAreClickable, int selected_column, boolean ascending, int rank)
    {

        for (int i=start; i<=end; i++) {
            View v;
            if (i == primary) {
                v = View.inflate(context, RES_LAYOUT_PRIMARY_CELL, null);
            } else {
                v = View.inflate(context, RES_LAYOUT_CELL, null);
            }

            // The primary cell wraps its content while the others are fixed at CELL_WIDTH; unlike
            // populateRow, no narrow width is used before the primary column.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( i == primary ? LinearLayout.LayoutParams.WRAP_CONTENT : CELL_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            v.setLayoutParams(params);

            StatsGroup.SortStat stat = stats.get(i);

            // The 20dp rank label is added only when column 0 is in range. A rank of 0 hides it
            // with INVISIBLE, which keeps that row's cells aligned with the header's invisible spacer.
            if (i == 0) {
                int label_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                FontTextView rank_label = new FontTextView(context);
                LinearLayout.LayoutParams label_params = new LinearLayout.LayoutParams(label_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                label_params.gravity = Gravity.CENTER_VERTICAL;
                rank_label.setLayoutParams(label_params);
                rank_label.setText(String.valueOf(rank));
                rank_label.setTextColor(Color.BLACK);
                rank_label.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                rank_label.setVisibility(rank == 0 ? View.INVISIBLE : View.VISIBLE);
                rowFrame.addView(rank_label);
            }

            // Both branches tag the cell with stat.index rather than the loop position i.
            if (stat.type == StatsGroup.SortStat.Type.LOGO) {
                setLogo(v, stat);
                v.setTag(Integer.valueOf(stat.index));
                rowFrame.addView(v);
            } else {
                TextView normal = (TextView)v.findViewById(RES_ID_CELL_TEXT_NORMAL);
                TextView bold = (TextView)v.findViewById(RES_ID_CELL_TEXT_BOLD);
                // The null checks let a cell layout carry just one of the two text views. The view
                // that is not used is set GONE, so it takes no space.
                if (isBold) {
                    if (bold != null) {
                        bold.setText(stat.value);
                        bold.setVisibility(View.VISIBLE);
                    }
                    if (normal != null) {
                        normal.setVisibility(View.GONE);
                    }
                } else {
                    if (normal != null) {
                        normal.setText(stat.value);
                        normal.setVisibility(View.VISIBLE);
                    }
                    if (bold != null) {
                        bold.setVisibility(View.GONE);
                    }
                }
                v.setTag(Integer.valueOf(stat.index));
                rowFrame.addView(v);
            }

        }

        if (primary == 0) {
            int left_pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
            int right_pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
            rowFrame.setPadding(left_pad, 0, right_pad, 0);
        }

    }

    /**
     * Shows a cached thumbnail at once. Otherwise it starts a retrieval and passes the ImageView
     * as the request object, so the callback sets the bitmap on that exact view. Until then, the
     * icon keeps the visibility its layout gives it.
     */
    private void setLogo(View v, StatsGroup.SortStat stat)
    {
        ImageView iv = (ImageView)v.findViewById(RES_ID_CELL_ICON);
        if (ThumbnailCache.containsImageForUrl(LOGO_RESOLVER.getLogoUrl(stat.value))) {
            format.formatImageView(iv, ThumbnailCache.cachedImageForUrl(LOGO_RESOLVER.getLogoUrl(stat.value)));
            iv.setVisibility(View.VISIBLE);
        } else {
            ThumbnailCache.retreiveImage(this.handler, LOGO_RESOLVER.getLogoUrl(stat.value), new ImageCache.ImageCacheListener()
            {
                @Override
                public void onImageRetreived(String url, Bitmap bitmap, Object object)
                {
                    // instanceof also rejects null, so a callback whose object is not an ImageView
                    // is ignored.
                    if(object != null && object instanceof ImageView)
                    {
                        ImageView iv = (ImageView)object;
                        iv.setImageBitmap(bitmap);
                        iv.setVisibility(View.VISIBLE);
                    }
                }
            }, iv);
        }

    }

    /**
     * Changes the shade for every row in the process. Rows that are already built keep their old
     * color until they are populated again.
     */
    public static void setSelectedColor(int stat_color) {
        StatsGroupStatRow.SHADED_CELL_COLOR = stat_color;
    }
}
