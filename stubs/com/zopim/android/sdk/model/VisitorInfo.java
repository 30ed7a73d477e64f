// Stand-in for the Zopim chat SDK's VisitorInfo (not served): who is chatting.
package com.zopim.android.sdk.model;

/**
 * The builder's phoneNumber is dropped, so only name and e-mail are kept, unlike the SDK's
 * VisitorInfo.
 */
public final class VisitorInfo {
    private final String name;
    private final String email;

    private VisitorInfo(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public static final class Builder {
        private String name;
        private String email;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(name, email);
        }
    }
}
