/*
 * Shows one service request to the logged-in professional and offers only the actions its status
 * allows. onCreate binds the views, then takes the request either from a parcelable extra or,
 * failing that, fetches it by id through API.getService. Both paths end in serviceBuild, which
 * fills the fields and, in one switch on request.status, sets the title, the button labels and
 * visibility, and the click handlers. Each action asks for confirmation in an AlertDialog, calls
 * one API method asynchronously and finishes the activity on success. The comingFromPush flag is
 * set only on the fetch path and makes back and up navigation open MainActivity instead of
 * returning to the previous screen.
 */
package br.com.brasanex.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.ControlPanelFragment;
import br.com.brasanex.utility.BaseActivity;
import br.com.brasanex.utility.Utility;

import com.bumptech.glide.Glide;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RequestInfoActivity extends BaseActivity {
    private static final int CONTAINER = R.id.activity_main_frame;

    /**
     * Intent extra keys; ID_TAG names the service id that onCreate falls back to when no
     * parcelable request is supplied.
     */
    public static final String
            ID_TAG = "id",
            NAME_TAG = "name";

    CircleImageView avatar;
    LinearLayout mainLayout, buttonsLayout;
    TextView name, price, date, address, startTime, endTime, description, space, statusTextView;
    Button finishButton, cancelButton;

    /**
     * The request being displayed. It is set in onCreate before serviceBuild runs, and every click
     * handler reads its id, dates or address, so serviceBuild must not run while it is null.
     */
    API.Service request;

    /**
     * Application context, used for the toast in the fetch callback, the status text colour, the
     * permission check and the telephony service.
     */
    private Context context;
    /**
     * True only when the request was fetched by id; back and up navigation then finish this screen
     * and start MainActivity rather than popping the back stack.
     */
    boolean comingFromPush = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_info);

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);



        Bundle dados = getIntent().getExtras();

        avatar = findViewById(R.id.activity_request_info_avatar);
        name = findViewById(R.id.activity_request_info_name);
        price = findViewById(R.id.activity_request_info_price);
        date = findViewById(R.id.activity_request_info_date);
        address = findViewById(R.id.activity_request_info_address);
        startTime = findViewById(R.id.activity_request_info_start_time);
        endTime = findViewById(R.id.activity_request_info_end_time);
        statusTextView = findViewById(R.id.activity_request_info_status_textview);
        description = findViewById(R.id.activity_request_description);
        finishButton = findViewById(R.id.activity_request_info_finish_button);
        cancelButton = findViewById(R.id.activity_request_info_cancel_button);
        space = findViewById(R.id.activity_request_info_space);
        buttonsLayout = findViewById(R.id.activity_request_info_buttons);
        mainLayout = findViewById(R.id.activity_request_info_main_layout);
        context = getApplicationContext();

        try
        {
            // Preferred path: the caller passed the whole request as a parcelable under
            // ControlPanelFragment's tag. If it is absent, getParcelable gives null and
            // serviceBuild throws at its first field access, so control falls to the catch. Any
            // other exception thrown inside serviceBuild lands there too.
            request = dados.getParcelable(ControlPanelFragment.getRequestTag());

            serviceBuild();
        }
        catch(Exception e)
        {
            // Fallback path: fetch the request by the id extra behind a progress dialog that
            // cannot be cancelled, so the half-filled screen cannot be used until the result
            // arrives.
            String id = dados.getString(ID_TAG);
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Set before the fetch completes, so navigation goes to MainActivity even if the fetch
            // fails.
            comingFromPush = true;

            API.getService(id, new API.APICallback<API.Service>() {
                @Override
                public void onError(APIException error) {
                    // On failure the dialog is dismissed and the screen stays with empty fields;
                    // serviceBuild never runs, so none of its click handlers are set.
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

                @Override
                public void onResult(API.Service r, API.ReturnType returnType) {
                    // The field must be assigned before serviceBuild, which reads it throughout;
                    // the progress dialog closes only after the views are filled.
                    request = r;
                    serviceBuild();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Fills every view from request and wires the buttons for its status. A local ProgressDialog
     * is shown just before the status switch. Each case dismisses it directly, except Joker when
     * the user is not in the pool, where the ValidateServiceDash callback dismisses it once the
     * button label is known.
     */
    private void serviceBuild()
    {
        final ProgressDialog dialog = new ProgressDialog(this);

        // Glide loads the avatar asynchronously only when the client has one; otherwise the view
        // is left untouched.
        if(request.client.avatar != null)
            Glide.with(this)
                    .load(request.client.avatar.url)
                    .into(avatar);

        // The space label depends on the viewer's profile. A Diarista profile labels only full and
        // half periods, and any other profile labels only the party types. The unlabelled
        // combinations leave spaceType null.
        String spaceType = null;

        if(App.currentUser.kind == API.ProfileKind.Diarista)
        {
            switch (request.priceType)
            {
                case FullPeriod:
                    spaceType = getString(R.string.full_period);
                    break;
                case HalfPeriod:
                    spaceType = getString(R.string.half_period);
                    break;
                // Party types fall through with no label for a Diarista profile.
                case PartyKids:
                case PartyOther:
                case PartyWedding:
            }
        }

        else
        {
            switch (request.priceType)
            {
                // Period types get no label for profiles other than Diarista.
                case FullPeriod:
                case HalfPeriod:
                    break;
                case PartyKids:
                    spaceType = getString(R.string.kids_party);
                    break;
                case PartyOther:
                    spaceType = getString(R.string.other_parties);
                    break;
                case PartyWedding:
                    spaceType = getString(R.string.wedding);
                    break;
            }
        }

        space.setText(spaceType);

        name.setText(request.client.name);
        price.setText(Utility.centsToReal(request.value));
        // SimpleDateFormat is built without a locale or zone, so the date is formatted in the
        // device's default time zone.
        date.setText(new SimpleDateFormat("dd/MM/yyyy").format(request.startDate.getTime()));
        // A null street, number or complement prints as the text "null", because string
        // concatenation converts null that way.
        address.setText(request.address.street + " - " + request.address.num + " - " + request.address.complement);
        // Tapping the address opens a geo query built from street and number. setPackage limits
        // the ACTION_VIEW intent to the single package named there, so no other map app is
        // offered.
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + request.address.street + " " + request.address.num);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });
        description.setText(request.description);
        // Full-period requests always show a fixed 08:00 to 17:00 slot; every other type picks a
        // morning or afternoon slot from the start hour.
        if(request.priceType == API.PriceType.FullPeriod)
        {
            startTime.setText("08:00");
            endTime.setText("17:00");
        }
        else
        {
            // Raw offset, in milliseconds, of the calendar's own time zone; getRawOffset leaves
            // daylight saving out.
            int offset = request.startDate.getTimeZone().getRawOffset();
            Log.d("gmt", String.valueOf(offset));

            // start hour minus the time zone offset decides morning or afternoon shift
            int time = Integer.parseInt(Utility.getCalendarTime(request.startDate).substring(0,2)) - Integer.parseInt(String.valueOf(TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS)));

            Log.d("time", String.valueOf(time));

            // Example: if getCalendarTime returns "11:00" and the offset is -10800000 ms,
            // HOURS.convert gives -3 and time is 11 - (-3) = 14, so the 14:00 to 18:00 slot is
            // shown. A result of 13 or less selects 08:00 to 12:00. The conversion truncates, so a
            // 5.5-hour offset counts as 5.
            if(time <= 13)
            {
                startTime.setText("08:00");
                endTime.setText("12:00");
            }
            else
            {
                startTime.setText("14:00");
                endTime.setText("18:00");
            }

        }
        dialog.setMessage(getString(R.string.request_service_id));
        dialog.show();

        // Each status sets the action bar title, decides which buttons are visible and what they
        // do.
        switch (request.status) 
        {
            // Proposal: the two buttons become accept and refuse, each behind a yes/no
            // confirmation.
            case Proposal:
                finishButton.setText(getString(R.string.accept));
                cancelButton.setText(getString(R.string.refuse));
                getSupportActionBar().setTitle(getResources().getString(R.string.pendings));
                dialog.dismiss();

                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(RequestInfoActivity.this)
                                .setTitle(getString(R.string.accept))
                                .setMessage(getString(R.string.are_you_sure_you_want_to_confirm))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Disabled before the call so a second tap cannot send a
                                        // duplicate accept. It is re-enabled only on error, since
                                        // success finishes the screen.
                                        finishButton.setEnabled(false);

                                        API.acceptService(request.id, new API.APIVoidCallback() {
                                            @Override
                                            public void onError(APIException error) {
                                                Toast.makeText(RequestInfoActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                                finishButton.setEnabled(true);
                                            }

                                            @Override
                                            public void onResult() {
                                                finish();
                                            }
                                        });
                                    }
                                }).setNegativeButton(getString(R.string.no), null)
                                .show();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(RequestInfoActivity.this)
                                .setTitle(getString(R.string.refuse))
                                .setMessage(getString(R.string.are_you_sure_you_want_to_reject))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Refusing leaves the button enabled during the call; an
                                        // error only shows a toast and keeps the screen open.
                                        API.rejectService(request.id, new API.APIVoidCallback() {
                                            @Override
                                            public void onError(APIException error) {
                                                Toast.makeText(RequestInfoActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onResult() {
                                                finish();
                                            }
                                        });
                                    }
                                }).setNegativeButton(getString(R.string.no), null)
                                .show();
                    }
                });
                break;

            // Joker: a user not in the pool is offered to join or confirm, and a user already in
            // it is offered to leave. Membership is found by a linear scan of request.poolId for
            // the current user's id; an empty list means not in the pool.
            case Joker:
                boolean isInPool = false;
                for(String idPool : request.poolId) {
                    if(App.getCurrentUser().id.equals(idPool)) {
                        isInPool = true;
                        break;
                    }
                }

                // Cancel is hidden first and brought back below only for pool members.
                cancelButton.setVisibility(View.GONE);
                getSupportActionBar().setTitle(getResources().getString(R.string.pendings));
                if(!isInPool) {
                    // The server check decides the finish label: true shows the enter-pool text,
                    // false the confirm text. The progress dialog stays up until this answer or an
                    // error arrives.
                    API.ValidateServiceDash(request.id, new API.APIBooleanCallback() {
                        @Override
                        public void onError(APIException error) {
                            Toast.makeText(RequestInfoActivity.this, error.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }

                        @Override
                        public void onResult(boolean result, API.ReturnType returnType)
                        {
                            if (result) {
                                finishButton.setText(getString(R.string.enterJokerPool));
                                dialog.dismiss();

                            }
                            else
                            {
                                finishButton.setText(getString(R.string.confimJokerPool));
                                dialog.dismiss();
                            }
                        }

                    });
                    getSupportActionBar().setTitle(getResources().getString(R.string.pendings));
                    finishButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog title follows the current label. Only an exact match with
                            // the literal "Confirmar serviço" selects the confirm title; any other
                            // label selects the enter-pool title.
                            String message_text = finishButton.getText().toString();
                            String final_text;
                            if(message_text.equals("Confirmar serviço"))
                                final_text = getString(R.string.confimJokerPool);
                            else
                                final_text = getString(R.string.enterJokerPool);

                            new AlertDialog.Builder(RequestInfoActivity.this)
                                    .setTitle(final_text)
                                    .setMessage(getString(R.string.are_you_sure_you_want_to_confirm))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A separate progress dialog covers the join call. The
                                            // button is disabled to block repeat calls and
                                            // re-enabled only if the call fails.
                                            final ProgressDialog dialogConfim = new ProgressDialog(RequestInfoActivity.this);
                                            finishButton.setEnabled(false);
                                            dialogConfim.setMessage(getString(R.string.request_service_id_dialog));
                                            dialogConfim.show();

                                            API.enterJokerPool(request.id, new API.APIBooleanCallback() {
                                                @Override
                                                public void onError(APIException error) {
                                                    Toast.makeText(RequestInfoActivity.this, error.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                                    dialogConfim.dismiss();
                                                    finishButton.setEnabled(true);
                                                }

                                                @Override
                                                public void onResult(boolean result, API.ReturnType returnType) {
                                                    // The success toast is chosen by comparing the
                                                    // button label with two literals, and a label
                                                    // matching neither shows no toast. Whether the
                                                    // result is true or false, the screen finishes once
                                                    // the callback runs.
                                                    if(result) {
                                                        dialogConfim.dismiss();
                                                        if(finishButton.getText().toString().equals("Confirmar serviço"))
                                                            Toast.makeText(RequestInfoActivity.this, "Serviço confimado", Toast.LENGTH_SHORT).show();
                                                        else if(finishButton.getText().toString().equals("Entrar na fila"))
                                                            Toast.makeText(RequestInfoActivity.this, "Você entrou na fila", Toast.LENGTH_SHORT).show();

                                                    }
                                                    else {
                                                        Toast.makeText(RequestInfoActivity.this, "Ocorreu um erro. Entre em contato com o suporte para mais informações", Toast.LENGTH_SHORT).show();
                                                    }
                                                    dialogConfim.dismiss();

                                                    finish();
                                                }
                                            });
                                        }
                                    }).setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    });

                }
                else {
                    // Pool member: no server check is made, so the dialog closes at once and only
                    // the quit button is shown.
                    dialog.dismiss();
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setText(getString(R.string.quitJokerPool));
                    finishButton.setVisibility(View.GONE);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            new AlertDialog.Builder(RequestInfoActivity.this)
                                    .setTitle(getString(R.string.quitJokerPool))
                                    .setMessage(getString(R.string.are_you_sure_you_want_to_quit_pool))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            API.quitJokerPool(request.id, new API.APIBooleanCallback() {
                                                @Override
                                                public void onError(APIException error) {
                                                    Toast.makeText(RequestInfoActivity.this, error.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onResult(boolean result, API.ReturnType returnType) {
                                                    // A false result keeps the screen open after the
                                                    // error toast; only true finishes it.
                                                    if (!result) {
                                                        Toast.makeText(RequestInfoActivity.this, getString(R.string.quit_pool_error), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    Toast.makeText(RequestInfoActivity.this, "Você saiu da fila", Toast.LENGTH_SHORT).show();

                                                    finish();
                                                }
                                            });
                                        }
                                    }).setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    });
                }
                break;

            // Accepted: only cancelling is offered, and the finish button is hidden.
            case Accepted:
                dialog.dismiss();
                getSupportActionBar().setTitle(getResources().getString(R.string.confirmed));

                cancelButton.setText(getString(R.string.cancel));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cloned so that subtracting 24 hours leaves request.startDate unchanged
                        // for the other code that reads it.
                        Calendar aux = (Calendar) request.startDate.clone();
                        aux.add(Calendar.HOUR_OF_DAY, -24);

                        // If now is at or after the start minus 24 hours, an extra warning comes
                        // before the usual confirmation. Example: a start at 10:00 on the 5th
                        // gives a threshold of 10:00 on the 4th. Cancelling at 11:00 on the 4th
                        // shows the warning; at 09:00 on the 4th it goes straight to the
                        // confirmation.
                        if (Calendar.getInstance().compareTo(aux) > 0 || Calendar.getInstance().compareTo(aux) == 0)
                        {
                            new AlertDialog.Builder(RequestInfoActivity.this)
                                    .setTitle(getString(R.string.warning))
                                    .setMessage(getString(R.string.cancel_warning_24))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utility.createDialog(RequestInfoActivity.this, getResources().getString(R.string.cancel), getResources().getString(R.string.sure_cancel))
                                                    .setNegativeButton(getResources().getString(R.string.no), null)
                                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Both branches end in the same cancelService call.
                                                            // An error only shows a toast and keeps the screen;
                                                            // success shows a toast and finishes.
                                                            API.cancelService(request.id, new API.APIVoidCallback() {
                                                                @Override
                                                                public void onError(APIException error) {
                                                                    Toast.makeText(RequestInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                                                }

                                                                @Override
                                                                public void onResult() {
                                                                    Toast.makeText(getApplicationContext(), "Serviço cancelado com sucesso", Toast.LENGTH_SHORT).show();
                                                                    finish();
                                                                }
                                                            });
                                                        }
                                                    }).show();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }

                        else {
                            Utility.createDialog(RequestInfoActivity.this, getResources().getString(R.string.cancel), getResources().getString(R.string.sure_cancel))
                                    .setNegativeButton(getResources().getString(R.string.no), null)
                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            API.cancelService(request.id, new API.APIVoidCallback() {
                                                @Override
                                                public void onError(APIException error) {
                                                    Toast.makeText(RequestInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onResult() {
                                                    Toast.makeText(getApplicationContext(), "Serviço cancelado com sucesso", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            });
                                        }
                                    }).show();
                        }

                    }
                });
                finishButton.setVisibility(View.GONE);

                break;
            // Completed: a green completed label, the finished title and no buttons.
            case Completed:
                dialog.dismiss();
                statusTextView.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(getResources().getString(R.string.finished));
                statusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen));
                statusTextView.setText("CONCLUÍDO");
                cancelButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                break;
            // MaybeExecuted only closes the progress dialog; this case changes no label and sets
            // no handler.
            case MaybeExecuted:
                dialog.dismiss();


                break;
            // ClaimedExecuted: the finish button opens a support chat about this request.
            case ClaimedExecuted:
                dialog.dismiss();

                finishButton.setText(getString(R.string.contact_support));
                getSupportActionBar().setTitle(getResources().getString(R.string.pendings));
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat is configured on each tap with the support department and with
                        // tags naming the profile side, device brand and model, the status and the
                        // request id.
                        ZopimChat.init("YOUR_ZOPIM_ACCOUNT_KEY")
                                .department("Suporte")
                                .tags("Profissional", Build.BRAND+" "+Build.MODEL, "Contactar o Suporte", "ClaimedExecuted", request.id);

                        // Without READ_PHONE_STATE this tap only requests the permission, with
                        // request code 2, and does not open the chat. With the permission, the
                        // line number is added to the visitor info; getLine1Number may return null
                        // when the SIM does not expose it.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(RequestInfoActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                        else
                        {
                            TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                            String mPhoneNumber = tMgr.getLine1Number();

                            // The visitor's name and email come from the shared App.currentUser.
                            VisitorInfo visitorInfo = new VisitorInfo.Builder()
                                    .name(App.currentUser.name)
                                    .email(App.currentUser.email)
                                    .phoneNumber(mPhoneNumber)
                                    .build();
                            ZopimChat.setVisitorInfo(visitorInfo);
                            startActivity(new Intent(context, ZopimChatActivity.class));
                        }
                    }
                });
                
                break;
            
            // The cancelled and refused statuses follow one pattern: a status text from resources,
            // the finished title, and both buttons hidden.
            case CanceledByProvider:
                dialog.dismiss();
                statusTextView.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(getResources().getString(R.string.finished));
                statusTextView.setText(getString(R.string.request_info_CanceledByProvider));
                cancelButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                break;
                
            case CanceledByClient:
                dialog.dismiss();
                statusTextView.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(getResources().getString(R.string.finished));
                statusTextView.setText(getString(R.string.request_info_CanceledByClient));
                cancelButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                break;
                
            case Refused:
                dialog.dismiss();
                statusTextView.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(getResources().getString(R.string.finished));
                statusTextView.setText(getString(R.string.request_info_Refused));
                cancelButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                break;
                
            // NotExecuted: pending title, with both buttons hidden.
            case NotExecuted:
                dialog.dismiss();
                buttonsLayout.setOrientation(LinearLayout.VERTICAL);
                cancelButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen));
                cancelButton.setVisibility(View.GONE);
                getSupportActionBar().setTitle(getResources().getString(R.string.pendings));

                finishButton.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * When the screen was opened by id, back finishes it and starts MainActivity instead of
     * returning to the previous screen.
     */
    @Override
    public void onBackPressed()
    {
        if(comingFromPush)
        {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
        else super.onBackPressed();
    }
    
    /**
     * The up arrow follows the same rule as back. The result of super is returned for every item,
     * including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(comingFromPush)
                {
                    finish();
                    startActivity(new Intent(this, MainActivity.class));
                }
                else onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
