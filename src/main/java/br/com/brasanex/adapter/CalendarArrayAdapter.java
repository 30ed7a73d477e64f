/*
 * Builds a month grid for a GridView-style list: seven weekday headings, then one cell per day,
 * with blank padding cells so the 1st falls under its weekday. updateDates fills the dates list
 * from year and month, and getCount adds seven heading slots to it. getView maps each position to
 * a heading or a date and colours weekends green. Tapping a date goes through setSelectedView,
 * which restores the previously highlighted cell and highlights the new one. update() rebuilds the
 * grid for another month while keeping the selected date.
 */
package br.com.brasanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.brasanex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarArrayAdapter extends ArrayAdapter
{
    private int year;
    /**
     * Uses Calendar's 0-based month numbering, since it goes straight into the GregorianCalendar
     * constructor.
     */
    private int month;
    /**
     * Leading null entries pad the first week; the rest holds one Calendar per day of the month.
     */
    private ArrayList<Calendar> dates = new ArrayList<>();
    /**
     * The currently highlighted cell and its date; setSelectedView replaces both together.
     */
    private TextView selectedView;
    private Calendar selectedDate;
    private final Context context;
    /**
     * Headings start on Sunday, so column i lines up with DAY_OF_WEEK i + 1, which updateDates
     * relies on when padding.
     */
    private final String[] calendarHeader =
            {
                    "D",
                    "S",
                    "T",
                    "Q",
                    "Q",
                    "S",
                    "S"
            };

    public CalendarArrayAdapter(Context context, int year, int month)
    {
        super(context, R.layout.calendar_unselected_item);
        this.context = context;
        this.year = year;
        this.month = month;
        updateDates();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View newView = inflater.inflate(R.layout.calendar_unselected_item, parent, false);

        TextView dateTextView = (TextView) newView.findViewById(R.id.calendar_text_view);

        boolean weekend = false;

        boolean selected = false;
        Calendar date = null;
        // Positions 0–6 form the heading row; isEnabled also reports them as disabled.
        if (position < 7)
        {
            dateTextView.setText(calendarHeader[position]);
            // Header columns 0 and 6 (Sunday and Saturday) get the weekend colour, matching
            // Calendar.SUNDAY and SATURDAY below.
            if (position == 0 || position == 6)
                weekend = true;
        }
        else
        {
            // Position 7 is the first date cell. Null padding cells get no text, no click listener
            // and stay black.
            date = dates.get(position - 7);
            if(date != null)
            {
                int dayOfWeek = date.get(GregorianCalendar.DAY_OF_WEEK);
                dateTextView.setText(date.get(Calendar.DAY_OF_MONTH) + "");
                if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)
                    weekend = true;
                if (this.selectedDate != null)
                {
                    // Day, month and year are compared instead of the Calendar objects, so the
                    // highlight survives update() building new Calendar instances for the same
                    // month.
                    if (this.selectedDate.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) &&
                            this.selectedDate.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                            this.selectedDate.get(Calendar.YEAR) == date.get(Calendar.YEAR))
                    {
                        selected = true;
                    }
                }
                // A final copy lets the anonymous listener capture this cell's date.
                final Calendar clickedDate = date;
                newView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The cast requires the clicked root view of calendar_unselected_item to
                        // be a TextView.
                        setSelectedView((TextView)v, clickedDate);
                    }
                });
            }

        }

        if (!weekend)
        {
            dateTextView.setTextColor(Color.BLACK);
        }
        else
        {
            dateTextView.setTextColor(this.context.getResources().getColor(R.color.colorPrimaryGreen));
        }
        // Runs after the colour is set, because every call inflates a fresh view that must be
        // highlighted again; it also makes this view the tracked selectedView.
        if (selected)
        {
            setSelectedView(dateTextView, date);
        }
        return newView;
    }

    public void updateDates()
    {
        GregorianCalendar firstDayOfMonth = new GregorianCalendar(year, month, 1);
        int firstDayOfWeek = firstDayOfMonth.get(Calendar.DAY_OF_WEEK);
        // Sunday is DAY_OF_WEEK 1, so a month starting on Wednesday (4) gets 3 null cells; a
        // 30-day month then gives 33 entries and a count of 40.
        int daysFromLastMonth = firstDayOfWeek - 1;
        // This appends without clearing, so any caller other than the constructor must clear dates
        // first, as update() does.
        for (int i = 0; i < daysFromLastMonth; i++)
        {
            dates.add(null);
        }
        int daysInTheMonth = firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= daysInTheMonth; i++)
        {
            dates.add(new GregorianCalendar(year, month, i));
        }
    }

    public void update(int year, int month)
    {
        this.year = year;
        this.month = month;
        // Clearing before updateDates keeps the old month's cells from piling up ahead of the new
        // ones.
        dates.clear();
        updateDates();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return dates.size() + 7;
    }

    public void setSelectedView(TextView view, Calendar calendar)
    {
        // Removes the old highlight and restores the weekend green or black from the old date's
        // weekday; the first selection has nothing to restore.
        if (selectedDate != null)
        {
            this.selectedView.setBackground(null);
            int dayOfWeek = selectedDate.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)
                selectedView.setTextColor(context.getResources().getColor(R.color.colorPrimaryGreen));
            else
                selectedView.setTextColor(Color.BLACK);
        }
        this.selectedView = view;
        this.selectedDate = calendar;

        // The new cell gets white text on the selected_calendar_date drawable.
        view.setTextColor(Color.WHITE);
        view.setBackground(context.getResources().getDrawable(R.drawable.selected_calendar_date));
    }
    public Calendar getSelectedDate()
    {
        return this.selectedDate;
    }

    @Override
    public boolean isEnabled(int position)
    {
        if (position < 7)
            return  false;
        else
        {
            return true;
        }
    }
}
