package com.evsaria.mspm.editor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.adapter.NDES_FontAdapter;

import java.util.Arrays;

/**
 * Dialog for a new or edited text: the text, one of a few colours and one of the platform's
 * fonts. OK hands the three values to the listener, which is read only at that moment because
 * the dialog is already showing when the caller sets it.
 */
public class NDES_AddTextDialog extends DialogFragment {
    /**
     * Fragment tag used when the dialog is shown.
     */
    public static final String TAG = NDES_AddTextDialog.class.getSimpleName();
    /**
     * Swatches appear in this order.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    private String text = "";
    private int color = Color.WHITE;
    private Typeface font = Typeface.DEFAULT;
    private TextAddCallback textAddCallback;

    public interface TextAddCallback {
        void onTextAdded(String text, int color, Typeface font);
    }

    /**
     * A new text starts empty, white and in the default font.
     */
    public static NDES_AddTextDialog showNew(AppCompatActivity activity) {
        return showEdit(activity, "", Color.WHITE, Typeface.DEFAULT);
    }

    /**
     * The fields are set before show. The show transaction runs later, so onCreateView reads these
     * values. The dialog is returned so the caller can attach the listener afterwards.
     */
    public static NDES_AddTextDialog showEdit(AppCompatActivity activity, String text, int color, Typeface font) {
        NDES_AddTextDialog dialog = new NDES_AddTextDialog();
        dialog.text = text;
        dialog.color = color;
        dialog.font = font;
        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    public void setOnTextAddListener(TextAddCallback textAddCallback) {
        this.textAddCallback = textAddCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ndes_dialog_add_text, container, false);
        final EditText editText = view.findViewById(R.id.et_text);
        editText.setText(text);
        editText.setTextColor(color);
        editText.setTypeface(font);
        // One swatch per colour; the text field previews the choice.
        LinearLayout colors = view.findViewById(R.id.ll_colors);
        // 40 dp in pixels: at density 2.0 each swatch is 80 x 80 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        // c is captured per swatch, so each click sets its own colour.
        for (final int c : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = c;
                    editText.setTextColor(c);
                }
            });
            colors.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        // The five platform typefaces, listed in the order shown.
        NDES_FontAdapter fontAdapter = new NDES_FontAdapter(getContext(), Arrays.asList(Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE));
        fontAdapter.setOnFontSelectedListener(new NDES_FontAdapter.OnFontSelectedListener() {
            @Override
            public void onFontSelected(Typeface typeface) {
                font = typeface;
                editText.setTypeface(typeface);
            }
        });
        RecyclerView fonts = view.findViewById(R.id.rv_fonts);
        fonts.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        fonts.setAdapter(fontAdapter);
        view.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text adds nothing.
                String value = editText.getText().toString();
                // Only the check trims. "  hi " is sent with its spaces, while "   " adds nothing.
                if (textAddCallback != null && !value.trim().isEmpty())
                    textAddCallback.onTextAdded(value, color, font);
                // Every tap closes the dialog, whether or not the text was sent.
                dismiss();
            }
        });
        return view;
    }
}
