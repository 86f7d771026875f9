package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class in
 * its signatures, and android-all for SDK 35 does not have it, so WallpaperManager fails to load
 * without it. Nothing calls it.
 */
public final class WallpaperDescription {
}
