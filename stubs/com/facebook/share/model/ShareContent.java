/*
 * Stand-in for the Facebook SDK's ShareContent (not the real SDK): what a share dialog shows; its
 * text is what the stand-in posts.
 */
package com.facebook.share.model;

public abstract class ShareContent {
    public abstract String toString();
}
