package cz.dratemex.ihcmarf.common;

import android.content.ContentResolver;
import android.content.Context;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Holds the process-wide instance so the static helpers below can reach resources without a
 * Context passed in.
 */
public class Application extends android.app.Application {

    private static Application instance;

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


}
