// Stand-in for the Zopim chat SDK's ZopimChat (not served): keeps the department and visitor for the whole process, as
// the SDK does; ZopimChatActivity shows them.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public final class ZopimChat {
    private static String department;
    private static VisitorInfo visitorInfo;

    private ZopimChat() {
    }

    public static DefaultConfig init(String accountKey) {
        department = null;
        return new DefaultConfig();
    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        ZopimChat.visitorInfo = visitorInfo;
    }

    public static String getDepartment() {
        return department;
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
            return this;
        }
    }
}
