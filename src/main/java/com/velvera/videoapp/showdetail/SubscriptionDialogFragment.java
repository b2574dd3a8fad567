/*
 * Shows a one-button dialog whose message names a show. The title passed to newInstance is stored
 * in the arguments and formatted into the message text. The dialog uses a custom view with a
 * title, a message and a confirm button; the button logs the click and dismisses the dialog.
 */
package com.velvera.videoapp.showdetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.util.Typefaces;

import org.jetbrains.annotations.NotNull;

public class SubscriptionDialogFragment extends DialogFragment {
    public static final String TAG = SubscriptionDialogFragment.class.getSimpleName();
    private static final String EXTRA_SHOW_TITLE = "com.velvera.videoapp.EXTRA_SHOW_TITLE";

    public static SubscriptionDialogFragment newInstance(String title) {
        SubscriptionDialogFragment dialogFragment = new SubscriptionDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SHOW_TITLE, title);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because AlertDialog attaches the view through setView.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.view_dialog, null);
        TextView titleTextView = ButterKnife.findById(dialogView, R.id.titleTextView);
        titleTextView.setText(R.string.dialog_subscription_title);

        TextView textView = ButterKnife.findById(dialogView, R.id.descriptionTextView);
        // A missing title becomes an empty string in the message.
        String showTitle = getArguments().getString(EXTRA_SHOW_TITLE, "");
        // The message resource is used as a format string, with the show title as its argument.
        textView.setText(String.format(getString(R.string.dialog_subscription_message), showTitle));

        Button confirmButton = ButterKnife.findById(dialogView, R.id.confirmButton);
        String title = getActivity().getString(R.string.dialog_confirm_button_title).toUpperCase();
        confirmButton.setText(title);
        // The font is chosen by its asset file name.
        Typefaces.setFontForTextView("ProximaNova-Semibold.otf", confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                UserStepLogger.logClickEvent(v);
                // Dismisses without throwing even if the activity has already saved its state.
                dismissAllowingStateLoss();
            }
        });

        // No builder buttons are set, so the custom confirm button is the dialog's only button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        return builder.create();
    }
}
