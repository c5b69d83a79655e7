/*
 * Shows a single camera full-screen and forwards control commands as URL fetches. onCreate reads
 * the Camera list from the "cameras" intent extra and attaches a FragSingleCamera only when the
 * list holds exactly one entry; with any other count the container stays empty. sendCommand starts
 * one FetchUrlTask per command.
 */
package cz.dratemex.ihcmarf.camera;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.model.CameraType;
import cz.dratemex.ihcmarf.network.FetchUrlTask;

import java.util.ArrayList;

public class CameraViewActivity extends FragmentActivity implements View.OnClickListener, PtzCommandListener {

    private ArrayList cameras = new ArrayList();
        
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        cameras = getIntent().getParcelableArrayListExtra("cameras");
        setContentView(R.layout.activity_camera);
        
        if (cameras.size() == 1) {
            showCameraFragment();
        }
    }
    
    private void showCameraFragment() {
        Camera camera = (Camera) cameras.get(0);
        
        // Types other than the one shown through the RTSP surface follow the device sensor; that
        // type keeps the activity's default orientation.
        if (camera.type != CameraType.Foscam) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        FragSingleCamera frag = FragSingleCamera.newInstance(cameras);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.cameraFragContainer, frag);
        transaction.commit();
        
    }

    @Override
    public void onClick(View view) {
       
    }
    
	@Override
	public void sendCommand(String baseUrl, String username, String password) {
        if (baseUrl != null) {
            // Arguments go in username, password, URL order, which FetchUrlTask must expect; a
            // null URL sends nothing.
            new FetchUrlTask().execute(new String[] {username, password, baseUrl});
        }
	}
}
