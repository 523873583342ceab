package com.rarepebble.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small replacement for the colour picker library's preference: its dialog holds a
 * ColorPickerView; on OK the colour goes to the change listener and, when accepted, is stored as
 * an int under the key. The summary shows the stored colour.
 */
public class ColorPreference extends DialogPreference {
    private ColorPickerView picker;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setColor(restorePersistedValue ? getPersistedInt(0) : (Integer) defaultValue);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new ColorPickerView(getContext());
        picker.setColor(getPersistedInt(0));
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        final int color = picker.getColor();
        if (positiveResult && callChangeListener(color)) {
            setColor(color);
        }
    }

    /**
     * Stores the colour and refreshes the summary.
     */
    public void setColor(int color) {
        persistInt(color);
        setSummary(String.format("#%08X", color));
    }
}
