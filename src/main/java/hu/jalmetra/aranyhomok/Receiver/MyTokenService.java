/*
 * Receives token refresh callbacks and only logs them under the "token" tag.
 */
package hu.jalmetra.aranyhomok.Receiver;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Log.d("token", "token refreshed");
    }
}
