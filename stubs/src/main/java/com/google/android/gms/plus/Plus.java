package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus: its API and the account and people parts, which
 * answer from the client's signed-in account.
 */
public final class Plus {

    /** The Google+ API. */
    public static final Api API = new Api("Plus.API");
    /** The account part. */
    public static final Accounts AccountApi = new Accounts();
    /** The people part. */
    public static final People PeopleApi = new People();

    private Plus() {
    }

    /** The account part. */
    public static final class Accounts {
        private Accounts() {
        }

        /** The name of the client's signed-in account, or null. */
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }

        /** Forget the client's signed-in account. */
        public void clearDefaultAccount(GoogleApiClient client) {
            client.disconnect();
        }
    }

    /** The people part. */
    public static final class People {
        private People() {
        }

        /** The person of the client's signed-in account, or null. */
        public Person getCurrentPerson(GoogleApiClient client) {
            String accountName = client.getAccountName();
            return accountName == null ? null : new Person(accountName);
        }
    }
}
