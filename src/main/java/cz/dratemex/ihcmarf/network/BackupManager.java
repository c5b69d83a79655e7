/*
 * Backs up and restores the configuration data of the selected eLAN unit as .bin files in the
 * iHC-MARF_eLAN_backup folder under the public Downloads directory. downloadBackup shows a warning
 * dialog when the active network is not Wi-Fi. startDownload then fetches CONFIGURATION_URL +
 * "/data" with Volley, and this object is both its success and its error listener. onResponse
 * writes the bytes under a name that uniqueFileName keeps from clashing, and onErrorResponse
 * reports failure. uploadBackup reads a stored file with readBackupFile and posts it to the same
 * URL; every completion path dismisses the progress dialog shown before the request.
 */
package cz.dratemex.ihcmarf.network;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.mitalor.log.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BackupManager implements com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener<byte[]> {
	/**
	 * Used for every toast. It is set by the Context constructor and overwritten by startDownload,
	 * so the no-argument constructor leaves it null until a download starts.
	 */
	Context context;
	private int bytesRead;
	/**
	 * The unit resolved when the download starts; its name goes into the saved file name.
	 */
	private Elan elan;
	private HeaderRequest request;
	/**
	 * Pattern for the time suffix that uniqueFileName inserts after "_t_".
	 */
	private DateFormat timestampFormat = new SimpleDateFormat("HH.mm.ss_dd.MM.yyyy");
	private Date downloadDate;

    public BackupManager() {
    }

    public BackupManager(Context appContext) {
        context = appContext;
    }

    /**
     * Looks for a backup folder entry whose name equals bFileName exactly and reads it into an
     * array sized by the file length. The array is returned only when the first read fills it. A
     * missing file, a short read or a printed IOException all end in null, which uploadBackup
     * treats as failure.
     */
    public byte[] readBackupFile(String bFileName) {

        File backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
                            + "/iHC-MARF_eLAN_backup");
        FileInputStream backupFile= null;

        byte[] byteArray= null;

        for(File bF : backupDir.listFiles()) {
            if(bF.isFile() && bF.getName().equals(bFileName)) {
                try {
                    backupFile = new FileInputStream(backupDir.getPath() + "/" + bFileName);
                    byteArray = new byte[(int) new File(backupDir.getPath() + "/" + bFileName).length()];
                    if (backupFile.read(byteArray) == byteArray.length) {
                        backupFile.read(byteArray);
                        return byteArray;
                    }
                    else{
                        backupFile.read(byteArray);
                        Log.d("FirmwareUpdate", "no equals");
                        continue;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the names, not paths, of the .bin files in the backup folder, skipping subfolders
     * and other extensions. When the folder is missing, listFiles gives null and the list is
     * empty.
     */
    public List listBackupFiles() {
	    File backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
			    + "/iHC-MARF_eLAN_backup");
	    File[] filesArray = backupDir.listFiles();
	    List files = new ArrayList();
	    if (filesArray == null) {
		    return files;
	    }
	    for (File f : filesArray){
	        if(f.isFile() && f.getName().endsWith(".bin")) {
                files.add(f.getName());
            }
	    }
        return files;
    }

    /**
     * Deletes the backup file with exactly this name and toasts the outcome. When no file matches,
     * nothing happens and no toast appears; context must already be set.
     */
    public void deleteBackup(String bFileName) {
        File file;
        File backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
		        + "/iHC-MARF_eLAN_backup");
        for(File bF : backupDir.listFiles()) {
            if(bF.isFile() && bF.getName().equals(bFileName)) {
                file = bF;
                if (file.delete()){
	                Toast.makeText(context, bFileName + " was succesfully deleted...", Toast.LENGTH_SHORT).show();
                }
                else{
	                Toast.makeText(context, "Error while deleting" + bFileName, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

	/**
	 * Only an active Wi-Fi network starts the download at once. No network, or any other type such
	 * as mobile data, first shows a warning whose Download button calls startDownload through
	 * DownloadConfirmListener and whose Cancel button only closes it.
	 */
	public void downloadBackup(final Context context, final android.support.v4.app.FragmentManager fragmentManager) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getActiveNetworkInfo();

		if (mWifi == null || mWifi.getType() != ConnectivityManager.TYPE_WIFI){
			new AlertDialog.Builder(context).setTitle(context.getString(R.string.mobile_data_usage))
					.setMessage(context.getString(R.string.mobile_data_warning))
					.setPositiveButton(context.getString(R.string.download), new DownloadConfirmListener(this, context, fragmentManager))
					.setNegativeButton(android.R.string.cancel, new DismissListener(this))
					.show();
		} else {
			startDownload(context, fragmentManager);
		}
	}

	final void startDownload(Context context, android.support.v4.app.FragmentManager fragmentManager){
		// The unit is resolved now rather than when the reply arrives, so the file is named after
		// the unit selected at this moment.
		elan = ElanTable.getById(ElanTable.getSelectedId());
		String urlString= AppPreferences.INSTANCE.getString("CONFIGURATION_URL") + "/data";
		// Kept because the Volley callbacks have no context of their own and need one for toasts.
		this.context = context;

		ProgressDialogManager.INSTANCE.show(R.string.download_backup_data, fragmentManager, "TAG");

		// Method 0 is Volley's GET.
		request = new HeaderRequest(0, urlString, this, this, null);

		com.android.volley.toolbox.Volley.newRequestQueue(context, new com.android.volley.toolbox.HurlStack()).add(request);

		Logger.debug(getClass(), "eLAN data download started");
	}

	/**
	 * Returns resumeName unchanged unless a file of that name already exists in the backup folder.
	 * Otherwise the current time goes before ".bin": eLAN_A_fw_2.bin becomes
	 * eLAN_A_fw_2_t_HH.mm.ss_dd.MM.yyyy.bin with the fields filled in. resumeName must contain
	 * ".bin", which onResponse always ensures.
	 */
	private String uniqueFileName (String resumeName){
		String buffer = resumeName;
		File backupDir;
		downloadDate = new Date();
		backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
				+ "/iHC-MARF_eLAN_backup");

		for (File bF : backupDir.listFiles()){
			if (bF.isFile() && bF.getName().equals(buffer)){
				buffer = buffer.substring(0, buffer.lastIndexOf(".bin")) + "_t_" +
						timestampFormat.format(downloadDate.getTime()) + ".bin";
			}
		}
		return buffer;
	}

    /**
     * Saves the bytes as eLAN_<unit name>_fw_<FW_VERSION preference>.bin after uniqueFileName
     * adjusts the name. It then dismisses the progress dialog and toasts the final name. An
     * IOException while writing, or any other exception such as a null elan, dismisses the dialog
     * and shows the error toast instead; a null payload is ignored.
     */
    @Override
    public void onResponse(byte[] downloadedFile) {
	    HashMap<String, String> localipa = new HashMap<String, String>();

        if (downloadedFile != null) {
            try {
                String resumeName = "eLAN_" + elan.name + "_fw_" + AppPreferences.INSTANCE.getString("FW_VERSION") + ".bin";
                Log.d("DEBUG::RESUME FILE NAME", resumeName);
                try {
                    long lengthOfFile = downloadedFile.length;
                    InputStream input = new ByteArrayInputStream(downloadedFile);

                    File backupDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
                            + "/iHC-MARF_eLAN_backup");
                    // Creates the folder on the first download; mkdirs leaves an existing folder
                    // as it is.
                    backupDir.mkdirs();

	                String resumeNameTemp =  uniqueFileName(resumeName);
	                File resumeFile = new File(backupDir, resumeNameTemp);
                    localipa.put("resume_path", resumeFile.toString() );

                    BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(resumeFile));
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    // Copies in 1 KB chunks until read returns -1.
                    while ((bytesRead = input.read(buffer)) != -1) {
                        total += bytesRead;
                        output.write(buffer, 0, bytesRead);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    ProgressDialogManager.INSTANCE.dismiss();
	                Toast.makeText(context, resumeNameTemp + " " + context.getString(R.string.file_download_sucessful), Toast.LENGTH_SHORT).show();
                } catch (IOException e1) {
                    ProgressDialogManager.INSTANCE.dismiss();
                    Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                ProgressDialogManager.INSTANCE.dismiss();
                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Called for any failed download; the toast uses the context stored by startDownload.
     */
    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        ProgressDialogManager.INSTANCE.dismiss();
        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());
        Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
    }

	/**
	 * An empty name does nothing. The file is read before anything is shown, so a missing or
	 * unreadable file fails with a toast and no progress dialog. The body is then sent with method
	 * 1, Volley's POST, and the upload listeners dismiss the dialog. context must already be set,
	 * as it is not stored here.
	 */
	public void uploadBackup(String backupFileName, android.support.v4.app.FragmentManager fragmentManager) {
		if(!backupFileName.isEmpty() && !backupFileName.equalsIgnoreCase("")){
			String url= AppPreferences.INSTANCE.getString("CONFIGURATION_URL") + "/data";

			byte[] body = readBackupFile(backupFileName);
			if (body == null) {
				Log.d("KEY_ERROR", "UNABLE TO READ BACKUP FILE " + backupFileName);
				Toast.makeText(context, context.getString(R.string.upload_unsuccesfull), Toast.LENGTH_LONG).show();
				return;
			}

			ProgressDialogManager.INSTANCE.show(R.string.uploading_backup, fragmentManager, "TAG");

			RequestSender.INSTANCE.sendRaw(1, url, body,
					new UploadSuccessListener(this), new UploadErrorListener(this));
		}
	}

}
