// Stand-in for the Zopim chat SDK's ZopimChatActivity (not served): a plain screen showing who is chatting (the visitor's
// name and e-mail) and with which department.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        TextView visitorView = new TextView(this);
        visitorView.setId(android.R.id.text1);
        if (visitor != null) {
            visitorView.setText(visitor.getName() + " (" + visitor.getEmail() + ")");
        }

        TextView departmentView = new TextView(this);
        departmentView.setId(android.R.id.text2);
        departmentView.setText("Departamento: " + ZopimChat.getDepartment());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(visitorView);
        layout.addView(departmentView);
        setContentView(layout);
        setTitle("Chat");
    }
}
