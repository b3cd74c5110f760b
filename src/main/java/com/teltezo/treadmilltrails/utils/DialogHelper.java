/*
 * Static helpers that show progress dialogs, toasts, an OK alert and colored snackbars from a
 * given Context or View. Almost every method wraps its work in a try block that prints and
 * swallows any exception, so a failed display is silent. The progress-dialog methods then return
 * null, which callers must handle. showDownloadDialog has no such guard and lets exceptions reach
 * the caller.
 */
package com.teltezo.treadmilltrails.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.teltezo.treadmilltrails.R;
import com.google.android.material.snackbar.Snackbar;

public class DialogHelper {
    /**
     * Shows a dialog with an empty title and message, then swaps its content for the dlg_progress
     * layout and clears the window background so only that layout is visible.
     */
    public static ProgressDialog showProgressDialog(Context ctx) {
        ProgressDialog dialog;
        try {
            View view = LayoutInflater.from(ctx).inflate(R.layout.dlg_progress, null);
            dialog = ProgressDialog.show(ctx, null, null);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the single-argument version, but writes msg into the layout's tvMessage view first;
     * a layout without that view throws, which is caught and yields null.
     */
    public static ProgressDialog showProgressDialog(Context ctx, String msg) {
        ProgressDialog dialog;
        try {
            View view = LayoutInflater.from(ctx).inflate(R.layout.dlg_progress, null);
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            tvMessage.setText(msg);
            dialog = ProgressDialog.show(ctx, null, null);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Horizontal bar whose maximum is max, so progress set later is read against that bound: with
     * max 200, progress 50 shows a quarter filled. Cancelling is turned off only after the dialog
     * is shown.
     */
    public static ProgressDialog showDownloadDialog(Context ctx, int max) {
        ProgressDialog mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setMax(max);
        mProgressDialog.setTitle("Downloading...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
        mProgressDialog.setCancelable(false);
        return mProgressDialog;
    }

    public static void showToastShort(Context context, String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastLong(Context context, String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single OK button is a negative button with no listener, so pressing it just dismisses
     * the alert.
     */
    public static void showAlertWithOK(Context context, String title, String message) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("OK", null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The LENGTH_SHORT passed to make is overridden by setDuration(4000), a custom duration of
     * four seconds; numberLines caps how many lines the message may wrap to.
     */
    public static void showSuccessMessage(View view, String message, int numberLines) {
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.colorAccent);
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setMaxLines(numberLines);
            snackbar.setDuration(4000);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showSuccessMessage, except that the background uses colorOrangePink.
     */
    public static void showErrorMessage(View view, String message, int numberLines) {
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.colorOrangePink);
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setMaxLines(numberLines);
            snackbar.setDuration(4000);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
