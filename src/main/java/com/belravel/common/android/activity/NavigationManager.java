/*
 * Keeps a static stack of activities that YinzActivity.onCreate pushes onto, and unwinds it by
 * popping entries and usually finishing them. A separately set root activity marks where popToRoot
 * stops; setSecondIntent and replaceRootActivity unwind to that root before starting a new intent.
 * The delayed variants sleep on a new thread and then call the same navigation methods.
 * popActivity, exit and popToRoot lock on the stack itself while they change it.
 */
package com.belravel.common.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Stack;

public class NavigationManager {

	/**
	 * The top of the stack is the most recently added activity; shared by every caller because it
	 * is static.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	
	/**
	 * With finished set to false the entry is only dropped from tracking and the activity keeps
	 * running; on an empty stack nothing happens.
	 */
	public static void popActivity(boolean finished){
		synchronized( activityStack ){
			if( !activityStack.isEmpty() ){
				Activity a = activityStack.pop();
				if( finished )
					a.finish();
			}
		}
	}
	
	public static void popActivity(){
		popActivity(true);
	}
	
	/**
	 * Removes the first entry equal to act, so the activity is no longer finished by later pops;
	 * nothing happens if it is not tracked.
	 */
	public static void removeActivity(Activity act){
		if( activityStack.contains(act) )
			activityStack.remove(act);
	}
	
	/**
	 * setRootActivity does not push the activity, so popToRoot only stops at it when it was also
	 * added to the stack.
	 */
	private static Activity rootActivity;
	public static void setRootActivity(Activity a){
		rootActivity = a;
	}

	/**
	 * Expects a root to be set and on the stack, because old_root is finished unconditionally
	 * after the new intent starts.
	 */
	public static void replaceRootActivity(Context c, Intent intent)
	{
		popToRoot();
		final Activity old_root = rootActivity;
		// After popToRoot the root is on top, so this drops it from tracking without finishing it,
		// leaving it visible while the new activity starts.
		NavigationManager.popActivity(false);
		c.startActivity(intent);
		
		// Small hack to kill the old root
		old_root.finish();
	}
	
	
	/** Pops and finishes all activities in stack */
	public static void exit(){
		synchronized( activityStack ){
			while( !activityStack.isEmpty() ){
				activityStack.pop().finish();
			}
		}
	}
	
	/**
	 * Finishes everything above the first entry equal to the root; if the root is not on the
	 * stack, every entry is finished and the stack ends empty.
	 */
	public static void popToRoot(){
		synchronized( activityStack ){
			while( !activityStack.isEmpty() ){
				Activity a = activityStack.peek();
				if( a.equals(rootActivity) )
					break;
				else activityStack.pop().finish();
			}
		}
	}

	/**
	 * Example: with 5 entries the loop pops and finishes three, leaving the bottom two.
	 */
	public static void popToSecondActivity(){
		while(activityStack.size() > 2){
			NavigationManager.popActivity();
		}
	}
	
	/**
	 * The activity started here is pushed by its own onCreate, so it becomes the second entry
	 * above the root.
	 */
	public static void setSecondIntent(Context c, Intent intent){
		popToRoot();
		c.startActivity(intent);
	}

    public static void setSecondIntent(Context c, Intent intent, boolean noAnim){
        popToRoot();
        c.startActivity(intent);
        // A 0,0 pending transition turns off the animation, which is only possible when the
        // context is an Activity.
        if (noAnim && c instanceof  Activity) ((Activity)c).overridePendingTransition(0,0);
    }

    public static void replaceTopActivity(Context c, Intent intent)
    {
        replaceTopActivity(c, intent, true);
    }

	/**
	 * Finishes the current top entry before starting the replacement, which then pushes itself in
	 * its onCreate.
	 */
	public static void replaceTopActivity(Context c, Intent intent, boolean noAnim)
	{
		popActivity();
		c.startActivity(intent);
        if (noAnim && c instanceof  Activity) ((Activity)c).overridePendingTransition(0,0);
	}
	
	public static void addActivity(Activity activity){
		activityStack.push(activity);
	}

	public static Activity getRootActivity(){
		return rootActivity;
	}
	
	public static boolean isRootActivity(Activity activity){
		// Uses identity, while popToRoot compares with equals.
		return activity != null && activity == rootActivity;
	}

	/**
	 * Interrupting the sleep only cuts the delay short; navigation still runs, and it runs on this
	 * background thread rather than the main thread.
	 */
	public static void setSecondIntentDelayed(final Context c, final Intent i, final long delay)
	{
		(new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NavigationManager.setSecondIntent(c, i);
			}
		})).start();
	}

    public static void setSecondIntentDelayed(final Context c, final Intent i, final long delay, final boolean noAnim)
    {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NavigationManager.setSecondIntent(c, i, noAnim);
            }
        })).start();
    }

    public static void replaceTopActivityDelayed(final Context c, final Intent i, final long delay)
    {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NavigationManager.replaceTopActivity(c, i);
            }
        })).start();
    }
	
	public static int getStackCount(){
		return activityStack.size();
	}
}
