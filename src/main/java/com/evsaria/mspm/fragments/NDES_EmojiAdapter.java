/*
 * Builds a bottom sheet with a strip of emoji text cells and a strip of sticker image cells, all
 * the same square size. A tap hands the item to the matching static listener and then dismisses
 * the sheet, and every dismissal, whether after a pick or not, ends in onDismiss calling the reset
 * listener. So a pick is always followed by onReset, and the caller must expect both calls in that
 * order.
 */
package com.evsaria.mspm.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.interfc.EffectListener;
import com.evsaria.mspm.interfc.StickerListener;
import com.evsaria.mspm.utils.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet with a strip of emoji and the sticker images. An emoji goes out as text through
 * onStickerPath, a sticker as its drawable id through onResourceSelected; closing the sheet
 * calls onReset.
 */
public class NDES_EmojiAdapter extends BottomSheetDialogFragment {
    /**
     * The strings are shown as text, in this order, and the tapped string is passed on unchanged.
     */
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDC4D", "\u2764", "\uD83C\uDF89"};
    // Static, as in the tool screens: the listeners set on one instance reach the instance shown.
    private static StickerListener stickerPathListener;
    private static StickerListener stickerResourceListener;
    private static EffectListener resetListener;

    public void setStickerPathListener(StickerListener listener) {
        stickerPathListener = listener;
    }

    public void setStickerResourceListener(StickerListener listener) {
        stickerResourceListener = listener;
    }

    public void setResetListener(EffectListener listener) {
        resetListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ndes_sheet_emoji, container, false);
        // Cell size is 56 dp turned into pixels by the screen density and truncated, e.g. 112 px
        // at density 2. The same size is used for both strips.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        LinearLayout emojiStrip = view.findViewById(R.id.ll_emoji);
        for (final String emoji : EMOJI) {
            TextView item = new TextView(getContext());
            item.setText(emoji);
            item.setTextSize(32);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap still closes the sheet, so nothing is added
                    // and only onReset runs.
                    if (stickerPathListener != null)
                        stickerPathListener.onStickerPath(emoji);
                    // The dismissal goes through onDismiss below, which is why onReset follows
                    // each pick.
                    dismiss();
                }
            });
            emojiStrip.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        LinearLayout stickers = view.findViewById(R.id.ll_stickers);
        // Makes one image cell per id that getDrawableList returns for "sticker", in that order.
        // An empty result leaves the sticker strip empty.
        for (final int resId : new AppUtils(getActivity()).getDrawableList("sticker")) {
            ImageView item = new ImageView(getContext());
            item.setImageResource(resId);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stickerResourceListener != null)
                        stickerResourceListener.onResourceSelected(resId);
                    dismiss();
                }
            });
            stickers.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, including a swipe down or a tap outside the sheet.
        if (resetListener != null)
            resetListener.onReset();
    }
}
