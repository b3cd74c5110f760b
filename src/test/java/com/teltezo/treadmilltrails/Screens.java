/*
 * Walks a view tree depth first, in the order a user reads it, and drives taps through it. texts
 * and find both skip any view that is not shown, so hidden tabs and sections never match. dialog
 * returns the latest Robolectric dialog only while it is still showing. tap and tapInDialog end by
 * idling the main looper, so work posted by the click has run before the caller asserts.
 */
package com.teltezo.treadmilltrails;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Reads and works a screen as a user sees it: the texts shown, the dialog on top, a tap on a text. */
public final class Screens {
    private Screens() {
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so returning here prunes
        // the whole hidden subtree.
        if (!view.isShown()) return;
        // Empty text views add nothing, and texts come in tree order, parents before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The dialog showing on top, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, so isShowing filters that case out.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static List<String> dialogTexts() {
        Dialog dialog = dialog();
        // With no dialog, an empty list comes back, so a contains check fails instead of throwing.
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the dialog's button or list entry that shows this text. */
    public static void tapInDialog(String text) {
        // Throws NullPointerException when no dialog is showing.
        tap(dialog().getWindow().getDecorView(), text);
    }

    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the clickable view that holds the first text shown equal to this one. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("\"" + text + "\" is not on screen: " + texts(root));
        // Climbs from the matched text to the nearest clickable ancestor, such as a label inside
        // its button, but stops at a list row. A row is then clicked through its AdapterView's
        // performItemClick, because performClick on the row would not reach the list's item
        // listener.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        // The first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
