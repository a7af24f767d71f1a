package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The bar across the top of the YinzMenuActivity screens: a title in the middle, and a view on
 * the left and an icon button on the right that the screen may add. It is built in code.
 */
public class Titlebar extends RelativeLayout
{
	/** The widest the title may be, in dips, beside one button or between two. */
	public static int LABEL_WIDTH_ONE_BUTTON = 220;
	public static int LABEL_WIDTH_TWO_BUTTONS = 160;

	private TextView title;
	private View leftView;
	private View rightView;

	public Titlebar(Context context)
	{
		super(context);
		setBackgroundColor(Color.DKGRAY);
		setMinimumHeight(UiUtils.pixelsFromDips(48, context));

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(title, params);
	}

	public void setCenterTitle(String text)
	{
		title.setText(text);
	}

	public void setCenterTitleAndWidth(String text, int widthDips)
	{
		title.setMaxWidth(UiUtils.pixelsFromDips(widthDips, getContext()));
		title.setText(text);
	}

	public void setLeftView(View view)
	{
		leftView = replace(leftView, view, ALIGN_PARENT_LEFT);
	}

	/**
	 * Puts an icon button with the given drawable on the right, in place of any earlier one, and
	 * returns it. The version of the resource set is not needed here.
	 */
	public IconButton setRightIconButton(int resource, View.OnClickListener listener, int version)
	{
		IconButton button = new IconButton(getContext());
		button.setImageResource(resource);
		button.setOnClickListener(listener);
		rightView = replace(rightView, button, ALIGN_PARENT_RIGHT);
		return button;
	}

	private View replace(View old, View view, int side)
	{
		if (old != null)
			removeView(old);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(side);
		params.addRule(CENTER_VERTICAL);
		addView(view, params);
		return view;
	}
}
