// Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which the SDK 35
// jar lacks; without it, touching WallpaperManager throws NoClassDefFoundError. Empty on purpose.
package android.app.wallpaper;

/**
 * The package and simple name must match exactly for the class lookup to find it.
 */
public final class WallpaperDescription {
}
