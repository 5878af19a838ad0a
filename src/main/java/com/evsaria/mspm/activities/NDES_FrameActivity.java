package com.evsaria.mspm.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.interfc.SaveCallback;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Frames tool, in the pattern of NDES_TextureActivity: the working image with the tapped frame
 * laid over it. Done draws the frame over the image at its original size, writes the working
 * image and hands the result to the listener; Back writes NDES_FinalActivity.backupBitmap back.
 */
public class NDES_FrameActivity extends AppCompatActivity {
    public static SaveCallback listener;
    private final ArrayList<Integer> arrayList = new ArrayList<>();
    private AppUtils appUtils;
    private Bitmap bitmap;
    private ImageView imageViewFrame;
    // Drawable id of the tapped frame, 0 while none is picked.
    private int frame;

    public void setListener(SaveCallback saveCallback) {
        // Static, so the callback set on the caller's own instance reaches the screen shown.
        listener = saveCallback;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ndes_frame);
        appUtils = new AppUtils(this);
        appUtils.setScreenName("Frame Activity");
        bitmap = BitmapFactory.decodeFile(NDES_Constant.IMAGE_PATH);
        if (bitmap == null) {
            appUtils.showToast(getString(R.string.image_invalid));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.imageViewMain)).setImageBitmap(bitmap);
        imageViewFrame = findViewById(R.id.imageViewFrame);
        arrayList.addAll(appUtils.getDrawableList("frame"));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new FrameAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        findViewById(R.id.imageViewDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFrame();
            }
        });
    }

    private void saveFrame() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (frame != 0) {
            // The frame is stretched over the whole image, as in the preview.
            Drawable drawable = ContextCompat.getDrawable(this, frame);
            drawable.setBounds(0, 0, result.getWidth(), result.getHeight());
            drawable.draw(new Canvas(result));
        }
        try {
            writeImage(result);
            if (listener != null)
                listener.onBitmapApplied(result);
            finish();
        } catch (IOException e) {
            appUtils.showToast(getString(R.string.image_saving_failed));
        }
    }

    private void writeImage(Bitmap image) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png"));
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Override
    public void onBackPressed() {
        // Restores the working file as it was before the final screen saved its overlays into it.
        if (NDES_FinalActivity.backupBitmap != null) {
            try {
                writeImage(NDES_FinalActivity.backupBitmap);
            } catch (IOException e) {
            }
        }
        super.onBackPressed();
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Same item as the texture list.
            return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ndes_item_texture, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, final int i) {
            holder.imageView.setImageResource(arrayList.get(i));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frame = arrayList.get(i);
                    imageViewFrame.setImageResource(frame);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            FrameViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageViewTexture);
            }
        }
    }
}
