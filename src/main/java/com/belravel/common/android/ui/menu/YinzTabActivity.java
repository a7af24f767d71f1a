package com.belravel.common.android.ui.menu;

/**
 * The tabbed twin of YinzMenuActivity: the same titlebar screen, whose subclasses lay out their
 * tabs in populateViews.
 */
public abstract class YinzTabActivity extends YinzMenuActivity
{
}
