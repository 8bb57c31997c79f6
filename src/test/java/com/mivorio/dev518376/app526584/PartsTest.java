/*
 * Checks single parts of the app under Robolectric, one test per behaviour. The parts are Glide
 * loads into laid-out image views, a colour-matrix target, a target that hands its request to a
 * holder, a pooled-element store subclassed here, the audio broadcast receiver, the photo grid's
 * recycler view and a flag test. Image tests start a load and then run the main looper through
 * TestSupport.idleUntil until the view shows the result. The receiver test sets the static fields
 * it reads before each broadcast.
 */
package com.mivorio.dev518376.app526584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private static final Uri PHOTO = Uri.parse("file:///android_asset/Gallery72231/gallery_0/photo_1.jpg");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the view a fixed 120 by 90 size up front, so a Glide view target that reads the view's
     * dimensions finds them without waiting for a layout pass.
     */
    private ImageView laidOutView() {
        ImageView view = new ImageView(app);
        view.layout(0, 0, 120, 90);
        return view;
    }

    /** The colour at the middle of the drawable as drawn: the photo's red circle. */
    private static int middleColor(Drawable drawable) {
        // Draws at the drawable's own intrinsic size; a drawable reporting no intrinsic size (-1
        // or 0) would make createBitmap throw IllegalArgumentException.
        Bitmap drawn = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        drawable.draw(new Canvas(drawn));
        // Integer division picks the centre pixel, for example (320, 240) in a 640 by 480 image.
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }

    @Test
    public void glideStartedInTheAppAppliesGlideConfigurationFromTheManifest() throws InterruptedException {
        ImageView view = laidOutView();
        // asBitmap makes the view receive a BitmapDrawable, which the cast in the assertion needs.
        Glide.with(app).load(PHOTO).asBitmap().into(view);
        TestSupport.idleUntil(() -> view.getDrawable() != null);

        // Glide's own default decodes a JPEG as RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) view.getDrawable()).getBitmap().getConfig());
    }

    /**
     * NATIVE graphics mode makes Robolectric really draw pixels and apply colour filters, which
     * the sampling in this test depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colorMatrixTargetShowsTheAssetWithItsMatrixAndReappliesANewOne() throws InterruptedException {
        ImageView view = laidOutView();
        ColorMatrix grayscale = new ColorMatrix();
        grayscale.setSaturation(0);
        ColorMatrixTarget target = Glide.with(app).load(PHOTO).into(new ColorMatrixTarget(view, grayscale));
        // Without asBitmap the load yields a GlideDrawable, so the wait holds out for that type
        // instead of any drawable set earlier.
        TestSupport.idleUntil(() -> view.getDrawable() instanceof GlideDrawable);

        int gray = middleColor(view.getDrawable());
        // Saturation 0 turns each pixel gray, so red, green and blue may differ only by rounding,
        // allowed here up to 2.
        assertEquals(Color.red(gray), Color.green(gray), 2);
        assertEquals(Color.red(gray), Color.blue(gray), 2);

        ColorMatrix redOnly = new ColorMatrix();
        redOnly.setScale(1f, 0f, 0f, 1f);
        // Scale 1, 0, 0, 1 keeps red and alpha and zeroes green and blue. No looper run follows,
        // so the target must apply the new matrix to the drawable it already shows at once.
        target.setColorMatrix(redOnly);
        int red = middleColor(view.getDrawable());
        // Red passes through unscaled and stays within 4 of 0xD3, while green and blue drop to
        // exactly 0.
        assertEquals(0xD3, Color.red(red), 4);
        assertEquals(0, Color.green(red));
        assertEquals(0, Color.blue(red));
    }

    @Test
    public void clearingTargetKeepsItsRequestInTheHolderAndRefusesASizeLookup() {
        // Holder that only stores the last request set on it, so the test can watch what the
        // target hands over and takes back.
        RequestHolder holder = new RequestHolder() {
            private Request request;

            @Override
            public Request getRequest() {
                return request;
            }

            @Override
            public void setRequest(Request request) {
                this.request = request;
            }
        };
        // override(10, 10) supplies the size, so the request is built and stored in the holder
        // before into returns.
        ClearingTarget<GlideDrawable> target = Glide.with(app).load(PHOTO).override(10, 10).into(new ClearingTarget<GlideDrawable>(holder));
        Request request = holder.getRequest();
        assertNotNull(request);
        // Clearing through the target replaces the holder's request with null and cancels the old
        // request.
        Glide.clear(target);
        assertNull(holder.getRequest());
        assertTrue(request.isCancelled());

        try {
            // Without an override the target itself is asked for a size, and the test expects that
            // lookup to throw IllegalArgumentException.
            Glide.with(app).load(PHOTO).into(new ClearingTarget<GlideDrawable>(holder));
            fail("the size lookup passed");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Counts each element created and each handed back for recycling, so tests can tell a reused
     * element from a new one; recycleElement leaves the builder untouched.
     */
    private static final class Pool extends ElementPool<StringBuilder> {
        int created;
        int recycled;

        Pool() {
            super(4, 8);
        }

        @Override
        protected StringBuilder[] newArray(int count) {
            return new StringBuilder[count];
        }

        @Override
        protected StringBuilder createElement() {
            created++;
            return new StringBuilder();
        }

        @Override
        protected void recycleElement(StringBuilder element) {
            recycled++;
        }
    }

    @Test
    public void elementPoolKeepsADenseLayoutWhileTheCountFitsAndGrowsByChunks() {
        Pool pool = new Pool();
        // Six positions fit, so each gets its own slot and positions 4 and 5 hold different
        // builders.
        pool.ensureCapacity(0, 6);
        StringBuilder fifth = pool.get(5);
        assertNotNull(fifth);
        assertSame(fifth, pool.get(5));
        assertNotSame(fifth, pool.get(4));

        pool.ensureCapacity(10, 6);
        assertSame(fifth, pool.get(5));
        // Only positions 4 and 5 were read, so two builders exist; growing with a count that still
        // fits kept both and recycled none.
        assertEquals(2, pool.created);
        assertEquals(0, pool.recycled);
    }

    @Test
    public void elementPoolSharesSlotsModuloItsCapacityWhenTheCountIsLarger() {
        Pool pool = new Pool();
        // Twenty positions do not fit, so positions share slots: 1 and 5 land together, as 1 mod 4
        // and 5 mod 4 are both 1.
        pool.ensureCapacity(2, 20);
        StringBuilder first = pool.get(1);
        assertSame(first, pool.get(5));
        // Position 5 took over the element that position 1 held, which counts as one recycle;
        // reading 5 again finds it in place and recycles nothing.
        assertEquals(1, pool.recycled);
        assertSame(first, pool.get(5));
        assertEquals(1, pool.recycled);

        // growing to 8 slots moves position 5 to its own slot; position 1 then gets a new element
        pool.ensureCapacity(6, 20);
        assertSame(first, pool.get(5));
        assertNotSame(first, pool.get(1));
        // Two builders in all: the first, and the new one for position 1 after the move to 8
        // slots, which recycled nothing.
        assertEquals(2, pool.created);
        assertEquals(1, pool.recycled);
    }

    /** Both of the receiver's extras go by the same hidden name, so this intent answers each read. */
    private static Intent playback(String state, AudioItem item) {
        // Each getter ignores the name, so whichever key the receiver reads it gets the given
        // state or item.
        return new Intent("") {
            @Override
            public String getStringExtra(String name) {
                return state;
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Parcelable> T getParcelableExtra(String name) {
                return (T) item;
            }
        };
    }

    @Test
    public void theAudioReceiverRecordsTheItemOfTheFirstPauseOnly() {
        AudioItem first = new AudioItem();
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // Static fields outlive a single test, so both are set to a known start before the first
        // broadcast.
        InterstitialHelperBase.currentAudio = null;
        InterstitialHelperBase.awaitingAudioResume = false;
        receiver.onReceive(app, playback("Paused", first));
        assertNull(InterstitialHelperBase.currentAudio);

        InterstitialHelperBase.awaitingAudioResume = true;
        // The first pause while awaiting a resume records its item and clears the flag, so the
        // next pause with a new item leaves the recorded one alone.
        receiver.onReceive(app, playback("Paused", first));
        receiver.onReceive(app, playback("Paused", new AudioItem()));
        assertSame(first, InterstitialHelperBase.currentAudio);
        assertFalse(InterstitialHelperBase.awaitingAudioResume);
    }

    @Test
    public void thePhotoGridDropsItsAdapterWhenItLeavesTheWindow() {
        // setup runs create, start and resume, so the grid is attached to a window with its
        // adapter set.
        ActivityController<Gallery72231> controller = Robolectric.buildActivity(Gallery72231.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recycler);
        assertTrue(grid instanceof DetachingRecyclerView);
        assertNotNull(grid.getAdapter());
        // Destroying the activity detaches the grid from its window, which is when the adapter
        // must be dropped.
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }

    @Test
    public void flagEightIsBitThree() {
        // 12 is binary 1100 and carries the 8 bit; 4 is 0100 and lacks it, so the two calls pin
        // the flag to bit 3.
        assertTrue(FlagUtils.isFlag8Set(12));
        assertFalse(FlagUtils.isFlag8Set(4));
    }
}
