package com.ss.android.common.dialog;

import android.content.Context;

/**
 * The app's alert dialog (themed for night mode) and its builders. The screens name the
 * builder by several names; {@link DialogBuilder} is all of them.
 */
public class AlertDialogs extends ThemedAlertDialog {

    protected AlertDialogs(Context context) {
        super(context);
    }

    /** A builder for the new dialog. */
    public static DialogBuilder createDialogBuilder(Context context) {
        return new DialogBuilder(context);
    }

    /** A builder for the new dialog. */
    public static DialogBuilder newBuilder(Context context) {
        return new DialogBuilder(context);
    }

    /** Builds an {@link AlertDialogs}. */
    public static class Builder extends ThemedAlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialogs create() {
            return (AlertDialogs) super.create();
        }

        @Override
        public AlertDialogs show() {
            return (AlertDialogs) super.show();
        }

        @Override
        protected ThemedAlertDialog newDialog() {
            return new AlertDialogs(context);
        }
    }

    /** The builder under the name the settings screens use. */
    public static class AlertDialogBuilder extends Builder {
        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }

    /** The builder under the name the account screens use. */
    public static class DialogBuilder extends AlertDialogBuilder {
        public DialogBuilder(Context context) {
            super(context);
        }
    }
}
