/*
 * Shows a two-tab selector for the diarist or waiter profile above an embedded CalendarFragment
 * placed in this screen's container. Selecting a tab records the matching API.ProfileKind,
 * forwards the tab position to the calendar and notifies an optional OnTabChanged listener. The
 * host MainActivity's action bar is flattened while this screen is resumed and gets its elevation
 * back on stop.
 */
package br.com.brasanex.fragment.request_help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.brasanex.R;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.utility.BaseFragment;

import com.google.android.material.tabs.TabLayout;

public class RequestHelpFragment extends BaseFragment {

    private int typeSelected;

    /**
     * Matches tab 0, which is selected by default, so getKind is correct before the user taps any
     * tab.
     */
    private API.ProfileKind kind = API.ProfileKind.Diarista;

    private OnTabChanged onTabChanged;
    private MainActivity activity;

    public interface OnTabChanged {
        void onTabChange(API.ProfileKind profileKind);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_help, container, false);

        // The host must be a MainActivity. onResume and onStop use this reference to adjust its
        // action bar.
        activity = (MainActivity) getActivity();
        TabLayout tabLayout = rootView.findViewById(R.id.fragment_request_help_tab_layout); // Tab selector between Diarist and Waiter

        final CalendarFragment calendarFragment = new CalendarFragment();
        // This is the initial indicator colour. After any selection the listener switches it to
        // colorTabStrip.
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));

        tabLayout.addTab(tabLayout.newTab().setText(activity.getString(R.string.diarist)));
        tabLayout.addTab(tabLayout.newTab().setText(activity.getString(R.string.waiter)));

        // The calendar makes its views only once it is attached below, so they are read in a
        // runnable that runs after that, when this screen is on the window.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Alpha 0 hides the calendar's month, year and arrow views while leaving them in
                // the layout.
                calendarFragment.monthTextView.setAlpha(0);
                calendarFragment.nextButton.setAlpha(0);
                calendarFragment.yearView.setAlpha(0);
                calendarFragment.prevButton.setAlpha(0);
            }
        });

        // The listener is attached after both tabs are added, so the automatic selection of the
        // first tab does not reach it and kind keeps its default.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                typeSelected = tab.getPosition();
                calendarFragment.setSelectedType(typeSelected);

                switch (tab.getPosition())
                {
                    case 0:
                        kind = API.ProfileKind.Diarista;
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTabStrip));
                        break;

                    case 1:
                        kind = API.ProfileKind.Garcom;
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTabStrip));
                        break;
                }

                // Notification is optional. kind is updated even when no listener was set through
                // setOnTabChanged.
                if(onTabChanged != null)
                {
                    onTabChanged.onTabChange(kind);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Places the calendar in this fragment's own container view.
        openFragment(calendarFragment, CONTAINER);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Zero elevation lets the action bar sit flush with the tab strip while this screen is
        // shown.
        activity.getSupportActionBar().setTitle(R.string.app_name);
        activity.getSupportActionBar().setElevation(0);
    }

    public API.ProfileKind getKind()
    {
        return kind;
    }

    private static final String TAG = "teste";

    public void setOnTabChanged(OnTabChanged onTabChanged)
    {
        this.onTabChanged = onTabChanged;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores an 8dp elevation converted to pixels. For example, a density of 2.0 gives 16px.
        activity.getSupportActionBar().setElevation(8 * getResources().getDisplayMetrics().density);
    }

    private static final int CONTAINER = R.id.fragment_request_help_container;
    /**
     * Exposes the container id so other code can place fragments in the same container.
     */
    public static int getCONTAINER() {
        return CONTAINER;
    }
}
