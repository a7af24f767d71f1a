/*
 * Shows Android alert dialogs through static helpers: message popups with one OK button, action
 * popups with up to three caller-supplied buttons, share pickers that pass the chosen row index to
 * a Shareable, and forced dialogs that only close after a button press. Each helper fills an
 * AlertDialog.Builder (forcedPopup builds a ForcedAlertDialog instead) and hands the showing to
 * the UI thread through Activity.runOnUiThread or a supplied Handler. Showing silently ignores
 * WindowManager.BadTokenException and logs any other exception through DLog.v, so a failed show
 * never reaches the caller. The static POPPING flag gates the message, action and forced popups
 * but not the share pickers.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.social.twitter.Shareable;

public class Popup {

    /**
     * Global switch read at call time; while false, popup, actionPopup and forcedPopup return
     * without showing anything, while sharePopup and shareOrSavePopup still show.
     */
    public static boolean POPPING = true;

    /**
     * Dialog that ignores the back key and drops every dismiss() call until setClicked(true) has
     * been called; forcedPopup sets that flag in each button handler before running the caller's
     * action.
     */
    public static class ForcedAlertDialog extends AlertDialog{
        private boolean clicked = false;
        public ForcedAlertDialog(Context c){
            super(c);
            clicked = false;
        }

        @Override
        public void onBackPressed(){}

        /**
         * Must be set to true before the dialog's own post-click dismissal runs, otherwise that
         * dismissal is dropped and the dialog stays on screen.
         */
        public void setClicked(boolean b){clicked = b;}

        @Override
        public void dismiss(){
            // only dismissable once one of the buttons was clicked
            if (clicked){
                super.dismiss();
            }
        }
    }

    /**
     * Buttons map as option_1/text_1 to positive, option_2/text_2 to neutral and option_3/text_3
     * to negative. A button is added only when both its label and its Runnable are non-null, so
     * passing nulls leaves it out. The builder is filled on the caller's thread and is created and
     * shown only on the UI thread.
     */
    public static void actionPopup(Activity activity, String title, String message, final Runnable option_1, final String text_1, final Runnable option_2, final String text_2, final Runnable option_3, final String text_3) {
        if (POPPING) {
            final AlertDialog.Builder ab = new AlertDialog.Builder(activity);

            ab.setTitle(title);
            ab.setMessage(message);
            if (text_1 != null && option_1 != null) ab.setPositiveButton(text_1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    option_1.run();
                }
            });
            if (text_3 != null && option_3 != null) ab.setNegativeButton(text_3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    option_3.run();
                }
            });
            if (text_2 != null && option_2 != null) ab.setNeutralButton(text_2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    option_2.run();
                }
            });

            // Deferred so that creating and showing the dialog happens on the UI thread, whatever
            // thread called actionPopup.
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        ab.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        //token invalid.  do nothing.
                    } catch (Exception e) {
                        DLog.v("CAUGHT EXCEPTION THROING POPUP");
                    }
                }
            };
            activity.runOnUiThread(r);
        }
    }

    /**
     * Variant for callers that hold only a Context. It offers positive and neutral buttons only
     * and posts the show to mainThreadHandler, which must run on the main looper for the dialog to
     * appear.
     */
    public static void actionPopup(Context context, Handler mainThreadHandler, String title, String message, final Runnable option_1, final String text_1, final Runnable option_2, final String text_2) {
        if (POPPING) {
            final AlertDialog.Builder ab = new AlertDialog.Builder(context);

            ab.setTitle(title);
            ab.setMessage(message);
            if (text_1 != null && option_1 != null) ab.setPositiveButton(text_1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    option_1.run();
                }
            });
            if (text_2 != null && option_2 != null) ab.setNeutralButton(text_2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    option_2.run();
                }
            });

            Runnable r = new Runnable() {
                public void run() {
                    try {
                        ab.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        //token invalid.  do nothing.
                    } catch (Exception e) {
                        DLog.v("CAUGHT EXCEPTION THROING POPUP");
                    }
                }
            };
            mainThreadHandler.post(r);
        }
    }

    /**
     * Two-button form; it passes nulls for the third pair, so no negative button appears.
     */
    public static void actionPopup(Activity activity, String title, String message, final Runnable option_1, final String text_1, final Runnable option_2, final String text_2) {
        actionPopup(activity, title, message, option_1, text_1, option_2, text_2, null, null);
    }

    /**
     * Single-button form; only the positive button is shown.
     */
    public static void actionPopup(Activity activity, String title, String message, final Runnable option_1, final String text_1) {
        actionPopup(activity, title, message, option_1, text_1, null, null, null, null);
    }

    /**
     * Passes an empty listener, so tapping OK just closes the dialog.
     */
    public static void popup(Activity activity, String title, String message) {
        popup(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }, title, message);
    }

    /**
     * The activity finishes when OK is tapped, not when the popup appears.
     */
    public static void popupAndFinish(final Activity activity, String title, String message){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        popup(activity, listener, title, message);
    }

    /**
     * Calls NavigationManager.popActivity when OK is tapped.
     */
    public static void popupAndPop(final Activity activity, String title, String message){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigationManager.popActivity();
            }
        };
        popup(activity, listener, title, message);
    }

    /**
     * Shows the title and message with a single "OK" positive button wired to on_click. A
     * NullPointerException raised while building or scheduling is logged instead of thrown.
     */
    public static void popup(Activity activity, DialogInterface.OnClickListener on_click, String title, String message) {
        try {
            // Created before the POPPING check, so the builder exists even when nothing is shown.
            final AlertDialog.Builder ab = new AlertDialog.Builder(activity);

            if (POPPING) {
                ab.setTitle(title);
                ab.setMessage(message);
                ab.setPositiveButton("OK", on_click);
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            ab.create().show();
                        } catch (WindowManager.BadTokenException e) {
                            //do nothing
                        } catch (Exception e) {
                            DLog.v("CAUGHT EXCEPTION THROING POPUP");
                        }
                    }
                };
                activity.runOnUiThread(r);
            }
        }catch(NullPointerException e){
            DLog.v("Caught null pointer in Popup.popup");
        }
    }

    //No share image option
    public static void sharePopup(final Activity activity, final Shareable share) {
        final TelephonyManager t = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // These labels must stay in the order the three-argument sharePopup switches on: 0
        // Facebook, 1 Twitter, 2 Email, 3 Text Message.
        final CharSequence[] items = { "Facebook", "Twitter", "Email", "Text Message" };
        sharePopup(activity, share, items);
    }

    /**
     * Shows a "Share via" list built from items. The tapped index, not its label, picks the
     * action, so a custom array must keep the default order, and any index above 3 only closes the
     * dialog.
     */
    public static void sharePopup(final Activity activity, final Shareable share, final CharSequence[] items) {

        final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle("Share via");
        // A checked index of -1 starts with no row selected, so the first tap is the choice.
        ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        share.shareOnFacebook();
                        break;
                    case 1:
                        share.shareOnTwitter();
                        break;
                    case 2:
                        share.shareInEmail();
                        break;
                    case 3:
                        TelephonyManager t = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        // A device that reports PHONE_TYPE_NONE gets an explanatory popup instead
                        // of shareInTextMessage.
                        if (t.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                            Popup.popup(activity, "No Text Message Application", "Sorry, but your device is unable to send text messages");
                        }else{
                            share.shareInTextMessage();
                        }
                        break;
                }
                // Runs after every choice, including the text-message fallback, so the picker
                // closes on the first tap.
                dialog.dismiss();
            }
        });
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // show() on the builder creates and shows the dialog in one call.
                    ab.show();
                } catch (WindowManager.BadTokenException e) {
                    //do nothing
                } catch (Exception e) {
                    DLog.v("CAUGHT EXCEPTION THROING POPUP");
                }
            }
        };
        activity.runOnUiThread(r);
    }

    /**
     * Same picker as sharePopup with a fifth "Save Image" row at index 4 that calls
     * saver.saveImage.
     */
    public static void shareOrSavePopup(final Activity activity, final Shareable share, final ImageSaver saver) {
        final CharSequence[] items = { "Facebook", "Twitter", "Email", "Text Message", "Save Image" };

        final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle("Share via");
        ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        share.shareOnFacebook();
                        break;
                    case 1:
                        share.shareOnTwitter();
                        break;
                    case 2:
                        share.shareInEmail();
                        break;
                    case 3:
                        TelephonyManager t = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        if (t.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                            Popup.popup(activity, "No Text Message Application", "Sorry, but your device is unable to send text messages");
                        }else{
                            share.shareInTextMessage();
                        }
                        break;
                    case 4:
                        saver.saveImage();
                        break;
                }
                dialog.dismiss();
            }
        });
        Runnable r = new Runnable() {
            public void run() {
                try {
                    ab.show();
                } catch (WindowManager.BadTokenException e) {
                    //do nothing
                } catch (Exception e) {
                    DLog.v("CAUGHT EXCEPTION THROING POPUP");
                }
            }
        };
        activity.runOnUiThread(r);
    }

    /**
     * Picker that offers only Facebook (index 0) and Twitter (index 1), with no save row.
     */
    public static void shareOrSavePopup(final Activity activity, final Shareable share) {
        final CharSequence[] items = { "Facebook", "Twitter"};

        final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle("Share via");
        ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        share.shareOnFacebook();
                        break;
                    case 1:
                        share.shareOnTwitter();
                        break;
                }
                dialog.dismiss();
            }
        });
        Runnable r = new Runnable() {
            public void run() {
                try {
                    ab.show();
                } catch (WindowManager.BadTokenException e) {
                    //do nothing
                } catch (Exception e) {
                    DLog.v("CAUGHT EXCEPTION THROING POPUP");
                }
            }
        };
        activity.runOnUiThread(r);
    }

    /**
     * Fixed server-error message sent through popup, so it also depends on POPPING.
     */
    public static void serverError(Activity activity) {
        Popup.popup(activity, "Server error", "Error contacting server.  Please try again later");
    }

    /**
     * Fixed wifi message, shown the same way as serverError.
     */
    public static void wifiError(Activity activity) {
        Popup.popup(activity, "Wifi error", "You do not appear to be connected to a wifi network.  Please check your wifi settings and try again");
    }

    /**
     * Uses the same button mapping and null rules as the three-option actionPopup, but the back
     * key cannot close the dialog and dismiss() calls are dropped until a button has been clicked.
     * If no button pair is supplied, the dialog has no way to close. Unlike actionPopup, the
     * dialog itself is constructed inside the UI-thread Runnable.
     */
    public static void forcedPopup(final Activity activity, final String title, final String message, final Runnable option_1, final String text_1, final Runnable option_2, final String text_2, final Runnable option_3, final String text_3) {
        if (POPPING) {
            Runnable r = new Runnable() {
                public void run() {
            final ForcedAlertDialog ad = new ForcedAlertDialog(activity);

            ad.setTitle(title);
            ad.setMessage(message);
            if (text_1 != null && option_1 != null) ad.setButton(DialogInterface.BUTTON_POSITIVE, text_1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    // Set before the caller's action so that the automatic dismissal following a
                    // button click is allowed through.
                    ad.setClicked(true);
                    option_1.run();
                }
            });
            if (text_3 != null && option_3 != null) ad.setButton(DialogInterface.BUTTON_NEGATIVE, text_3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    ad.setClicked(true);
                    option_3.run();
                }
            });
            if (text_2 != null && option_2 != null) ad.setButton(DialogInterface.BUTTON_NEUTRAL, text_2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    ad.setClicked(true);
                    option_2.run();
                }
            });

                    try {
                        // Failures are handled as in the other popups: bad window tokens are
                        // ignored and other exceptions are logged.
                        ad.show();
                    } catch (WindowManager.BadTokenException e) {
                        //token invalid.  do nothing.
                    } catch (Exception e) {
                        DLog.v("CAUGHT EXCEPTION THROING POPUP");
                    }
                }
            };
            activity.runOnUiThread(r);
        }
    }

}
