/*
 * Toggles a side menu by sliding a content frame sideways with TranslateAnimation. When the menu
 * is closed, a click reports analytics and slides the frame right by SLIDE_DISTANCE_DIPS converted
 * to pixels. When it is open, a click brings the frame to the front and slides it back. menu_out
 * flips as soon as the click is handled. When an animation ends with the menu open, the menu and a
 * shield view stored in the menu's tag are raised above the frame, and clicking the shield closes
 * the menu. The static subscriber flag is read for analytics and by NavigationDrawerMenu for label
 * choice.
 */
package com.belravel.common.android.ui.menu.side;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.OmnitureManager;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.util.DLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SideMenuButtonClickListener implements View.OnClickListener, Animation.AnimationListener
{
    /**
     * These values are read only when the animations are first created, so changing them
     * afterwards has no effect on an existing listener.
     */
    public static int SLIDE_DURATION = 200;
    public static int SLIDE_DISTANCE_DIPS = 260;
    
	/* ui-elements */
    private View slidingFrame, menuButton;
	private SideNavigationMenu menu;
	private ObjectAnimator closeAnimator, openAnimator;
	private TranslateAnimation closeAnimation, openAnimation;
	private int slideDistance;
	protected boolean menu_out = false;
	public static boolean subscriber = false;

	public SideMenuButtonClickListener(SideNavigationMenu menu, View slidingFrame, View menuButton)
	{
		this.menu = menu;
		this.slidingFrame = slidingFrame;
		this.menuButton = menuButton;
	}
	
	public void setMenuButton(View v){
		this.menuButton = v;
	}
	
	public boolean menuIsOpen(){
		return menu_out;
	}


    @Override
    public void onClick(View v)
    {
		DLog.v("calling on click in menu listener");
		// A null menu or null frame makes the click do nothing, and menu_out stays unchanged.
		if ( (menu != null) && (slidingFrame != null) )
		{
		    if (!menu_out) {
				if (OmnitureManager.OMNITURE_ENABLED) {
					OmnitureManager.reportMenu(subscriber);
				}
				if (AdobeManager.ADOBE_ENABLED) {
					AdobeManager.trackMenuOpen();
				}
                AnalyticsManager.registerMenuOpened();
            }
		    // slideDistance is recomputed on every click, but the animations keep the value from
		    // the first click. For example, 260 dips on a 2.0 density screen gives 520 pixels.
		    slideDistance = UiUtils.pixelsFromDips(SLIDE_DISTANCE_DIPS, v.getContext());
		    
		    if (openAnimation == null)
		    {
				openAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, slideDistance,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
						);
				openAnimation.setDuration(SLIDE_DURATION);
				openAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				// TranslateAnimation moves only how the frame is drawn, not its layout position.
				// fillAfter keeps the frame shown at its end offset.
				openAnimation.setFillAfter(true);
				openAnimation.setAnimationListener(this);
		    }
		    
		    if (closeAnimation == null)
			{
				closeAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, slideDistance, Animation.ABSOLUTE, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
						);
				closeAnimation.setDuration(SLIDE_DURATION);
				closeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				closeAnimation.setFillAfter(true);
				closeAnimation.setAnimationListener(this);
			}
			
			if (!menu_out) {
                slidingFrame.startAnimation(openAnimation);
            }
			else {
				ViewParent parent = slidingFrame.getParent();
				// The frame is raised above the menu and shield before closing, so it covers them
				// while it slides back.
				parent.bringChildToFront(slidingFrame);
                slidingFrame.startAnimation(closeAnimation);
			}
			
			// The state flips before the animation ends, so onAnimationEnd sees the new state.
			menu_out = !menu_out;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (menu_out)
		{
			ViewParent parent = slidingFrame.getParent();
			parent.bringChildToFront(menu);

			// The menu's tag must hold a View. A click on that shield calls onClick, which closes
			// the menu.
			View activity_shield = (View) menu.getTag();
			activity_shield.setOnClickListener(this);

			parent.bringChildToFront(activity_shield);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		// Do nothing
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		// Do nothing
	}
}
