package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's VKApiUserFull: a user's id, names, sex (0 not given, 1 female,
 * 2 male) and 50-pixel photo's address.
 */
public class VKApiUserFull {

    /** The user's id. */
    public int id;
    /** The first name. */
    public String first_name;
    /** The last name. */
    public String last_name;
    /** The sex. */
    public int sex;
    /** The photo's address. */
    public String photo_50;
}
