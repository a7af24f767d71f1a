package com.belravel.common.android.loading;

/**
 * The tabbed twin of LoadingActivity: a loading screen whose subclasses lay out their tabs in
 * populateViews.
 */
public abstract class LoadingTabActivity extends LoadingActivity
{
}
