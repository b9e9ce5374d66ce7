/*
 * Static helpers that build and show alert dialogs and keep at most one progress dialog in static
 * fields. The OK dialogs take their context from MainFragmentActivity.getActivity(), while the
 * custom and progress dialogs use the caller's context. Each progress-showing method first
 * dismisses whatever progress dialog is tracked, and closeProgressDialog dismisses and forgets it.
 */
package us.elrotro.conferenceapp2.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressBar;
import us.elrotro.conferenceappdemo.R;

public class UIUtils {

    /**
     * Static so that whichever screen shows a progress dialog, any other code can close it through
     * closeProgressDialog; the dialog itself is never returned to callers.
     */
    private static CustomProgressBar oldVersionProgressDialog = null;
    private static ProgressDialog newVersionProgressDialog = null;

    public static void showOkDialogWithText(String message) {
        // Requires MainFragmentActivity to hold a current activity; the dialog is attached to it
        // rather than to a caller-supplied context.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainFragmentActivity.getActivity());

        builder.setMessage(message);
        builder.setCancelable(true);
        // With a null listener, tapping OK simply dismisses the dialog.
        builder.setNeutralButton(R.string.dialog_ok,
                null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showOkDialogWithText(String message, DialogInterface.OnClickListener dialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainFragmentActivity.getActivity());

        builder.setMessage(message);
        builder.setCancelable(true);
        // The listener runs on tap; the dialog dismisses itself afterwards as AlertDialog buttons
        // do.
        builder.setNeutralButton(R.string.dialog_ok, dialogClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showContentDeletedDialog() {
        showOkDialogWithText(MainFragmentActivity.getActivity().getString(R.string.content_deleted));
    }

    /**
     * A null title or message is left out of the dialog; button texts are string resource ids, the
     * first on the positive button and the second on the negative one.
     */
    public static void showCustomDialog(Context context, String title, String message, int firstButtonTxt, int secondButtonTxt,
                                        DialogInterface.OnClickListener positiveClickListener,
                                        DialogInterface.OnClickListener negativeClickListener,
                                        boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if(title != null){
            builder.setTitle(title);
        }

        if(message != null) {
            builder.setMessage(message);
        }

        builder.setCancelable(cancelable);
        builder.setPositiveButton(firstButtonTxt,
                positiveClickListener);
        builder.setNegativeButton(secondButtonTxt,
                negativeClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showCustomDialog(Context context, String title, String message, int firstButtonTxt, int secondButtonTxt, int thirdButtonTxt,
                                        DialogInterface.OnClickListener positiveClickListener,
                                        DialogInterface.OnClickListener neutralClickListener,
                                        DialogInterface.OnClickListener negativeClickListener,
                                        boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if(title != null){
            builder.setTitle(title);
        }

        if(message != null) {
            builder.setMessage(message);
        }

        builder.setCancelable(cancelable);
        builder.setPositiveButton(firstButtonTxt,
                positiveClickListener);
        // The middle text goes on the neutral button; where each button appears on screen is
        // decided by the platform.
        builder.setNeutralButton(secondButtonTxt,
                neutralClickListener);
        builder.setNegativeButton(thirdButtonTxt,
                negativeClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showProgressDialog(Context context) {
        if (oldVersionProgressDialog != null) {
            oldVersionProgressDialog.dismiss();
        }
        oldVersionProgressDialog = null;

        if (newVersionProgressDialog != null) {
            newVersionProgressDialog.dismiss();
        }
        newVersionProgressDialog = null;

        // With a null context the old dialog is still dismissed but no new one is shown, leaving
        // nothing tracked.
        if (context != null) {
            newVersionProgressDialog = new ProgressDialog(context);
            // An empty message gives a plain spinner with no text.
            newVersionProgressDialog.setMessage("");
            newVersionProgressDialog.show();
        }
    }

    public static void showProgressDialog(Context context, String text) {
        closeProgressDialog();

        newVersionProgressDialog = new ProgressDialog(context);
        newVersionProgressDialog.setMessage(text);
        newVersionProgressDialog.show();
    }

    public static void showProgressCancelableDialog(Context context, String text, DialogInterface.OnCancelListener cancelListener) {
        closeProgressDialog();

        newVersionProgressDialog = new ProgressDialog(context);
        newVersionProgressDialog.setMessage(text);
        newVersionProgressDialog.setCancelable(true);
        // The listener fires only when the user cancels, for example with back;
        // closeProgressDialog uses dismiss, which does not call it.
        newVersionProgressDialog.setOnCancelListener(cancelListener);
        newVersionProgressDialog.show();
    }

    public static void closeProgressDialog() {
        // Any exception from dismiss, for instance when the dialog's window is already gone, is
        // swallowed so closing never throws.
        try {
            if (oldVersionProgressDialog != null) {
                oldVersionProgressDialog.dismiss();
            }
            oldVersionProgressDialog = null;

            if (newVersionProgressDialog != null) {
                newVersionProgressDialog.dismiss();

            }
            newVersionProgressDialog = null;
        } catch (Exception e) {
        }
    }

}
