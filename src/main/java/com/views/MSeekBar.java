/*
 * Maps extra key codes onto SeekBar's own D-pad left and right handling in onKeyDown, so other
 * keys move the thumb by the same step the arrows do.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.util.HashSet;
import java.util.Set;

/**
 * A SeekBar that also steps back on the keys added with addExLeftKey and forward on those added
 * with addExRightKey, as it does on D-pad left and right.
 */
public final class MSeekBar extends SeekBar {
    /**
     * Sets, so adding the same key twice has no effect.
     */
    private final Set<Integer> exLeftKeys = new HashSet<>();
    private final Set<Integer> exRightKeys = new HashSet<>();

    public MSeekBar(Context context) {
        super(context);
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addExLeftKey(int keyCode) {
        exLeftKeys.add(keyCode);
    }

    public void addExRightKey(int keyCode) {
        exRightKeys.add(keyCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left is checked first, so a key added to both sets steps back. The original event is
        // passed on with the D-pad code.
        if (exLeftKeys.contains(keyCode)) {
            return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);
        }
        if (exRightKeys.contains(keyCode)) {
            return super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
