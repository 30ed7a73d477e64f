/*
 * Shows a list of title/subtitle items followed by one extra last row, whose text comes from a
 * string resource given to the constructor. The adapter keeps its own ListItemModel list rather
 * than the ArrayAdapter's storage. getCount therefore adds one to that list's size, and getView
 * picks the layout by position: new_item for the extra row, perfil_basic_list_item for item rows.
 * updateList swaps in a new list and calls notifyDataSetChanged so the attached view redraws.
 */
package br.com.brasanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.brasanex.R;

import java.util.List;

public class BaseListAdapter extends ArrayAdapter<String[]>
{
    private List<ListItemModel> itens;
    private final int newItemRes;

    public BaseListAdapter(Context context, int textViewResourceId, List<ListItemModel> itens, int newItemRes)
    {
        super(context, textViewResourceId);
        this.itens = itens;
        this.newItemRes = newItemRes;
    }

    @Override
    public int getCount()
    {
        // The extra slot is the trailing new-item row, so an empty list still gives a count of 1
        // and shows only that row.
        return itens.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView;
        // With 3 items the count is 4: position 3 gets the new-item row and positions 0–2 index
        // itens directly.
        if (getCount() == 1 || position == getCount() -1)
        {
            newView = inflater.inflate(R.layout.new_item, parent, false);
            // The cast requires the root view of new_item to be a TextView.
            TextView newItemTextView = (TextView) newView;
            Context context = parent.getContext();
            String  newItemText  = context.getString(newItemRes);
            newItemTextView.setText(newItemText);
        }
        else
        {
            newView = inflater.inflate(R.layout.perfil_basic_list_item, parent, false);
            String title = itens.get(position).getTitle();
            String subTitle = itens.get(position).subTitle;

            TextView titleText = (TextView) newView.findViewById(R.id.basic_list_item_title);
            TextView subTitleTextView = (TextView) newView.findViewById(R.id.basic_list_item_subtitle);

            titleText.setText(title);
            subTitleTextView.setText(subTitle);
        }
        return newView;
    }
    public void updateList(List<ListItemModel> itens)
    {
        this.itens = itens;
        notifyDataSetChanged();
    }

    public static class ListItemModel
    {
        private String title;
        private String subTitle;

        public ListItemModel(String title, String subTitle)
        {
            this.title = title;
            this.subTitle = subTitle;
        }

        public String getTitle()
        {
            return title;
        }
    }
}
