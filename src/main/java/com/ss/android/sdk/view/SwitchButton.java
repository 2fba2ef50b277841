package com.ss.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可对按钮状态变化进行监听的MySwitch
 * 
 */
public class SwitchButton extends ThumbTrackSwitch {
    private OnCheckStateChangeListener stateListener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Taps, drags and flings go through the listener, so it can veto them.
     */
    @Override
    protected void applyChecked(boolean checked) {
        setCheckedWithListener(checked);
    }

    /**
     * Does nothing when the state is unchanged. On a veto, checked differs from isChecked, so
     * setChecked(!checked) reapplies the current state and snaps the thumb back.
     */
    public void setCheckedWithListener(boolean checked) {
        if (checked == isChecked())
            return;
        
        if (stateListener != null) {
            if (!stateListener.onCheckStateChange(this, checked)) {
                setChecked(!checked);

                return;
            }
        }

        setChecked(checked);
    }

    /**
     * Passing null removes the listener, after which changes apply without asking.
     */
    public void setOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void toggle() {
        setCheckedWithListener(!isChecked());
    }

    public interface OnCheckStateChangeListener {
        /**
         * Tells the listener that the new choose state, namely from which is
         * about to change to newCheck. This method gets called before we apply
         * the change to UI.
         * 
         * @param buttonView The switch button view whose state has changed.
         * @param newCheck Newly choose state to be set.
         * @return True if we would apply the change, otherwise false.
         */
        public boolean onCheckStateChange(SwitchButton buttonView, boolean newCheck);
    }
}
