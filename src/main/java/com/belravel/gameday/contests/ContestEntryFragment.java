/*
 * Collects a contest entry (name, email and phone, plus a mailing address that stays hidden and
 * unchecked while MAILING_ADDRESS_REQUIRED is false) and posts it to the server. The redeem
 * action-bar item is wired in onCreateOptionsMenu; a click runs submit, which validates the form,
 * shows a spinner and starts a background thread. That thread sends the values as request headers,
 * posts a success or failure popup to the UI thread, clears the submitting flag, hides the spinner
 * and records an analytics event. While submitting is set, further clicks do nothing.
 */
package com.belravel.gameday.contests;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.util.HashMap;
import java.util.Map;

public class ContestEntryFragment extends YinzFragment implements View.OnClickListener
{
    private EditText name;
    private EditText email;
    private EditText address1;
    private EditText address2;
    private EditText city;
    private EditText state;
    private EditText zipcode;
    private EditText phone;
    private View rootView;
	private Contest contestData;
    private boolean submitting;
    private View addressViewGroup;
    private View redeemButton;

    public static final String ARG_DATA = "contest information data object";
    /**
     * When false, onCreateView hides the address group and every address clause in checkInput is
     * skipped, because each starts with this flag.
     */
    public static final boolean MAILING_ADDRESS_REQUIRED = false;

    public static ContestEntryFragment newInstance(Contest data)
    {
        ContestEntryFragment f = new ContestEntryFragment();

        // Supply contest input as an argument.
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            // Saved state wins, so a recreated fragment keeps the Contest that onSaveInstanceState
            // stored.
            contestData = (Contest)savedInstanceState.getSerializable(ARG_DATA);
        }
        else
        {
            contestData = (Contest)getArguments().getSerializable(ARG_DATA);
        }

        super.onCreate(savedInstanceState);

        // Without this the framework would not call this fragment's onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        final String REDEEM_BUTTON = "Redeem";

        MenuItem berb;
        int itemId = R.id.action_redeem;

        // The item comes from the host activity's R.menu.redeem; if it is absent nothing is wired,
        // and onClick never sees redeemButton.
        berb = menu.findItem(itemId);

        if(berb != null)
        {
            DLog.v("SKIP", "Found skip button");
            // The action view must contain R.id.button_text, since that TextView is used without a
            // null check.
            redeemButton = berb.getActionView();

            // Label the redeem button and hook up its click handler
            ((TextView) redeemButton.findViewById(R.id.button_text)).setText(REDEEM_BUTTON);

            redeemButton.setOnClickListener(this);

        }
        super.onCreateOptionsMenu(menu,inflater);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        DLog.v("Calling Saving intances state for NewsActivity");
        if(contestData != null)
            outState.putSerializable(ARG_DATA, contestData);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        DLog.v("Calling onAttach");
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.contest_entry_form;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The root view comes from the inherited onCreateView; every field found here is read
        // again in checkInput and submitSync.
        name = (EditText) rootView.findViewById(R.id.name);
        email = (EditText) rootView.findViewById(R.id.email);
        address1 = (EditText) rootView.findViewById(R.id.address_line_1);
        address2 = (EditText) rootView.findViewById(R.id.address_line_2);
        city = (EditText) rootView.findViewById(R.id.city);
        state = (EditText) rootView.findViewById(R.id.state);
        zipcode = (EditText) rootView.findViewById(R.id.zip_code);
        phone = (EditText) rootView.findViewById(R.id.phone);
        addressViewGroup = rootView.findViewById(R.id.input_address_group);

        if (MAILING_ADDRESS_REQUIRED == false)
            addressViewGroup.setVisibility(View.GONE);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Puts the cursor in the first field of the form.
        name.requestFocus();

    }
    @Override
    public int getAnalyticsMajorResource()
    {
        return R.string.analytics_res_major_contest_entry;
    }

    @Override
    public void onClick(View view)
    {
        // Clicks are matched against the stored action view, so only the redeem button submits;
        // with no Contest there is no id to post to.
        if (view.equals(redeemButton))
        {
            if (contestData == null)
                return;

            submit();
        }
    }

    private void submit()
    {
        // Set below before the thread starts and cleared by submitSync, so a second tap during a
        // request returns here.
        if (submitting == true)
            return;

        // checkInput has already shown a popup for the first missing field.
        if (checkInput() == false)
            return;

        submitting = true;

        ((YinzUniversalActivity)getActivity()).postShowSpinner();

        // The network call runs off the UI thread; popups are posted back through postOnUiThread
        // and the spinner is hidden through the activity's postHideSpinner.
        Thread th = new Thread()
        {
            @Override
            public void run()
            {
                submitSync();
            }
        };
        th.start();

    }

    /**
     * Called from a background thread to post data to the server
     */
    private void submitSync()
    {
        // Held from the start: the user may leave the screen while the request runs, and the
        // detached fragment then has no activity or resources.
        YinzUniversalActivity activity = (YinzUniversalActivity)getActivity();
        String majorString = getAnalyticsMajorString(), minorString = getAnalyticsMinorString();
        String name_str = name.getText().toString();
        String email_str = email.getText().toString();
        String address1_str = address1.getText().toString();
        String address2_str = address2.getText().toString();
        String city_str = city.getText().toString();
        String state_str = state.getText().toString();
        String zipcode_str = zipcode.getText().toString();
        String phone_str = phone.getText().toString();

        // Build out the headers
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Name", name_str);
        headers.put("Email", email_str);
        headers.put("Phone", phone_str);
        headers.put("Content-Type", "text/xml");

        String loadPath = getResources().getString(R.string.LOADING_PATH_CONTEST_ENTER);

        // The contest id is appended right after the path string with no separator added here, so
        // for id 17 the URL ends with the path text followed by 17.
        Connection conn = ConnectionFactory.getConnection(
            Config.BASE_URL + loadPath + contestData.id,
            ConnectionFactory.RequestMethod.POST,
            null,
            headers,
            null,
            false);

        // Only status 200 counts as success; any other code, for example 201 or 404, goes to
        // submitFailure with that code.
        if (conn.code == 200)
        {
            postOnUiThread(new Runnable() { public void run() { submitSuccess(); }});
        }
        else
        {
            // Copied into a final local so the anonymous Runnable can capture it.
            final int code = conn.code;
            postOnUiThread(new Runnable() { public void run() { submitFailure(code); }});
        }

        // Cleared after either popup is posted, so another submit is accepted from here on,
        // whatever the outcome.
        submitting = false;


        activity.postHideSpinner();

        // The submit event is recorded after every attempt that gets a status code, success or
        // failure, using the analytics names read at the start.
        String minorType = activity.getResources().getString(R.string.analytics_event_minor_contest_entry_submit);
        AnalyticsManager.registerEvent(majorString, minorString, minorType);

    }


    private void submitSuccess()
    {
        // Uses the contest's own success title and message from the Contest this fragment holds.
        Popup.popup(getActivity(), contestData.success_title, contestData.success_message);
    }

    private void submitFailure(int code)
    {
        // Show the error to the end-user the error popup view.
        String errMsg = Connection.errorPopupMessage(code);
        Popup.popup(getActivity(), "Error ", errMsg);
    }

    private boolean checkInput()
    {
        // Checks run in field order and stop at the first failure, so only one popup appears; a
        // filled name with an empty email shows "Email required" and returns false without looking
        // at the phone.
        boolean valid = false;

        String name_str = name.getText().toString();
        String email_str = email.getText().toString();
        String address1_str = address1.getText().toString();
        String address2_str = address2.getText().toString();
        String city_str = city.getText().toString();
        String state_str = state.getText().toString();
        String zipcode_str = zipcode.getText().toString();
        String phone_str = phone.getText().toString();

        // Empty means length 0; text of only spaces passes, since nothing is trimmed.
        if (name_str == null || name_str.length() == 0)
        {
            Popup.popup(getActivity(), "Name required", "Please enter your name.");
        }
        else if (email_str == null || email_str.length() == 0)
        {
            Popup.popup(getActivity(), "Email required", "Please enter your email address.");
        }
        else if (MAILING_ADDRESS_REQUIRED && (address1_str == null || address1_str.length() == 0))
        {
            Popup.popup(getActivity(), "Address required", "Please enter your first address line.");
        }
        else if (MAILING_ADDRESS_REQUIRED && (city_str == null || city_str.length() == 0))
        {
            Popup.popup(getActivity(), "City required", "Please enter your city.");
        }
        else if (MAILING_ADDRESS_REQUIRED && (state_str == null || state_str.length() == 0))
        {
            Popup.popup(getActivity(), "State required", "Please enter your state.");
        }
        else if (MAILING_ADDRESS_REQUIRED && (zipcode_str == null || zipcode_str.length() == 0))
        {
            Popup.popup(getActivity(), "Zip Code required", "Please enter your zip code.");
        }
        else if (phone_str == null || phone_str.length() == 0)
        {
            Popup.popup(getActivity(), "Phone required", "Please enter your phone number.");
        }
        else
        {
            valid = true;
        }

        return valid;
    }
}
