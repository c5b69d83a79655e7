package cz.dratemex.ihcmarf.common;

import android.content.ContentResolver;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Holds the process-wide instance so the static helpers below can reach resources without a
 * Context passed in.
 */
public class Application extends android.app.Application {

    private static Application instance;

    /**
     * Local UDP port of the energy meter connection.
     */
    public static int udpPort = 65535;
    /**
     * True while the energy meter history is being downloaded.
     */
    public static boolean historyDownloading;
    /**
     * Time (ms) before which the energy meter history is not downloaded again.
     */
    public static long nextHistoryDownload;

    /**
     * The instance is set here, so getInstance() returns null until the framework has constructed
     * the Application.
     */
    public Application() {
        instance = this;
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Crashlytics crash reporting
        Fabric.with(this, new Crashlytics());
    }

    public static boolean isPromoBuild(){
        // True when "promo" appears anywhere in the package name, not just as a suffix.
        return getInstance().getPackageName().contains("promo");
    }

    /**
     * Convert dp to px according to current screen DPI
     *
     * @param dp you want to convert
     * @return value in px
     */
    public static float dpToPx(float dp) {
        float toReturn;
        // Density buckets are relative to 160 dpi, so a 480 dpi screen gives a factor of 3 and 10
        // dp becomes 30 px.
        toReturn = dp * (getInstance().getResources().getDisplayMetrics().densityDpi / 160f);
        return toReturn;
    }

    /**
     * Convert dp to px according to current screen DPI
     *
     * @param context application context
     * @param dp      you want to convert
     * @return value in px
     */
    public static float dpToPx(Context context, float dp) {
        float toReturn;
        toReturn = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return toReturn;
    }

    public static float dimensionToPx(float dimen) {
        // Unlike dpToPx, this uses the display's density field.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimen, getInstance().getResources().getDisplayMetrics());
    }

    public static String getStringRes(int id) {
        return instance.getString(id);
    }

    public static ContentResolver getAppContentResolver() {
        return getInstance().getContentResolver();
    }

    /**
     * Convert sp to px according to current screen DPI and font scale
     */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Lays the screen out full screen, with the system bars hidden until the user swipes them in.
     */
    public static void setupView(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

}
