/*
 * Shows a dialog that offers a product purchase. onCreateDialog inflates the layout, creates an
 * ActivityHelper for the activity and wires two buttons. Purchase calls productPurchase only when
 * preferences record no purchase, and both buttons dismiss the dialog. Activity results go to the
 * helper first, and the helper is released in onDestroy.
 */
package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import billing.ActivityHelper;

import com.obriria.notes.app.R;

import preferences.AppPreferences;

public class AlertDialogPremium extends DialogFragment {

    /**
     * Set in onCreateDialog and null before that, which is why onDestroy checks it.
     */
    private ActivityHelper billingHelper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity's content root supplies layout parameters for inflation. attachToRoot is
        // false because the builder hosts the view.
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_premium, viewGroup, false);
        final AppPreferences prefs = new AppPreferences(getActivity());
        billingHelper = new ActivityHelper(getActivity());
        setCancelable(true);
        // Product Purchase.
        Button btnPurchase = view.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(v -> {
            // When the purchase flag is already true the helper is not called, but the dialog is
            // still dismissed.
            if (!prefs.isProductPurchase()) {
                billingHelper.productPurchase();
            }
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
        // show() both creates and shows the dialog. If that throws, create() returns an unshown
        // dialog, which DialogFragment shows on its own.
        try {
            alertDialog = builder.show();
        } catch (Throwable ex) {
            alertDialog = builder.create();
        }
        return alertDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass gets the result only when the billing helper does not report it as
        // handled.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // If either the helper's release or the superclass call throws, the catch runs both again
        // in reverse order, so super.onDestroy is still reached.
        try {
            if (billingHelper != null) {
                billingHelper.onDestroy();
            }
            super.onDestroy();
        } catch (Throwable ex) {
            super.onDestroy();
            if (billingHelper != null) {
                billingHelper.onDestroy();
            }
        }
    }
}
