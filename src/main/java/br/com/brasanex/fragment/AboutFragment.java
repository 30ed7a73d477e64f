/*
 * Shows a support text and a button that opens the Zopim chat SDK's chat screen. Each tap sets up
 * the chat and the current user's details, then starts ZopimChatActivity. The action bar title is
 * set again on every resume.
 */
package br.com.brasanex.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.brasanex.R;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

/**
 * Support screen: a short text and a button that opens the support chat, as the service details
 * screen does.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Button supportButton = view.findViewById(R.id.fragment_about_support_button);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Init runs on every tap, so the department and the three tags (role, device brand
                // and model, contact reason) are set before the chat screen opens.
                ZopimChat.init("YOUR_ZOPIM_ACCOUNT_KEY")
                        .department("Suporte")
                        .tags("Profissional", Build.BRAND + " " + Build.MODEL, "Contactar o Suporte");
                VisitorInfo visitorInfo = new VisitorInfo.Builder()
                        .name(App.getCurrentUser().name)
                        .email(App.getCurrentUser().email)
                        .build();
                // The visitor details must be set before startActivity so the chat screen opens
                // already carrying the user's name and e-mail.
                ZopimChat.setVisitorInfo(visitorInfo);
                startActivity(new Intent(getContext(), ZopimChatActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is set in onResume, not onCreateView, so the shared action bar gets this title back
        // whenever the user returns to this screen.
        getBaseActivity().getSupportActionBar().setTitle(getString(R.string.about_title));
    }
}
