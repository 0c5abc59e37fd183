// Stand-in for android-gif-drawable's GifDrawable (its native decoder does not load on the JVM):
// shows the first frame via BitmapFactory and times loops from the GIF's frame delays.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's GifDrawable, this stub only ever draws the first frame, and start and stop
 * just run a timer for the end of each loop.
 */
public class GifDrawable extends BitmapDrawable {
    private final long loopDurationMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Runnable tick = new Runnable() { @Override public void run() { onTick(); } };
    private boolean running;
    private int loopCount;
    private int loopsPlayed;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(read(assets.open(assetName)));
    }

    private GifDrawable(byte[] bytes) throws IOException {
        super((Resources) null, decode(bytes));
        loopDurationMs = loopDurationMs(bytes);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static Bitmap decode(byte[] bytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) throw new IOException("cannot decode GIF");
        return bitmap;
    }

    /** Sums the delays of the Graphics Control Extensions (21 F9 04 flags lo hi), at least 10 ms a frame. */
    static long loopDurationMs(byte[] b) {
        long total = 0;
        for (int i = 0; i + 5 < b.length; i++) {
            if (b[i] == 0x21 && b[i + 1] == (byte) 0xF9 && b[i + 2] == 0x04) {
                int delay = (b[i + 4] & 0xFF) | (b[i + 5] & 0xFF) << 8;
                total += Math.max(10, delay * 10);
                i += 7;
            }
        }
        return Math.max(10, total);
    }

    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(tick, loopDurationMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void setLoopCount(int loopCount) { this.loopCount = loopCount; }

    public void addAnimationListener(AnimationListener listener) { listeners.add(listener); }

    private void onTick() {
        if (!running) return;
        loopsPlayed++;
        // With a loop count of 0, which is the default here and is never read from the GIF, no
        // further tick is posted and listeners are not told, so this stub stops after one loop
        // where the library loops forever.
        if (loopCount > 0 && loopsPlayed >= loopCount) {
            stop();
            for (AnimationListener l : new ArrayList<>(listeners)) l.onAnimationCompleted(loopsPlayed - 1);
        } else if (loopCount > 0) {
            handler.postDelayed(tick, loopDurationMs);
        }
    }
}
