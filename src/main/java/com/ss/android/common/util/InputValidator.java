package com.ss.android.common.util;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules a form's inputs must meet. {@link #validate()} checks them in order and shows the
 * message of the first one broken.
 */
public class InputValidator {

    private interface Rule {
        boolean passes();
    }

    private final Context context;
    private final List<Rule> rules = new ArrayList<Rule>();
    private final List<Integer> messages = new ArrayList<Integer>();
    private final List<TextView> inputs = new ArrayList<TextView>();

    private InputValidator(Context context) {
        this.context = context;
    }

    public static InputValidator create(Context context) {
        return new InputValidator(context);
    }

    private InputValidator add(Rule rule, int messageRes) {
        rules.add(rule);
        messages.add(messageRes);
        return this;
    }

    private void track(TextView input) {
        if (input != null && !inputs.contains(input)) {
            inputs.add(input);
        }
    }

    private static String text(TextView input) {
        return input == null || input.getText() == null ? "" : input.getText().toString().trim();
    }

    /** The input must not be empty. */
    public InputValidator requireNotEmpty(final TextView input, int messageRes) {
        track(input);
        return add(new Rule() {
            @Override
            public boolean passes() {
                return text(input).length() > 0;
            }
        }, messageRes);
    }

    /** The input must have exactly the given length. */
    public InputValidator requireLength(final TextView input, final int length, int messageRes) {
        track(input);
        return add(new Rule() {
            @Override
            public boolean passes() {
                return text(input).length() == length;
            }
        }, messageRes);
    }

    /** The two inputs must hold the same text. */
    public InputValidator requireEqual(final TextView first, final TextView second, int messageRes) {
        track(first);
        track(second);
        return add(new Rule() {
            @Override
            public boolean passes() {
                return text(first).equals(text(second));
            }
        }, messageRes);
    }

    /** The box must be checked. */
    public InputValidator requireChecked(final CompoundButton box, int messageRes) {
        return add(new Rule() {
            @Override
            public boolean passes() {
                return box == null || box.isChecked();
            }
        }, messageRes);
    }

    /** True when every text input of the rules is empty. */
    public boolean isEmpty() {
        for (TextView input : inputs) {
            if (text(input).length() > 0) {
                return false;
            }
        }
        return true;
    }

    /** Checks the rules in order; shows the message of the first broken one and returns false. */
    public boolean validate() {
        for (int i = 0; i < rules.size(); i++) {
            if (!rules.get(i).passes()) {
                if (context != null) {
                    Toast.makeText(context, messages.get(i), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return true;
    }
}
