package org.lanteno.lanteno.utilities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class NoInternetDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("No Internet")
                .setMessage("There is no Internet connection. Please check your connection and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
