/*
 * Shows a calendar grid that starts at the current month and year, with arrows that step forward
 * without limit and back no further than the current month. The month and year fields are the
 * shared state: both arrow handlers wrap them, refresh the header labels and pass them to the
 * adapter through update. The header views are public fields, so a parent screen can reach them
 * once onCreateView has run.
 */
package br.com.brasanex.fragment.request_help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.brasanex.R;
import br.com.brasanex.adapter.CalendarArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarFragment extends Fragment {

    /**
     * Indexed by the 0-based Calendar.MONTH value, so index 0 is January and index 11 is December.
     */
    private String[] monthNames = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
    private int year, month;
    private String selectedDay;
    private int selectedType;
    private ArrayList<String> gridData;
    private Calendar selectedDate;
    public TextView monthTextView;
    public TextView yearView;
    public ImageView prevButton;
    public ImageView nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        GridView calendarView = rootView.findViewById(R.id.fragment_calendar_grid);
        monthTextView = rootView.findViewById(R.id.fragment_calendar_month);
        yearView = rootView.findViewById(R.id.fragment_calendar_year);
        nextButton = rootView.findViewById(R.id.fragment_calendar_next);
        prevButton = rootView.findViewById(R.id.fragment_calendar_prev);

        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH);

        monthTextView.setText(getMonthName());
        yearView.setText(year+"");
        gridData = new ArrayList<String>();
        final CalendarArrayAdapter adapter = new CalendarArrayAdapter(getContext(), year, month);
        calendarView.setAdapter(adapter);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Forward wraps December into the next year. For example, month 11 of year Y
                // becomes month 0 of year Y+1, and the year label is rewritten only in that case.
                if(month < 11)
                    month++;
                else
                {
                    month = 0;
                    year++;
                    yearView.setText(""+year);
                }

                monthTextView.setText( getMonthName() );
                adapter.update(year, month );
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Back is ignored while the current real month is shown. Because the grid starts
                // there and forward only moves later, the view can never go earlier than today's
                // month.
                if(month != Calendar.getInstance().get(Calendar.MONTH) || year != Calendar.getInstance().get(Calendar.YEAR))
                {
                    // Back wraps January into the previous year. Month 0 of year Y becomes month
                    // 11 of year Y-1.
                    if(month > 0)
                        month--;
                    else
                    {
                        month = 11;
                        year--;
                        yearView.setText(""+year);
                    }

                    monthTextView.setText(getMonthName());
                    adapter.update(year, month);
                }
            }
        });


        return rootView;
    }

    /**
     * Safe to index because both handlers keep month within 0..11.
     */
    public String getMonthName()
    {
        return monthNames[month];
    }

    /**
     * Receives the tab position that RequestHelpFragment passes on each tab selection.
     */
    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes items to the host's options menu.
        setHasOptionsMenu(true);
    }
}
