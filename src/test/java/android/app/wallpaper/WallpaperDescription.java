// Empty stand-in for a later SDK's class that Robolectric's WallpaperManager shadow names; without
// it WallpaperManager fails to initialise under SDK 35.
package android.app.wallpaper;

/**
 * Has no members; only the type itself needs to load.
 */
public final class WallpaperDescription {
}
