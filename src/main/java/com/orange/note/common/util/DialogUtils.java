/*
 * Factory helpers for AppCompat AlertDialogs. buildAlertDialog adds a title, a message and each of
 * the three buttons only when that text is non-null, and it does not show the dialog.
 * showFullDialog and showThreeButtonDialog wrap it: they attach an empty on-show listener and show
 * the dialog at once, but only when the context is an Activity that is not finishing. Every
 * create*Dialog text helper routes through showFullDialog with preset nulls, so those helpers may
 * also show the dialog. The createViewDialog overloads build custom-view dialogs without showing
 * them, and one flag sets both back-key cancel and touch-outside cancel.
 */
package com.orange.note.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    /**
     * Builds the dialog but never shows it. A null label leaves that button out, whatever listener
     * is passed with it. isCancelable sets whether the back key can cancel the dialog.
     */
    public static AlertDialog buildAlertDialog(@NonNull final Context context,
                                               @Nullable final String title,
                                               @Nullable final CharSequence message,
                                               @Nullable final String positiveString,
                                               @Nullable final String neutralString,
                                               @Nullable final String negativeString,
                                               @Nullable final DialogInterface.OnClickListener okAction,
                                               @Nullable final DialogInterface.OnClickListener neutralAction,
                                               @Nullable final DialogInterface.OnClickListener cancelAction,
                                               @NonNull boolean isCancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(isCancelable);
        if (positiveString != null) {
            builder.setPositiveButton(positiveString, okAction);
        }
        if (negativeString != null) {
            builder.setNegativeButton(negativeString, cancelAction);
        }
        if (neutralString != null) {
            builder.setNeutralButton(neutralString, neutralAction);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // create() only builds the dialog; the caller or the show* wrappers must call show().
        return builder.create();
    }

    public static Dialog createViewDialog(final Context context, final View view) {
        // No title, no buttons and not cancelable, so the user cannot dismiss this dialog by back
        // key or outside touch; the caller has to dismiss it.
        return createViewDialog(context, view, null, null, null, null, null, false);
    }

    public static Dialog createViewDialog(final Context context, final View view, final String title, final String okLabel, final String cancelLabel,
                                          final DialogInterface.OnClickListener okAction, final DialogInterface.OnClickListener cancelAction, boolean isCancelable) {
        // Unlike buildAlertDialog, the title, labels and listeners are passed to the builder
        // without null checks.
        Dialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(title)
                .setPositiveButton(okLabel, okAction)
                .setNegativeButton(cancelLabel, cancelAction).create();
        // The same flag drives both back-key cancel and outside-touch cancel, so these two
        // behaviours cannot be set apart here.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        return dialog;

    }

    public static Dialog createViewDialog(final Context context, final View view, final String title, final String okLabel,
                                          final String cancelLabel, final DialogInterface.OnClickListener okAction,
                                          final DialogInterface.OnClickListener cancelAction, boolean isCancelable, int theme) {

        // theme is a style resource id handed to the builder. Everything else matches the overload
        // without a theme.
        Dialog dialog = new AlertDialog.Builder(context, theme)
                .setView(view)
                .setTitle(title)
                .setPositiveButton(okLabel, okAction)
                .setNegativeButton(cancelLabel, cancelAction).create();
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        return dialog;

    }

    public static Dialog createCancelableViewDialog(final Context context, final View view, boolean isCancelable) {
        // View-only dialog with no title or buttons; only the cancel behaviour is chosen by the
        // caller.
        return createViewDialog(context, view, null, null, null, null, null, isCancelable);
    }

    public static Dialog createCancelableViewDialog(final Context context, final View view, boolean isCancelable, int theme) {
        // Themed variant of the view-only dialog; theme goes to the nine-argument overload.
        return createViewDialog(context, view, null, null, null, null, null, isCancelable, theme);
    }

    private static void setEmptyOnShowListener(final AlertDialog alertDialog, final Context context) {
        // The listener body is empty, and setting it replaces any on-show listener set before.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
    }

    public static AlertDialog createPositiveDialog(
            @NonNull final Context context,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final DialogInterface.OnClickListener okAction) {
        // Positive button only, with no title, and never cancelable by back key or outside touch.
        return showFullDialog(context, null, message, positiveString, null, null, okAction,
                null, null, false);
    }


    public static AlertDialog createCancelablePositiveDialog(
            @NonNull final Context context,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final DialogInterface.OnClickListener okAction,
            boolean isCancelable) {
        // Same as createPositiveDialog, but the caller chooses whether the dialog can be
        // cancelled.
        return showFullDialog(context, null, message, positiveString, null, null, okAction,
                null, null, isCancelable);
    }

    public static AlertDialog createPositiveDialogWithCancel(
            @NonNull final Context context,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final DialogInterface.OnClickListener okAction,
            boolean isCancelable,
            @Nullable final DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog dialog = showFullDialog(context, null, message, positiveString, null, null, okAction,
                null, null, isCancelable);
        // The listener is attached only when non-null, after showFullDialog may already have shown
        // the dialog. It fires on cancel, which isCancelable must allow.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    public static AlertDialog createTwoButtonDialog(
            @NonNull final Context context,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final String negativeString,
            @Nullable final DialogInterface.OnClickListener okAction,
            @Nullable final DialogInterface.OnClickListener cancelAction,
            boolean isCancelable) {
        // Positive and negative buttons, no neutral button and no title.
        return showFullDialog(context, null, message, positiveString, null, negativeString, okAction,
                null, cancelAction, isCancelable);
    }

    public static AlertDialog createTwoButtonDialogWithCancel(
            @NonNull final Context context,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final String negativeString,
            @Nullable final DialogInterface.OnClickListener okAction,
            @Nullable final DialogInterface.OnClickListener cancelAction,
            boolean isCancelable,
            DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog dialog = showFullDialog(context, null, message, positiveString, null, negativeString, okAction,
                null, cancelAction, isCancelable);
        // Unlike createPositiveDialogWithCancel, the listener is set without a null check, so
        // passing null clears any cancel listener.
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static AlertDialog showThreeButtonDialog(
            @NonNull final Context context,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final String neutralString,
            @Nullable final String negativeString,
            @Nullable final DialogInterface.OnClickListener okAction,
            @Nullable final DialogInterface.OnClickListener neutralAction,
            @Nullable final DialogInterface.OnClickListener cancelAction,
            @NonNull boolean isCancelable) {
        // Calls buildAlertDialog directly rather than showFullDialog. It always passes a null
        // title but otherwise follows the same path.
        final AlertDialog alertDialog = buildAlertDialog(context, null, message, positiveString, neutralString,
                negativeString, okAction, neutralAction, cancelAction, isCancelable);
        setEmptyOnShowListener(alertDialog, context);
        // The dialog is shown only for an Activity context that is not finishing. Any other
        // context gets the dialog back unshown.
        if ((context instanceof Activity) && (!((Activity) context).isFinishing())) {
            alertDialog.show();
        }
        return alertDialog;
    }

    public static AlertDialog createTitledPositiveDialog(
            @NonNull final Context context,
            @Nullable final String title,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final DialogInterface.OnClickListener okAction,
            boolean isCancelable) {
        // Like createCancelablePositiveDialog, but with a title.
        return showFullDialog(context, title, message, positiveString, null, null, okAction,
                null, null, isCancelable);
    }

    public static AlertDialog createTitledTwoButtonDialog(
            @NonNull final Context context,
            @Nullable final String title,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final String negativeString,
            @Nullable final DialogInterface.OnClickListener okAction,
            @Nullable final DialogInterface.OnClickListener cancelAction,
            boolean isCancelable) {
        // Like createTwoButtonDialog, but with a title.
        return showFullDialog(context, title, message, positiveString, null, negativeString, okAction,
                null, cancelAction, isCancelable);
    }

    /**
     * The shared entry point for the text dialog helpers: it builds the dialog, attaches the empty
     * on-show listener and shows the dialog under the Activity rule.
     */
    public static AlertDialog showFullDialog(
            @NonNull final Context context,
            @Nullable final String title,
            @Nullable final CharSequence message,
            @Nullable final String positiveString,
            @Nullable final String neutralString,
            @Nullable final String negativeString,
            @Nullable final DialogInterface.OnClickListener okAction,
            @Nullable final DialogInterface.OnClickListener neutralAction,
            @Nullable final DialogInterface.OnClickListener cancelAction,
            @NonNull boolean isCancelable) {
        final AlertDialog alertDialog = buildAlertDialog(context, title, message, positiveString, neutralString, negativeString,
                okAction, neutralAction, cancelAction, isCancelable);
        setEmptyOnShowListener(alertDialog, context);
        if ((context instanceof Activity) && (!((Activity) context).isFinishing())) {
            alertDialog.show();
        }
        return alertDialog;
    }
}
