// Stand-in for android-gif-drawable's AnimationListener (the real library's native decoder does not load on the JVM).
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** Called when a loop finishes and the loop count is reached; loopNumber is the 0-based finished loop. */
    void onAnimationCompleted(int loopNumber);
}
