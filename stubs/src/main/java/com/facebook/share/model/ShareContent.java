package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareContent: the base of the content kinds a share posts.
 */
public abstract class ShareContent {

    ShareContent() {
    }
}
