/*
 * User account with a list of linked social accounts. addSocial keeps at most one entry per
 * provider. Lookups, removals and the connected checks all match on the provider string.
 */
package co.velvitro.android.model;

import java.util.ArrayList;

public class VelvitroUser {
    private String objectId;
    private String username;
    private String email;
    private ArrayList<SocialObject> social;

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean connectedToFacebook() {
        return getFacebook() != null;
    }

    public boolean connectedToTwitter() {
        return getTwitter() != null;
    }

    public SocialObject getTwitter() {
       return getSocialObject("twitter");
    }

    public void clearTwitter() {
        clearSocial("twitter");
    }

    /**
     * Builds a new list without the given provider's entries instead of removing them in place,
     * which avoids changing the list while it is being iterated. Throws NullPointerException if
     * social is null or an entry has a null provider.
     */
    private void clearSocial(String provider) {
        ArrayList<SocialObject> array = new ArrayList<SocialObject>();
        for(SocialObject socialObject : social) {
            if(!socialObject.provider.equals(provider)){
                array.add(socialObject);
            }
        }
        social = array;
    }

    public SocialObject getFacebook() {
        return getSocialObject("facebook");
    }

    /**
     * Removes any entry with the same provider first, so adding a second Facebook account replaces
     * the first.
     */
    public void addSocial(SocialObject socialObject) {
        clearSocial(socialObject.provider);
        social.add(socialObject);
    }

    /**
     * Returns the first match in list order; null means no account for that provider is linked.
     */
    private SocialObject getSocialObject(String type) {
        for(SocialObject socialObject : social) {
            if(socialObject.provider.equals(type)){
                return socialObject;
            }
        }
        return null;
    }

    public void clearFacebook() {
        clearSocial("facebook");
    }
}
