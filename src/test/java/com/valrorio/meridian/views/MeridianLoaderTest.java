package com.valrorio.meridian.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.widget.ImageView;

import com.valrorio.meridian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeridianLoaderTest {

    @Test
    public void aStoppedLoaderStaysStoppedWhenASetterRebuildsIt() {
        MeridianLoader loader = new MeridianLoader(RuntimeEnvironment.getApplication());
        ImageView image = loader.findViewById(R.id.mr_loader_image_view);
        assertTrue(drawnAndRunning(image));
        loader.runAnimation(false);
        loader.setTintColor(0xffff0000);
        assertFalse(drawnAndRunning(image));
    }

    /** A started vector animation runs once it is first drawn. */
    private static boolean drawnAndRunning(ImageView image) {
        image.getDrawable().draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        return ((Animatable) image.getDrawable()).isRunning();
    }
}
