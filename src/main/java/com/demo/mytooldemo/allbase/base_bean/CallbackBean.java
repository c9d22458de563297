/*
 * Mutable holder that pairs a label, a hint and an enabled flag with a ResultCallback. The strings
 * start empty and the flag starts false, so getters return non-null text unless a setter was given
 * null. The callback stays null until it is set.
 */
package com.demo.mytooldemo.allbase.base_bean;

import com.demo.mytooldemo.allbase.listener.ResultCallback;

public class CallbackBean {
    private String label = "";
    private String hint = "";
    private boolean enabled = false;
    private ResultCallback callback;

    public ResultCallback getCallback() {
        return callback;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
