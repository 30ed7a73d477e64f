/*
 * Shows a service provider's services in one RecyclerView as five sections, each a header row
 * followed by its services: requested, confirmed, pending, finished and not executed.
 * getItemViewType maps a flat position onto a section by walking the five list sizes,
 * onCreateViewHolder builds a header or row view for that type, and onBindViewHolder fills it,
 * recomputing the index into the matching list with the same offsets. A tap on a row goes to the
 * registered OnRowClickedListener, and a long press starts multi-selection. toggleSelection and
 * clearSelections keep selectedList, the action bar title and ControlPanelFragment's delete and
 * cancel menu items in step, and the delete menu item sends selectedList to API.deleteServices.
 */
package br.com.brasanex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.fragment.ControlPanelFragment;
import br.com.brasanex.utility.Utility;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ControlPanelRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives ordinary row taps; it must be set through setOnRowClickedListener before any row is
     * tapped, since the click handlers call it without a null check.
     */
    OnRowClickedListener onRowClickedListener;
    private List<API.Service> requestedList;
    private List<API.Service> confirmedList;
    private List<API.Service> pendingList;
    private List<API.Service> finishedList;
    private List<API.Service> notExecutedList;
    private Context context;
    /**
     * Services picked for deletion; only services in a final status are ever added, and the delete
     * menu item sends this list to the API.
     */
    private ArrayList<API.Service> selectedList;
    /**
     * True from the first long press until the selection is emptied or cleared; while true, a tap
     * toggles selection instead of opening the row.
     */
    private boolean selectingItem;
    private ArrayList<View> views = new ArrayList<>();
    private ImageView trashIcon, cancelIcon;
    private TextView toolbarText;
    /**
     * The screen this adapter was built for; used for the action bar title and string resources.
     */
    public MainActivity activity;


    /**
     * Stores the five lists by reference, so later changes to them appear after a notify call; the
     * second argument becomes confirmedList.
     */
    public ControlPanelRecyclerAdapter(List<API.Service> requestedList, List<API.Service> acceptedList, List<API.Service>
            pendingList, List<API.Service> finishedList, List<API.Service> notExecutedList, MainActivity activity) {
        this.requestedList = requestedList;
        this.confirmedList = acceptedList;
        this.pendingList = pendingList;
        this.finishedList = finishedList;
        this.notExecutedList = notExecutedList;
        selectedList = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here and reused by binding, selection and the delete callbacks,
        // so those need at least one holder to have been created first.
        context = parent.getContext();
        LayoutInflater li = LayoutInflater.from(context);
        toolbarText = parent.findViewById(R.id.control_panel_toolbar_text);
        trashIcon = (ImageView) parent.findViewById(R.id.control_panel_toolbar_trash);
        cancelIcon = (ImageView) parent.findViewById(R.id.control_panel_toolbar_cancel);
        // viewType is a ViewType ordinal produced by getItemViewType, so values()[viewType] turns
        // it back into the enum.
        switch (ViewType.values()[viewType]) {
            case RequestedHeader:
            case ConfirmedHeader:
            case PendingHeader:
            case FinishedHeader:
            case NotExecutedHeader:
                return new HeaderHolder(li.inflate(R.layout.fragment_control_panel_recycler_toolbar_layout, parent,
                        false));
            // getItemViewType gives an empty section's header this type: a blank View instead of
            // the header layout, so its header shows nothing.
            case EmptyHeader:
                return new HeaderHolder(new View(context));
            // All five row types share one layout; they differ only in which list onBindViewHolder
            // reads and in the status label for finished rows.
            case ToBeConfirmedBody:
            case ConfirmedBody:
            case NotExecutedBody:
            case PendingBody:
            case FinishedBody:
                return new BodyHolder(li.inflate(R.layout.fragment_control_panel_recycler_row, parent,
                        false));
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Log.d("teste", "onBindViewHolder: " + ViewType.values()[holder.getItemViewType()]);
        switch (ViewType.values()[holder.getItemViewType()]) {
            case RequestedHeader:
                if (requestedList.size() > 0) {
                    // When the first requested service has status Joker, the section is titled
                    // with the generic services string instead of the requested one.
                    if (requestedList.get(0).status == API.ServiceStatus.Joker)
                        ((HeaderHolder) holder).title.setText(context.getString(R.string.Services));
                    else
                        ((HeaderHolder) holder).title.setText(context.getString(R.string.requested));
                }
                break;
            case ConfirmedHeader:
                if (confirmedList.size() > 0)
                    ((HeaderHolder) holder).title.setText(context.getString(R.string.confirmed));
                break;
            case PendingHeader:
                if (pendingList.size() > 0)
                    ((HeaderHolder) holder).title.setText(context.getString(R.string.pendings));
                break;
            case FinishedHeader:
                if (finishedList.size() > 0) {
                    if (finishedList.get(0).status == API.ServiceStatus.Joker)
                        ((HeaderHolder) holder).title.setText(context.getString(R.string.waitingConfirmation));
                    else
                        ((HeaderHolder) holder).title.setText(context.getString(R.string.finished));
                }
                break;
            case NotExecutedHeader:
                if (notExecutedList.size() > 0)
                    ((HeaderHolder) holder).title.setText(context.getString(R.string.not_executed));
                break;
            case ToBeConfirmedBody:
                // Requested rows start right after the first header, so position 1 is index 0.
                setRowBasicInfo(holder, requestedList.get(position - 1));
                break;
            case ConfirmedBody:
                // Each earlier section adds one header plus its rows to the offset, then this
                // section's own header adds one more; with two requested services, position 4 maps
                // to confirmedList index 0.
                setRowBasicInfo(holder, confirmedList.get(position - 2 - requestedList.size()));
                break;
            case NotExecutedBody:
                // Not-executed rows sit behind all five headers and the four earlier sections;
                // with sizes 2, 1, 0 and 3 before it, position 11 gives index 11-5-2-1-0-3 = 0.
                setRowBasicInfo(holder, notExecutedList.get(position - 5 - requestedList.size() -
                        confirmedList.size() - pendingList.size() - finishedList.size()));
                break;
            case PendingBody:
                setRowBasicInfo(holder, pendingList.get(position - 3 - requestedList.size() - confirmedList.size()));
                break;
            case FinishedBody: {
                // Same offset rule with four headers before the row; with sizes 2, 1 and 0 for the
                // earlier sections, position 7 gives finishedList index 0.
                API.Service row = finishedList.get(position - 4 - requestedList.size() - confirmedList.size() -
                        pendingList.size());
                BodyHolder bodyHolder = setRowBasicInfo(holder, row);
                // setRowBasicInfo hides the label, so it is shown again here; only finished rows
                // carry a status label.
                bodyHolder.label.setVisibility(View.VISIBLE);
                // A status not listed here leaves the label text and colour as the holder last had
                // them.
                switch (row.status) {
                    case Completed:
                        bodyHolder.label.setText(context.getString(R.string.finished_min));
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen));
                        break;
                    case CanceledByProvider:
                    case CanceledByClient:
                        bodyHolder.label.setText(context.getString(R.string.canceled));
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorCancel));
                        break;
                    case Refused:
                        bodyHolder.label.setText(context.getString(R.string.refused));
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorCancel));
                        break;
                    case NotExecuted:
                        bodyHolder.label.setText(context.getString(R.string.not_executed_service));
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorCancel));
                        break;
                    // Joker rows get an empty label, so nothing shows although the label is
                    // visible.
                    case Joker:
                        bodyHolder.label.setText("");
                        bodyHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorCancel));
                        break;
                }

            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One header per section is always counted, even for an empty section, so the count is the
        // sum of the five sizes plus 5; sizes 2, 1, 0, 3 and 1 give 12.
        return requestedList.size() + confirmedList.size() + pendingList.size() + finishedList.size() + notExecutedList
                .size() + 5;
    }

    @Override
    public int getItemViewType(int position) {

        // Walks the sections in display order, subtracting each header and block of rows from
        // position; with sizes 2, 1, 0, 3 and 1, position 0 is the requested header, 1 to 2
        // requested rows, 3 confirmed header, 4 a confirmed row, 5 pending header, 6 finished
        // header, 7 to 9 finished rows, 10 not-executed header and 11 a not-executed row.
        if (position == 0)
            return (requestedList.isEmpty() ? ViewType.EmptyHeader : ViewType.RequestedHeader).ordinal();
        position--;
        if (position < requestedList.size()) {
            return ViewType.ToBeConfirmedBody.ordinal();
        }
        position -= requestedList.size();
        if (position == 0) {
            return (confirmedList.isEmpty() ? ViewType.EmptyHeader : ViewType.ConfirmedHeader).ordinal();
        }
        position--;
        if (position < confirmedList.size()) {
            return ViewType.ConfirmedBody.ordinal();
        }
        position -= confirmedList.size();
        if (position == 0) {
            return (pendingList.isEmpty() ? ViewType.EmptyHeader : ViewType.PendingHeader).ordinal();
        }
        position--;
        if (position < pendingList.size()) {
            return ViewType.PendingBody.ordinal();
        }
        position -= pendingList.size();
        if (position == 0) {
            return (finishedList.isEmpty() ? ViewType.EmptyHeader : ViewType.FinishedHeader).ordinal();
        }
        position--;
        if (position < finishedList.size()) {
            return ViewType.FinishedBody.ordinal();
        }
        position -= finishedList.size();
        if (position == 0) {
            return (notExecutedList.isEmpty() ? ViewType.EmptyHeader : ViewType.NotExecutedHeader).ordinal();
        }
        position--;
        if (position < notExecutedList.size()) {
            return ViewType.NotExecutedBody.ordinal();
        }

        // Reached only for a position at or past getItemCount.
        throw new RuntimeException();
    }

    public BodyHolder setRowBasicInfo(final RecyclerView.ViewHolder holder, final API.Service service) {
        // The cast holds because setRowBasicInfo is only called for the body view types, which
        // onCreateViewHolder always builds as BodyHolder.
        BodyHolder bodyHolder = (BodyHolder) holder;
        if (service.client.avatar != null)
            Glide.with(context).load(service.client.avatar.url).into(bodyHolder.avatar);
        else {
            // A recycled row must not keep, or still receive, the previous client's picture.
            Glide.with(context).clear(bodyHolder.avatar);
            bodyHolder.avatar.setImageResource(R.drawable.avatar_placeholder);
        }
        // Hidden by default because a recycled view may come from a finished row, which shows it.
        bodyHolder.label.setVisibility(View.GONE);
        // A rebound view may carry another row's highlight, so the highlight follows the selection.
        bodyHolder.layout.setBackgroundColor(ContextCompat.getColor(context,
                selectedList.contains(service) ? R.color.selectedRowColor : R.color.white));
        bodyHolder.name.setText(service.client.name);
        bodyHolder.price.setText(Utility.centsToReal(service.value));
        // Formats the start date as day/month/year, with a new SimpleDateFormat on every bind.
        bodyHolder.date.setText(new SimpleDateFormat("dd/MM/yyyy").format(service.startDate.getTime()));
        bodyHolder.street.setText(service.address.street);

        // When the try block below runs through, this tap listener is replaced by the one that
        // also handles selection mode, since a view keeps only one click listener.
        bodyHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRowClickedListener.onRowClicked(service, view);
            }
        });

        // deleteMenu is a static item of ControlPanelFragment shared by all rows; every bind
        // re-registers this handler, and since it uses only selectedList and context, whichever
        // row registered last gives the same behaviour.
        ControlPanelFragment.deleteMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Sends the currently selected services for deletion; an error is shown as a long
                // toast with the exception message.
                API.deleteServices(selectedList, new API.APIVoidCallback() {
                    @Override
                    public void onError(APIException e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onResult() {
                        // On success the selection is cleared and MainActivity is started again
                        // with a plain Intent.
                        clearSelections();
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }
                });
                // Selection is also cleared right after the request is issued, without waiting for
                // either callback, so the menu hides and the title resets at once.
                clearSelections();
                return true;
            }
        });

        try {
            if (service.client.avatar != null)
                Glide.with(context).load(service.client.avatar.url).into(bodyHolder.avatar);

            // A long press turns on selection mode and toggles this row, so selection always
            // begins with a long press.
            bodyHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    selectingItem = true;
                    toggleSelection(service, view);
                    return true;
                }
            });

            bodyHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode a tap adds or removes the row; otherwise it goes to the
                    // row listener.
                    if (selectingItem) {
                        toggleSelection(service, view);
                    } else {
                        onRowClickedListener.onRowClicked(service, view);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while loading the avatar or setting listeners is logged with its
            // message, and the holder is still returned.
            Log.e("Erro", e.getMessage());
        }

        return bodyHolder;
    }

    public void setOnRowClickedListener(OnRowClickedListener onRowClickedListener) {
        this.onRowClickedListener = onRowClickedListener;
    }

    /**
     * Three outcomes: a selected service is removed and its row turned white, a service not in a
     * final status is refused with a toast, and a final-status one is added and highlighted; the
     * action bar title shows the selected count after each.
     */
    public void toggleSelection(API.Service service, View view) {
        if (!selectedList.isEmpty() && selectedList.contains(service)) {
            selectedList.remove(service);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            activity.getSupportActionBar().setTitle(selectedList.size() + "");

            // Removing the last selection leaves selection mode, hides the delete and cancel items
            // and restores the my-services title.
            if (selectedList.isEmpty()) {
                selectingItem = false;

                ControlPanelFragment.deleteMenu.setVisible(false);
                ControlPanelFragment.cancelMenu.setVisible(false);

                activity.getSupportActionBar().setTitle(activity.getResources().getString(R.string.my_services));
            }
        } else if (!(service.status == API.ServiceStatus.Completed ||
                service.status == API.ServiceStatus.CanceledByClient ||
                service.status == API.ServiceStatus.Refused ||
                service.status == API.ServiceStatus.CanceledByProvider ||
                service.status == API.ServiceStatus.NotExecuted)) {
            // Services still in progress cannot be selected for deletion; the list and highlight
            // stay unchanged, but the menu items are shown and the title is set to the current
            // count.
            Toast.makeText(context, activity.getResources().getString(R.string.cannot_delete_service_message), Toast
                    .LENGTH_SHORT).show();

            activity.getSupportActionBar().setTitle(selectedList.size() + "");
            ControlPanelFragment.deleteMenu.setVisible(true);
            ControlPanelFragment.cancelMenu.setVisible(true);
        } else {
            // Only Completed, CanceledByClient, Refused, CanceledByProvider or NotExecuted
            // services reach this branch.
            selectedList.add(service);
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedRowColor));
            activity.getSupportActionBar().setTitle(selectedList.size() + "");
            ControlPanelFragment.deleteMenu.setVisible(true);
            ControlPanelFragment.cancelMenu.setVisible(true);
        }
    }

    /**
     * Resets the selection state and toolbar, then notifies a full data change so every row is
     * rebound.
     */
    public void clearSelections() {
        selectedList.clear();
        selectingItem = false;
        ControlPanelFragment.deleteMenu.setVisible(false);
        ControlPanelFragment.cancelMenu.setVisible(false);
        activity.getSupportActionBar().setTitle(activity.getResources().getString(R.string.my_services));
        notifyDataSetChanged();
    }

    /**
     * The ordinals are the int view types that RecyclerView stores, and values()[viewType] decodes
     * them, so the switch cases depend on these constants; their order here is not the display
     * order, which getItemViewType sets.
     */
    private enum ViewType {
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

    public interface OnRowClickedListener {
        public void onRowClicked(API.Service service, View view);
    }

    /**
     * Holds a section header; for an empty section the view is a plain View, so findViewById finds
     * nothing and title and toolbar stay null.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        private View view;
        private Toolbar toolbar;
        private TextView title;


        public HeaderHolder(View v) {
            super(v);
            view = v;
            title = (TextView) v.findViewById(R.id.control_panel_toolbar_text);
            toolbar = (Toolbar) v.findViewById(R.id.control_panel_toolbar);

        }
    }

    /**
     * Holds one service row; its views come from fragment_control_panel_recycler_row and are
     * filled by setRowBasicInfo.
     */
    private class BodyHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private CircleImageView avatar;
        private TextView name;
        private TextView price;
        private TextView street;
        private TextView date;
        private TextView label;

        public BodyHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.control_panel_row_finished_label);
            avatar = (CircleImageView) v.findViewById(R.id.control_panel_avatar);
            price = (TextView) v.findViewById(R.id.control_panel_price);
            name = (TextView) v.findViewById(R.id.control_panel_name);
            street = (TextView) v.findViewById(R.id.control_panel_street);
            date = (TextView) v.findViewById(R.id.control_panel_date);
            layout = (LinearLayout) v.findViewById(R.id.control_panel_row_layout);
        }
    }


}
