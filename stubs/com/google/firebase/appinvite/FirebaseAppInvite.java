// Stand-in for Firebase App Invites (com.google.firebase.appinvite), which no registry serves:
// an invitation is read from the dynamic link's "invitation_id" query parameter.
package com.google.firebase.appinvite;

import android.net.Uri;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class FirebaseAppInvite {
    private final String invitationId;

    private FirebaseAppInvite(String invitationId) {
        this.invitationId = invitationId;
    }

    public static FirebaseAppInvite getInvitation(PendingDynamicLinkData data) {
        Uri link = data == null ? null : data.getLink();
        String id = link == null ? null : link.getQueryParameter("invitation_id");
        return id == null ? null : new FirebaseAppInvite(id);
    }

    public String getInvitationId() {
        return invitationId;
    }
}
