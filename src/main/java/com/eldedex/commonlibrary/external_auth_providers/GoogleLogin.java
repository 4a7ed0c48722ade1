/*
 * Runs Google sign-in for an activity and hands the resulting server auth code to an
 * ExternalAuthInterfaces listener. initGoogle must run first, because it stores the activity and
 * listener and builds the auto-managed GoogleApiClient that requestLogin and the connection
 * callbacks use. requestLogin signs out and then launches the sign-in screen with request code
 * RC_SIGN_IN. The activity has to forward its onActivityResult here, where the result is read and
 * the code is passed through isValidToken to the listener. Connection failures reuse RC_SIGN_IN
 * for their resolution screens, and mIntentInProgress keeps at most one of those open at a time.
 */
package com.eldedex.commonlibrary.external_auth_providers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.eldedex.commonlibrary.dialog_classes.ErrorDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleLogin implements
        GoogleApiClient.OnConnectionFailedListener {
    private static final boolean FORCE_REVOKE_AUTHORISATION = false;
    private static final String INVALID_TOKEN = "invalid_token";
    private static final String PLAY_SERVICES_ERROR = "play_services_error";

    public static final int GOOGLE_ID=1;
    /**
     * The sign-in screen and the connection-resolution screens share this code, so
     * onActivityResult treats a return from either as a sign-in result.
     */
    private static final int RC_SIGN_IN = 1010;
    private static final int RECOVERABLE_REQUEST_CODE = 2;
    private Context appContext;
    private FragmentActivity activityInst;
    private ExternalAuthInterfaces authInterfaces;

    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen started by onConnectionFailed is open; it is cleared when its
     * result arrives or when its launch fails.
     */
    private boolean mIntentInProgress;

    public GoogleLogin(Context appContext) {
        this.appContext = appContext;
    }

    public void initGoogle(FragmentActivity activityInst, ExternalAuthInterfaces authInterfaces, String WEB_CLIENT_ID) {
        this.activityInst = activityInst;
        this.authInterfaces = authInterfaces;
        // This only warns with a toast; setup carries on even when the id lacks the expected
        // suffix.
        validateServerClientID(WEB_CLIENT_ID);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(WEB_CLIENT_ID)
                .build();

        // enableAutoManage ties the client's connect and disconnect to the activity's lifecycle
        // and sends unresolved connection failures to this object's onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(activityInst)
                .enableAutoManage(activityInst, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The flag check stops a second failure from launching another resolution screen while one
        // is still showing.
        if (!mIntentInProgress && connectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                activityInst.startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The launch failed, so the flag is cleared and the client connects again, which
                // may bring a fresh failure back through here.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }else if(!connectionResult.hasResolution()) {
            try {
                // With no resolution, Play services' own error dialog for the code is shown, and
                // any failure to build or show it is ignored.
                Dialog d = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activityInst, 0);
                d.show();
            }catch (Exception e) {
                // the error dialog is optional
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // A resolution has ended, so a later connection failure may start one again.
            mIntentInProgress = false;
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d("test", "onActivityResult:" + "GET_AUTH_CODE" + ":" + "success:" + result.getStatus().isSuccess());
            if(result.isSuccess()) {
                GoogleSignInAccount acc = result.getSignInAccount();
                if(acc!=null) {
                    isValidToken(acc.getServerAuthCode(), acc.getEmail());
                }
            } else {
                // Cancelled and internal-error results end quietly, with no toast and no listener
                // call; other failures show the status text. A success with a null account also
                // calls nothing.
                int statusCode = result.getStatus().getStatusCode();
                if(statusCode != CommonStatusCodes.INTERNAL_ERROR && statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    Toast.makeText(appContext, result.getStatus().toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * A null or empty token, or no listener, does nothing. Either sentinel string leads to an
     * error dialog plus onErrorLogin, and any other value goes to onSuccessLogin as the token with
     * GOOGLE_ID.
     */
    public void isValidToken(String validToken, String email) {
        if(!TextUtils.isEmpty(validToken)&&authInterfaces!=null) {
            if(validToken.equals(INVALID_TOKEN)) {
                new ErrorDialog().customErrorDialog(activityInst, "Error", "Error logging in with Google. Please try again later");
                authInterfaces.onErrorLogin();
            } else if(validToken.equals(PLAY_SERVICES_ERROR)) {
                new ErrorDialog().customErrorDialog(activityInst, "Error", "Error logging in with Google. Please try a different login option.");
                authInterfaces.onErrorLogin();
            } else {
                authInterfaces.onSuccessLogin(validToken, GOOGLE_ID);
            }
        }
    }

    public void requestLogin() {
        // The sign-in screen is launched only once the sign-out result comes back, whatever its
        // status, so each request starts from a signed-out client.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        activityInst.startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
    }

    private void validateServerClientID(String serverClientId) {
        String suffix = ".apps.googleusercontent.com";
        // The id is trimmed first, so surrounding spaces still pass; for example, "
        // 123-abc.apps.googleusercontent.com " is accepted.
        if (!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;
            Toast.makeText(activityInst, message, Toast.LENGTH_LONG).show();
        }
    }
}
