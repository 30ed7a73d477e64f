// Stand-in for the Zopim chat SDK's ZopimChat (not served): keeps the account, department, tags and visitor for the whole
// process, as the SDK does; ZopimChatActivity shows them.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ZopimChat {
    private static String accountKey;
    private static String department;
    private static List<String> tags = new ArrayList<>();
    private static VisitorInfo visitorInfo;

    private ZopimChat() {
    }

    public static DefaultConfig init(String accountKey) {
        ZopimChat.accountKey = accountKey;
        department = null;
        tags = new ArrayList<>();
        return new DefaultConfig();
    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        ZopimChat.visitorInfo = visitorInfo;
    }

    public static String getAccountKey() {
        return accountKey;
    }

    public static String getDepartment() {
        return department;
    }

    public static List<String> getTags() {
        return tags;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static final class DefaultConfig {
        private DefaultConfig() {
        }

        public DefaultConfig department(String department) {
            ZopimChat.department = department;
            return this;
        }

        public DefaultConfig tags(String... tags) {
            ZopimChat.tags = new ArrayList<>(Arrays.asList(tags));
            return this;
        }
    }
}
