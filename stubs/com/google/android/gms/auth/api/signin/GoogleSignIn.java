/*
 * Stand-in for Google sign-in's GoogleSignIn (not the real library): the account comes from the
 * result intent of the stand-in sign-in screen, as the user answered it, and stays signed in until
 * signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** status code of a sign-in the user cancelled */
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /**
     * Reads the account the user chose from the extras id, email, name, photo and idToken; an
     * intent without an id is a cancelled sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        String photo = data.getStringExtra("photo");
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("name"), photo == null ? null : Uri.parse(photo), data.getStringExtra("idToken"));
        return Task.forResult(signedIn);
    }
}
