/*
 * Builds a colour from four bars, each 0 to 255, read as alpha, red, green and blue by getColor.
 * Any bar change repaints the swatch from getColor, and setColor moves all four bars before
 * painting the swatch with the given colour.
 */
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Small replacement for the colour picker library's view: a swatch over four seek bars for alpha,
 * red, green and blue. Moving a bar picks the colour and the swatch shows it.
 */
public class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final View swatch;
    private final SeekBar alpha;
    private final SeekBar red;
    private final SeekBar green;
    private final SeekBar blue;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(48 * context.getResources().getDisplayMetrics().density)));
        alpha = addBar(context);
        red = addBar(context);
        green = addBar(context);
        blue = addBar(context);
    }

    private SeekBar addBar(Context context) {
        final SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setOnSeekBarChangeListener(this);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    public void setColor(int color) {
        alpha.setProgress(Color.alpha(color));
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));
        swatch.setBackgroundColor(color);
    }

    public int getColor() {
        return Color.argb(alpha.getProgress(), red.getProgress(), green.getProgress(),
                blue.getProgress());
    }

    /**
     * Shows or hides the alpha bar.
     */
    public void showAlpha(boolean show) {
        alpha.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
