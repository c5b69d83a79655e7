/*
 * Opens the bundled PDF manual in an external viewer, first copying it from raw resources into a
 * folder named after the package on external storage. The copy is reused while the stored version
 * and language match the current ones; otherwise it is deleted and extracted again. If no viewer
 * is installed, a toast reports it.
 */
package cz.dratemex.ihcmarf.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public enum ManualOpener {
    INSTANCE;

    public void openManual(Context context) {

        File manual = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + Application.getInstance().getPackageName() + "/manual.pdf");
        // This is compared with the version recorded at extraction, which writes the same literal;
        // raising only one of the two makes every call extract again.
        int currectVersion = 3;
        int savedVersion = AppPreferences.INSTANCE.getInt("manualVersion");
        String currentLanguage = Locale.getDefault().getLanguage();
        String savedLanguage = AppPreferences.INSTANCE.getString("manualLanguage");

        if (manual.exists()) {
            if ((currectVersion != savedVersion) || (!currentLanguage.equals(savedLanguage))) {
                // If the delete fails, the outdated file is opened unchanged.
                boolean deleted = manual.delete();
                if (deleted) manual = extractManual();
            }
        } else {
            manual = extractManual();
        }
        openPdf(manual, context);
    }

    /**
     * Opens the manual for the given topic. Only the one bundled manual exists, so every topic
     * opens it; the first context starts the viewer.
     */
    public void openManual(String key, Context context, Context context2) {
        openManual(context);
    }

    private File extractManual() {
        File pdf;
        FileOutputStream output = null;
        File manualDir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + Application.getInstance().getPackageName());
        manualDir.mkdirs();
        pdf = new File(manualDir, "manual.pdf");
        try {
            output = new FileOutputStream(pdf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // When the file cannot be opened for writing, the path is returned without storing a
            // version or language.
            return pdf;
        }
        final byte[] buffer = new byte[1024];
        int size;
        InputStream input = Application.getInstance().getResources().openRawResource(getManualResId());
        try {
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the partial file makes the next call find no manual and extract again.
            pdf.delete();
            return pdf;
        }
        // These are recorded only after a complete copy, so an interrupted copy is retried.
        AppPreferences.INSTANCE.putInt("manualVersion", 3);
        AppPreferences.INSTANCE.putString("manualLanguage", Locale.getDefault().getLanguage());
        return pdf;
    }

    private int getManualResId() {
        int res = R.raw.manual_cs;
        // Czech and Slovak locales keep the Czech manual; every other language gets the English
        // one.
        switch (Locale.getDefault().getLanguage()) {
            case "cs":
            case "sk":
                break;
            default:
                res = R.raw.manual_en;
        }
        return res;
    }

    private void openPdf(File pdf, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A plain file URI of the external-storage path is handed to the viewer.
        Uri path = Uri.fromFile(pdf);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Application.getInstance(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

}
