// Test host shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16
// class in its method signatures, and the SDK 35 jar lacks it, so the shadow fails to load without
// it. Nothing calls it on SDK 35.
package android.app.wallpaper;

/**
 * Needs no members; the shadow only has to resolve the class.
 */
public final class WallpaperDescription {
}
