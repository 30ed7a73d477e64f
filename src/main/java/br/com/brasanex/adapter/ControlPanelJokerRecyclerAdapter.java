/*
 * Shows services in five stacked sections: requested, confirmed, pending, finished and not
 * executed. Each section is one header row followed by one row per service in its list.
 * getItemCount and getItemViewType lay the rows out from the sizes of the five lists, and
 * onBindViewHolder subtracts the same offsets to find which list entry a row shows. An empty
 * section still takes a header slot, which becomes a bare view that is never bound.
 * setRowBasicInfo fills each service row and forwards taps to the OnRowClickedListener; finished
 * rows also get a status label.
 */
package br.com.brasanex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.utility.Utility;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ControlPanelJokerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<View> views = new ArrayList<>();
    /**
     * Set from the parent in onCreateViewHolder and used by binding and setRowBasicInfo, so it
     * stays null until the first holder is created.
     */
    private Context context;
    private List<API.Service> requestedList;
    private List<API.Service> confirmedList;
    private List<API.Service> pendingList;
    private List<API.Service> finishedList;
    private List<API.Service> notExecutedList;
    private ArrayList<API.Service> selectedList;
    private boolean selectingItem;
    /**
     * Must be set through setOnRowClickedListener before a row is tapped, because the click
     * handlers call it without a null check.
     */
    OnRowClickedListener onRowClickedListener;
    private TextView toolbarText;
    private ImageView trashIcon;
    private ImageView cancelIcon;

    /**
     * Item view types are these constants' ordinals; onCreateViewHolder and onBindViewHolder turn
     * the int back with values()[...].
     */
    private enum ViewType
    {
        RequestedHeader,
        ConfirmedHeader,
        PendingHeader,
        FinishedHeader,
        ToBeConfirmedBody,
        ConfirmedBody,
        PendingBody,
        FinishedBody,
        NotExecutedHeader,
        NotExecutedBody,
        EmptyHeader
    }

    /**
     * The five lists are kept by reference and read again on every count, type and bind call.
     * Callers that change them must notify the adapter, or positions and offsets will disagree.
     */
    public ControlPanelJokerRecyclerAdapter
            (List<API.Service> requestedList,
             List<API.Service> confirmedList,
             List<API.Service> pendingList,
             List<API.Service> finishedList,
             List<API.Service> notExecutedList)
    {
        this.requestedList = requestedList;
        this.confirmedList = confirmedList;
        this.pendingList = pendingList;
        this.finishedList = finishedList;
        this.notExecutedList = notExecutedList;
        selectedList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        context = viewGroup.getContext();
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);

        toolbarText = viewGroup.findViewById(R.id.control_panel_toolbar_text);
        trashIcon = viewGroup.findViewById(R.id.control_panel_toolbar_trash);
        cancelIcon = viewGroup.findViewById(R.id.control_panel_toolbar_cancel);


        switch (ViewType.values()[viewType])
        {
            case RequestedHeader:
            case ConfirmedHeader:
            case PendingHeader:
            case FinishedHeader:
            case NotExecutedHeader:
                viewHolder = new HeaderHolder(inflater.inflate(R.layout.fragment_control_panel_recycler_toolbar_layout, viewGroup, false));
            break;
            // getItemViewType gives an empty section's header this type: a bare View, so the
            // section takes no visible space; its title lookup gives null.
            case EmptyHeader:
                viewHolder = new HeaderHolder(new View(context));
            break;
            case ToBeConfirmedBody:
            case ConfirmedBody:
            case NotExecutedBody:
            case PendingBody:
            case FinishedBody:
                viewHolder = new BodyHolder(inflater.inflate(R.layout.fragment_control_panel_recycler_row, viewGroup, false));
            break;
            default:
                throw new RuntimeException();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        Log.d("teste", "onBindViewHolder: " + ViewType.values()[viewHolder.getItemViewType()]);
        switch(ViewType.values()[viewHolder.getItemViewType()])
        {
            case RequestedHeader:
                // The Services title is used when the first requested entry has status Joker; only
                // that first entry is checked.
                if (requestedList.size() > 0 )
                {
                    if (requestedList.get(0).status == API.ServiceStatus.Joker)
                        ((HeaderHolder) viewHolder).title.setText(context.getString(R.string.Services));
                    else
                        ((HeaderHolder) viewHolder).title.setText(context.getString(R.string.requested));
                }
            break;
            case ConfirmedHeader:
                if (confirmedList.size() > 0 )
                    ((HeaderHolder) viewHolder).title.setText(context.getString(R.string.confirmed));
            break;
            case PendingHeader:
                if (pendingList.size() > 0 )
                    ((HeaderHolder) viewHolder).title.setText(context.getString(R.string.pendings));
            break;
            case FinishedHeader:
                if (finishedList.size() > 0 )
                {
                    // A Joker status on the first finished entry turns this header into the
                    // waiting-confirmation title.
                    if (finishedList.get(0).status == API.ServiceStatus.Joker)
                        ((HeaderHolder) viewHolder).title.setText(context.getString(R.string.waitingConfirmation));
                    else
                        ((HeaderHolder) viewHolder).title.setText(context.getString(R.string.finished));
                }
            break;
            case NotExecutedHeader:
                if (notExecutedList.size() > 0 )
                    ((HeaderHolder) viewHolder).title.setText(context.getString(R.string.not_executed));
            break;
            case ToBeConfirmedBody:
                // Subtract 1 for the requested header at position 0.
                API.Service requestedService = requestedList.get(i - 1);
                setRowBasicInfo(viewHolder, requestedService);
            break;
            case ConfirmedBody:
                // Skips the requested header, its rows and the confirmed header: with 2 requested
                // services, position 4 maps to confirmed index 0.
                API.Service confirmedService = confirmedList.get( i - 2 - requestedList.size());
                setRowBasicInfo(viewHolder, confirmedService);
            break;
            case NotExecutedBody:
                // Subtracts all five headers and the rows of the four earlier sections; with sizes
                // 2, 0, 1, 1 and one not-executed service, position 9 maps to index 0.
                API.Service notExecutedService =
                        notExecutedList.get(i - 5 -
                                requestedList.size() -
                                confirmedList.size() -
                                pendingList.size() -
                                finishedList.size());
                setRowBasicInfo(viewHolder, notExecutedService);
            break;
            case PendingBody:
               // Three headers come before pending rows: with sizes 2 and 0 for the first two
               // lists, position 5 maps to pending index 0.
               API.Service pendingService = pendingList.get(i - 3 - requestedList.size() - confirmedList.size());
               setRowBasicInfo(viewHolder, pendingService);
            break;
            case FinishedBody:
                // Four headers come before finished rows: with sizes 2, 0, 1, position 7 maps to
                // finished index 0.
                API.Service finishedService = finishedList.get(i - 4 -
                        requestedList.size() -
                        confirmedList.size() -
                        pendingList.size());
                BodyHolder bodyHolder = setRowBasicInfo(viewHolder, finishedService);
                // setRowBasicInfo hides the label, so only finished rows show it again, with text
                // and colour set from the status below.
                bodyHolder.label.setVisibility(View.VISIBLE);

                switch (finishedService.status)
                {
                    case CanceledByClient:
                    case CanceledByProvider:
                        bodyHolder.label.setText(context.getString(R.string.canceled));
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorCancel));
                    break;
                    case Completed:
                        bodyHolder.label.setText(context.getString(R.string.finished_min));
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen));
                    break;
                    case Refused:
                        bodyHolder.label.setText(context.getString(R.string.refused));
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorCancel));
                    break;
                    case NotExecuted:
                        bodyHolder.label.setText(context.getString(R.string.not_executed_service));
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorCancel));
                    break;
                    // Joker rows show an empty label.
                    case Joker:
                        bodyHolder.label.setText("");
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorCancel));
                    break;
                }
        }
    }

    @Override
    public int getItemCount()
    {
        // All five header slots are counted even when a list is empty; list sizes 2, 0, 1, 1, 0
        // give 9 rows.
        return 5 + requestedList.size() +
                confirmedList.size() +
                pendingList.size() +
                finishedList.size() +
                notExecutedList.size();
    }

    // Each section is a header row followed by the rows of its list, in this order:
    // requested, confirmed, pending, finished, not executed.
    @Override
    public int getItemViewType(int position)
    {
        // Each check subtracts the headers and rows of earlier sections. With sizes 2, 0, 1, 1, 0,
        // positions 0–8 give RequestedHeader, ToBeConfirmedBody twice, EmptyHeader, PendingHeader,
        // PendingBody, FinishedHeader, FinishedBody, EmptyHeader.
        if (position == 0)
        {
            return (requestedList.isEmpty() ? ViewType.EmptyHeader : ViewType.RequestedHeader).ordinal();
        }
        if (position - 1 < requestedList.size())
        {
            return ViewType.ToBeConfirmedBody.ordinal();
        }
        if (position - 1 - requestedList.size() == 0)
        {
            return (confirmedList.isEmpty() ? ViewType.EmptyHeader : ViewType.ConfirmedHeader).ordinal();
        }
        if (position - 2 - requestedList.size() < confirmedList.size())
        {
            return ViewType.ConfirmedBody.ordinal();
        }
        if (position - 2 - requestedList.size() - confirmedList.size() == 0)
        {
            return (pendingList.isEmpty() ? ViewType.EmptyHeader : ViewType.PendingHeader).ordinal();
        }
        if (position - 3 - requestedList.size() - confirmedList.size() < pendingList.size())
        {
            return ViewType.PendingBody.ordinal();
        }
        if (position - 3 - requestedList.size() - confirmedList.size() - pendingList.size() == 0)
        {
            return (finishedList.isEmpty() ? ViewType.EmptyHeader : ViewType.FinishedHeader).ordinal();
        }
        if (position - 4 - requestedList.size() - confirmedList.size() - pendingList.size() < finishedList.size())
        {
            return ViewType.FinishedBody.ordinal();
        }
        if (position - 4 - requestedList.size() - confirmedList.size() - pendingList.size() - finishedList.size() == 0)
        {
            return (notExecutedList.isEmpty() ? ViewType.EmptyHeader : ViewType.NotExecutedHeader).ordinal();
        }
        if (position - 5 - requestedList.size() - confirmedList.size() - pendingList.size() - finishedList.size() < notExecutedList.size())
        {
            return ViewType.NotExecutedBody.ordinal();
        }
        // Every position below getItemCount matches one of the checks above, so this is reached
        // only for positions at or past the end.
        throw new RuntimeException();
    }

    public BodyHolder setRowBasicInfo(RecyclerView.ViewHolder viewHolder, final API.Service request)
    {
        // The cast holds because every body view type gets a BodyHolder in onCreateViewHolder.
        BodyHolder bodyHolder = (BodyHolder)viewHolder;
        if (request.client.avatar != null )
        {
            Glide.with(context).load(request.client.avatar.url).into(bodyHolder.avatar);
        }
        else
        {
            // A recycled row must not keep, or still receive, the previous client's picture.
            Glide.with(context).clear(bodyHolder.avatar);
            bodyHolder.avatar.setImageResource(R.drawable.avatar_placeholder);
        }
        // The label is hidden by default; the FinishedBody case shows it again after this call
        // returns.
        bodyHolder.label.setVisibility(View.GONE);
        bodyHolder.name.setText(request.client.name);
        int price = request.value;
        bodyHolder.price.setText(Utility.centsToReal(price));
        // Formats the service start as day/month/year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String date = dateFormat.format(request.startDate.getTime());
        bodyHolder.date.setText(date);
        bodyHolder.street.setText(request.address.street);

        // The captured request makes a tap report this row's service, not the one the holder
        // showed before being recycled.
        bodyHolder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onRowClickedListener.onRowClicked(request, view);
            }
        });

        try
        {

            if (request.client.avatar != null )
            {
                Glide.with(context).load(request.client.avatar.url).into(bodyHolder.avatar);
            }
            // Returning true consumes the long press, so it doesn't also fire the click listener.
            bodyHolder.layout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    return true;
                }
            });
            // This replaces the click listener set above; both forward the same request and view.
            bodyHolder.layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onRowClickedListener.onRowClicked(request, view);
                }
            });
        }
        catch (Exception e)
        {
            // Anything thrown in the block is only logged under the tag "Erro"; the holder is
            // still returned with the fields set before it.
            Log.e("Erro", e.getMessage());
        }
        return bodyHolder;
    }

    public void setOnRowClickedListener(OnRowClickedListener onRowClickedListener)
    {
        this.onRowClickedListener = onRowClickedListener;
    }


    /**
     * Receives the service shown in the tapped row and the row's clicked layout view.
     */
    public interface OnRowClickedListener
    {
        void onRowClicked(API.Service request, View view);
    }

    /**
     * Holds the header's title TextView; onBindViewHolder sets its text for the non-empty header
     * types.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder
    {
        private TextView title;
        private View view;
        private Toolbar toolbar;
        public HeaderHolder(View itemView)
        {
            super(itemView);
            this.view = itemView;
            this.title = view.findViewById(R.id.control_panel_toolbar_text);
            this.toolbar = view.findViewById(R.id.control_panel_toolbar);

        }
    }

    /**
     * Looks up the row's views once per holder so binding doesn't search the layout on every bind.
     */
    private class BodyHolder extends RecyclerView.ViewHolder
    {
        private TextView label;
        private CircleImageView avatar;
        private TextView price;
        private TextView name;
        private TextView street;
        private TextView date;
        private LinearLayout layout;

        public BodyHolder(View itemView)
        {
            super(itemView);
            label  = itemView.findViewById(R.id.control_panel_row_finished_label);
            avatar = itemView.findViewById(R.id.control_panel_avatar);
            price = itemView.findViewById(R.id.control_panel_price);
            name = itemView.findViewById(R.id.control_panel_name);
            street = itemView.findViewById(R.id.control_panel_street);
            date = itemView.findViewById(R.id.control_panel_date);
            layout = itemView.findViewById(R.id.control_panel_row_layout);

        }
    }
}
