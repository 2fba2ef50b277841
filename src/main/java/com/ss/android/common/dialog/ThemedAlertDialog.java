/*
 * Builds alert dialogs whose theme follows night mode. A Builder stores a title, a message, up to
 * two buttons, the cancel behaviour, and either a custom view or a single-choice list. create asks
 * the overridable newDialog for an empty dialog, then apply copies the stored settings onto it.
 * Subclasses override newDialog so the same builder code makes their own dialog type. The theme is
 * read once, when the dialog is constructed, so a dialog already made keeps its theme if night
 * mode changes later.
 */
package com.ss.android.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ss.android.theme.NightModeManager;

/**
 * An alert dialog in the dark device theme in night mode and the light one by day.
 */
public class ThemedAlertDialog extends AlertDialog {

    protected ThemedAlertDialog(Context context) {
        super(context, NightModeManager.isNightMode()
                ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    /** Collects a dialog's title, message, buttons, content and cancel behaviour. */
    public static class Builder {
        protected final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to true, and apply always passes it on, so a builder that never calls
         * setCancelable still gives a cancelable dialog.
         */
        private boolean cancelable = true;
        private View view;
        private CharSequence[] choices;
        /**
         * -1 means no row is checked; apply also ignores any index outside 0 to choices.length -
         * 1.
         */
        private int checkedChoice = -1;
        private DialogInterface.OnClickListener choiceListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getText(titleRes));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(context.getText(messageRes));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textRes), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textRes), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** A list of choices (a string array resource) with one checked; a tap tells the listener. */
        public Builder setSingleChoiceItems(int itemsRes, int checkedItem, DialogInterface.OnClickListener listener) {
            // The array is read here rather than in create, so a missing array resource fails at
            // this call.
            this.choices = context.getResources().getTextArray(itemsRes);
            this.checkedChoice = checkedItem;
            this.choiceListener = listener;
            return this;
        }

        /** Makes the dialog this builder describes. */
        public ThemedAlertDialog create() {
            ThemedAlertDialog dialog = newDialog();
            apply(dialog);
            return dialog;
        }

        /** Makes and shows the dialog. */
        public ThemedAlertDialog show() {
            ThemedAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * create calls this for an empty dialog before apply fills it. A subclass must return its
         * own type here, because its create and show cast the result.
         */
        protected ThemedAlertDialog newDialog() {
            return new ThemedAlertDialog(context);
        }

        protected final void apply(final ThemedAlertDialog dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // A button with no text is left off. A text with a null listener still adds a button,
            // which just dismisses the dialog when tapped.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            // A choice list wins over a custom view: when both are set, only the list is shown.
            if (choices != null) {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<CharSequence>(context,
                        android.R.layout.simple_list_item_single_choice, choices));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // For example, checkedItem 2 with three choices checks the third row, while 3 or
                // -1 checks none.
                if (checkedChoice >= 0 && checkedChoice < choices.length) {
                    list.setItemChecked(checkedChoice, true);
                }
                // Copied into a final local so the click handler keeps the listener set at apply
                // time, even if the builder changes afterwards.
                final DialogInterface.OnClickListener listener = choiceListener;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (listener != null) {
                            // The tapped row's position goes out as the which argument. The dialog
                            // stays open unless the listener dismisses it.
                            listener.onClick(dialog, position);
                        }
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
        }
    }
}
