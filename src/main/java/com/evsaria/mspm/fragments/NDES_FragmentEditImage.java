package com.evsaria.mspm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.evsaria.mspm.R;

/**
 * The Edit tab: brightness, contrast and saturation sliders. Moving one previews its own change;
 * releasing it asks the listener to apply all three. Neutral values: brightness 0, contrast 1.0,
 * saturation 1.0.
 */
public class NDES_FragmentEditImage extends Fragment implements SeekBar.OnSeekBarChangeListener {

    // Slider positions of the neutral values. Brightness is progress - 100 (-100..100); contrast
    // and saturation are progress / 10 (0..2.0).
    private static final int BRIGHTNESS_NEUTRAL = 100;
    private static final int CONTRAST_NEUTRAL = 10;
    private static final int SATURATION_NEUTRAL = 10;

    private EditListener listener;
    SeekBar seekbar_brightness, seekbar_contrast, seekbar_saturation;

    public interface EditListener {
        void onBrightnessChanged(int brightness);

        void onSaturationChanged(float saturation);

        void onContrastChanged(float contrast);

        // Called when a slider is released ("edit completed").
        void applyAllFilters();

        // Not called by this fragment: resetControls sets the sliders back without calling back.
        void onReset();
    }

    public void setEditListener(EditListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ndes_fragment_edit_image, container, false);
        seekbar_brightness = view.findViewById(R.id.seekbar_brightness);
        seekbar_contrast = view.findViewById(R.id.seekbar_contrast);
        seekbar_saturation = view.findViewById(R.id.seekbar_saturation);
        resetControls();
        seekbar_brightness.setOnSeekBarChangeListener(this);
        seekbar_contrast.setOnSeekBarChangeListener(this);
        seekbar_saturation.setOnSeekBarChangeListener(this);
        return view;
    }

    /**
     * Puts the sliders back at the neutral values. It may run before the views exist; then the
     * views start there anyway when they are made.
     */
    public void resetControls() {
        if (seekbar_brightness == null) {
            return;
        }
        seekbar_brightness.setProgress(BRIGHTNESS_NEUTRAL);
        seekbar_contrast.setProgress(CONTRAST_NEUTRAL);
        seekbar_saturation.setProgress(SATURATION_NEUTRAL);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's moves preview; resetControls does not call back.
        if (listener == null || !fromUser) {
            return;
        }
        if (seekBar == seekbar_brightness) {
            listener.onBrightnessChanged(progress - BRIGHTNESS_NEUTRAL);
        } else if (seekBar == seekbar_contrast) {
            listener.onContrastChanged(progress / 10.0f);
        } else if (seekBar == seekbar_saturation) {
            listener.onSaturationChanged(progress / 10.0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.applyAllFilters();
        }
    }
}
