/*
 * Holds one group member's details in public fields that callers set directly; isApproved starts
 * as true.
 */
package net.dravodex.prayermate.auth.model;

import android.net.Uri;

public class SharedListMember {
    public String groupId;
    public String firebaseUid;
    public String name;
    public Uri avatarURL;
    public boolean isAdmin;
    public boolean isApproved = true;
    public String initialPrayerRequest;

    public SharedListMember(){}

    /**
     * Copies all seven fields of the other member, sharing its String and Uri references.
     */
    public SharedListMember(SharedListMember other) {
        this.groupId = other.groupId;
        this.name = other.name;
        this.firebaseUid = other.firebaseUid;
        this.avatarURL = other.avatarURL;
        this.isAdmin = other.isAdmin;
        this.isApproved = other.isApproved;;
        this.initialPrayerRequest = other.initialPrayerRequest;
    }

    /**
     * A member counts as loaded once a name is set; SharedListMembersApiCall leaves the name
     * unset.
     */
    public boolean isLoaded() {
        return this.name != null;
    }
}
