package com.ss.android.article.base.feature.app;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;

/**
 * A dialog that asks for a permission (contacts, push, login): a picture, a title, a text and one
 * button. Showing it, its button and its closing are logged under its event tag.
 */
public class PermissionDialog extends Dialog {

    private final String eventTag;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView textView;
    private final Button button;

    public PermissionDialog(Context context, String eventTag) {
        super(context);
        this.eventTag = eventTag;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        imageView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        button = new Button(context);
        root.addView(imageView);
        root.addView(titleView);
        root.addView(textView);
        root.addView(button);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }

    /** The picture, title and text of the dialog (resource ids). */
    public void setContent(int imageRes, int titleRes, int textRes) {
        imageView.setImageResource(imageRes);
        titleView.setText(titleRes);
        textView.setText(textRes);
    }

    /** Replaces the text. */
    public void setText(String text) {
        textView.setText(text);
    }

    /** The button: logs the click, closes the dialog and calls the listener. */
    public void setPositiveButton(int textRes, final View.OnClickListener listener) {
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.onEvent(getContext(), eventTag, "click_confirm");
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        EventLogger.onEvent(getContext(), eventTag, "show");
    }
}
