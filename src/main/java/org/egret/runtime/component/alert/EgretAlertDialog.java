/*
 * Parses a JSON object of title and message on the calling thread, then builds and shows the
 * dialog on the UI thread of the player's activity. The dialog is kept so that cleanup can dismiss
 * it. Malformed JSON is logged and shows nothing, and a missing key becomes an empty string
 * through optString.
 */
package org.egret.runtime.component.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * Shows the game's alerts, a title and a message with one OK button, over the player's activity.
 */
public class EgretAlertDialog {
    private static final String TAG = "EgretAlertDialog";
    /**
     * Holds the most recently shown dialog; each showAlert replaces it.
     */
    private AlertDialog dialog = null;

    public void showAlert(String messagesJson) {
        final String title;
        final String message;
        try {
            JSONObject messages = new JSONObject(messagesJson);
            title = messages.optString("title");
            message = messages.optString("message");
        } catch (JSONException e) {
            Log.e(TAG, "showAlert: " + messagesJson, e);
            return;
        }

        final Activity activity = AndroidNativePlayer.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null click listener still closes the dialog when OK is pressed, as the
                // player test checks.
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    public void cleanup() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
