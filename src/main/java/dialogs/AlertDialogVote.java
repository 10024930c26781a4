/*
 * Asks the user to rate the app. A row and a button both open the rating link through AppLinks,
 * save the vote flag and dismiss, while the later button only dismisses. The dialog is built and
 * returned the same way as the purchase dialog, with the same fallback when showing fails.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obriria.notes.app.R;

import preferences.AppPreferences;

import utils.AppLinks;

public class AlertDialogVote extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_vote, viewGroup, false);
        final AppPreferences prefs = new AppPreferences(getActivity());
        setCancelable(true);
        // Rate.
        LinearLayout llRate = view.findViewById(com.gappshot.ads.R.id.llRate);
        llRate.setOnClickListener(v -> {
            AppLinks.rateApp(getActivity());
            // The vote is saved as true as soon as the link is opened, whether or not a rating is
            // actually left.
            prefs.saveVote(true);
            getDialog().dismiss();
        });
        Button btnRate = view.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(v -> {
            AppLinks.rateApp(getActivity());
            prefs.saveVote(true);
            getDialog().dismiss();
        });
        // Later.
        Button btnLater = view.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(v -> {
            getDialog().dismiss();
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        AlertDialog alertDialog;
        // If showing throws, the created but unshown dialog is returned for DialogFragment to
        // show.
        try {
            alertDialog = builder.show();
        } catch (Throwable ex) {
            alertDialog = builder.create();
        }
        return alertDialog;
    }
}
