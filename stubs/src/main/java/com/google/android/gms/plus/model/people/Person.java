package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Person: the Google+ profile of an account, whose id is made
 * from the account's name and whose display name is the name's part before the "@".
 */
public final class Person {

    private final String accountName;

    /** The person of an account. */
    public Person(String accountName) {
        this.accountName = accountName;
    }

    /** The person's id. */
    public String getId() {
        return String.valueOf(accountName.hashCode() & Integer.MAX_VALUE);
    }

    /** The person's display name. */
    public String getDisplayName() {
        int at = accountName.indexOf('@');
        return at < 0 ? accountName : accountName.substring(0, at);
    }
}
