/*
 * Binds a list of API.Payment records to rows showing client, price, service date and a payment
 * status, and lets the user advance a payment from its row. onBindViewHolder picks the status
 * text, color and release date from the record's paid, released and releaseDate fields. It shows
 * the advance button only for payments that are unreleased, unpaid and advanceable. Pressing it
 * runs two API calls in order: a fee simulation whose result is shown in a confirmation dialog,
 * then, on "yes", the advance itself, whose success is reported to the OnRequestCompletedListener.
 */
package br.com.brasanex.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.utility.Utility;

import com.facebook.FacebookSdk;

import java.util.List;

public class NewExtractRecyclerAdapter extends RecyclerView.Adapter<NewExtractRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so the row count and contents follow the caller's list once
     * the adapter is notified of changes.
     */
    private List<API.Payment> extractInfoList;
    private Context context;

    /**
     * Called only after a successful advance; it must be set before the user can confirm one,
     * since it is invoked without a null check.
     */
    OnRequestCompletedListener onRequestCompletedListener;

    public void setOnRequestCompletedListener(OnRequestCompletedListener onRequestCompletedListener) {
        this.onRequestCompletedListener = onRequestCompletedListener;
    }

    /**
     * Caches the row's views so each bind skips the findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView name;
        private TextView price;
        private TextView date;
        private TextView drawableDate;
        private Button anticipationButton;
        private LinearLayout anticipationLayout;
        private TextView payStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.fragment_extract_main_row_name);
            price = (TextView) itemView.findViewById(R.id.fragment_extract_main_row_price);
            date = (TextView) itemView.findViewById(R.id.fragment_extract_main_row_date);
            drawableDate = (TextView) itemView.findViewById(R.id.fragment_extract_main_row_drawable_date);
            anticipationButton = itemView.findViewById(R.id.fragment_extract_main_row_anticipation_button);
            anticipationLayout = itemView.findViewById(R.id.fragment_extract_main_row_anticipation_layout);
            payStatus = itemView.findViewById(R.id.fragment_extract_main_row_payment_status);
        }

    }


    public NewExtractRecyclerAdapter(List<API.Payment> info, Context context) {
        this.extractInfoList = info;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_extract_main_recycler_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final API.Payment extractInfo = extractInfoList.get(position);
        holder.price.setText(Utility.centsToReal(extractInfo.value));
        // With no release date, the row shows no status and no date, as a fresh row does.
        if(extractInfo.releaseDate != null) {
            // A payment with a release date is in one of three states. Paid shows the withdraw
            // text. Unpaid and released shows the green available text. Unpaid and not released
            // shows the waiting text plus the release date. Every branch sets both the text color
            // and the date visibility, so a recycled row keeps nothing from its earlier payment.
            if(!extractInfo.paid) {
                if (extractInfo.released) {
                    holder.payStatus.setText(context.getString(R.string.avaiable));
                    holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen));
                    holder.drawableDate.setVisibility(View.GONE);
                } else {
                    holder.payStatus.setText(context.getString(R.string.to_be_avaiable_in));
                    holder.drawableDate.setVisibility(View.VISIBLE);
                    holder.drawableDate.setText(Utility.calendarToDate(extractInfo.releaseDate));
                    holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));
                }
            } else {
                holder.payStatus.setText(context.getString(R.string.withdraw));
                holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));
                holder.drawableDate.setVisibility(View.GONE);
            }
        } else {
            holder.payStatus.setText("");
            holder.payStatus.setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));
            holder.drawableDate.setVisibility(View.VISIBLE);
            holder.drawableDate.setText("");
        }
        holder.date.setText(Utility.calendarToDate(extractInfo.serviceDate));
        holder.name.setText(extractInfo.client.name);


        // Example: released=false, paid=false, advanceable=true shows the button, while released
        // or paid true, or advanceable false, hides the whole layout. The listener is set again on
        // each bind, replacing the one from the row's earlier payment, so a click always acts on
        // this extractInfo.
        if(!extractInfo.released && !extractInfo.paid && extractInfo.advanceable) {
            holder.anticipationLayout.setVisibility(View.VISIBLE);
            holder.anticipationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays up until the fee simulation answers with either an error or a result;
                    // both callbacks dismiss it.
                    final ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setMessage(context.getString(R.string.loading));
                    dialog.show();

                    // Asks for the fee of advancing this payment before committing; the advance
                    // itself is sent only from the dialog's yes button.
                    API.simulateAdvancePaymentFee(extractInfo.id, new API.APIIntCallback() {

                        @Override
                        public void onError(APIException e) {
                            Toast.makeText(context, context.getString(R.string.connection_error),
                                    Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }

                        @Override
                        public void onResult(int result, API.ReturnType returnType) {
                            dialog.dismiss();

                            // Shows the fee formatted by Utility.centsToReal, as the row's price
                            // is; "no" closes the dialog and sends nothing.
                            new AlertDialog.Builder(context)
                                    .setTitle(context.getString(R.string.antecipate_paymant))
                                    .setMessage("Será cobrada uma taxa de " + Utility.centsToReal(result) + ", deseja antecipar?")
                                    .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // A new progress dialog, separate from the one already
                                            // dismissed, covering the advance request.
                                            final ProgressDialog dialog = new ProgressDialog(context);
                                            dialog.setMessage(context.getString(R.string.loading));
                                            dialog.show();
                                            API.advancePayment(extractInfo.id, new API.APIVoidCallback() {
                                                @Override
                                                public void onError(APIException exception) {
                                                    Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onResult() {
                                                    // The listener hears of the success before the
                                                    // progress dialog closes and the confirmation dialog
                                                    // opens.
                                                    onRequestCompletedListener.onCompleted();
                                                    dialog.dismiss();
                                                    new AlertDialog.Builder(context)
                                                            .setTitle(FacebookSdk.getApplicationContext().getString(R.string.withdraw_advance_confirmed_title))
                                                            .setMessage(FacebookSdk.getApplicationContext().getString(R.string.withdraw_advance_confirmed_message))
                                                            .setPositiveButton(FacebookSdk.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                // The handler does nothing; the dialog closes on its
                                                                // own when the button is pressed.
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                }
                                                            })
                                                            .show();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.no), null)
                                    .show();



                        }
                    });


                }
            });
        } else {
            holder.anticipationLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return extractInfoList.size();
    }

    /**
     * Implemented by the adapter's owner; onCompleted runs once for each successful advance.
     */
    public interface OnRequestCompletedListener {
        void onCompleted();
    }
}
