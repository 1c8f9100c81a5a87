/*
 * Stand-in for Google sign-in's GoogleSignIn (not the real library): the account comes from the
 * result intent of the stand-in sign-in screen, as the user answered it, and stays signed in until
 * signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** status code of a sign-in the user cancelled */
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedIn;
    private static String serverClientId;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        serverClientId = options.serverClientId;
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /**
     * Reads the account the user chose from the extras id, email, name, photo and idToken; an
     * intent without an id is a cancelled sign-in. Without an idToken the stand-in issues one for the
     * server client id: an unsigned JWT naming that account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        String photo = data.getStringExtra("photo");
        String idToken = data.getStringExtra("idToken");
        if (idToken == null) {
            String claims = "{\"iss\":\"accounts.google.com\",\"aud\":\"" + serverClientId + "\",\"sub\":\""
                    + data.getStringExtra("id") + "\",\"email\":\"" + data.getStringExtra("email") + "\"}";
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            idToken = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "." + Base64.encodeToString(claims.getBytes(), flags) + ".";
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("name"), photo == null ? null : Uri.parse(photo), idToken);
        return Task.forResult(signedIn);
    }
}
