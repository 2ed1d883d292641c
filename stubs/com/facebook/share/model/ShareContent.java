/* Stand-in for the Facebook SDK's ShareContent (not served): the base type of shared content. */
package com.facebook.share.model;

public abstract class ShareContent {
}
