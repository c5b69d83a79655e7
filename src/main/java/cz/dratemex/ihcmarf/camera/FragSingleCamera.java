/*
 * Shows one camera's live picture with on-screen control buttons, either for the first camera in
 * the "cameras" list or, when cameras is null, for a built-in promo camera read from string
 * resources. onCreateView picks the layout, wires the buttons to this fragment and chooses the
 * video path: one type gets the RTSP surface, native SDK setup and a login thread, while every
 * other type gets the MJPEG view and, for one type, an audio player. onResume schedules
 * hideMenuTask and restarts audio, onPause stops the MJPEG stream and audio, and onDestroy
 * releases the player.
 */
package cz.dratemex.ihcmarf.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fos.sdk.FosSdkJNI;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.model.CameraType;
import cz.dratemex.ihcmarf.view.MjpegView;
import cz.dratemex.ihcmarf.view.VideoSurfaceView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragSingleCamera extends BaseCameraFragment {
	private MjpegView mjpegView;
	VideoSurfaceView rtspView;

	/**
	 * True when no cameras were passed and the promo layout is shown; it skips wiring the door
	 * button and hiding the RTSP view.
	 */
	boolean promoMode = false;
	private CameraVideoPlayer audioPlayer;
	/**
	 * Set in onPause after stopping the player, so onResume knows to prepare it again.
	 */
	private boolean audioStopped;
	public int selectedIndex = -3;
	Integer lastKnownIndex = new Integer(-1);
	/**
	 * Posted by onResume 500 ms after each resume, except for the RTSP type.
	 */
	private Runnable hideMenuTask = new ViewModeRunnable(this);

	/**
	 * Stores the list in the fragment's arguments under "cameras", which the framework keeps when
	 * it re-creates the fragment.
	 */
	public static FragSingleCamera newInstance(ArrayList cameras) {
		FragSingleCamera fragment = new FragSingleCamera();
		Bundle args = new Bundle();
		args.putParcelableArrayList("cameras", cameras);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		if (cameras != null) {
			view = inflater.inflate(R.layout.frag_single_camera, container, false);
			promoMode = false;

		} else {
			view = inflater.inflate(R.layout.frag_single_camera_promo, container, false);
			promoMode = true;
		}
		view.findViewById(R.id.cameraLeftBtn).setOnClickListener(this);
		view.findViewById(R.id.cameraUpBtn).setOnClickListener(this);
		view.findViewById(R.id.cameraDownBtn).setOnClickListener(this);
		view.findViewById(R.id.cameraRightBtn).setOnClickListener(this);
		view.findViewById(R.id.cameraZoomOutBtn).setOnClickListener(this);
		view.findViewById(R.id.cameraZoomInBtn).setOnClickListener(this);

		if (!promoMode) {
			view.findViewById(R.id.cameraDoorBtn).setOnClickListener(this);
		}

		// The view-mode and cancel buttons exist only in the full layout.
		if (cameras != null) {
			view.findViewById(R.id.cameraViewModeBtn).setOnClickListener(this);
			view.findViewById(R.id.cameraCancelBtn).setOnClickListener(this);
		}

		if (cameras != null) {
			// Only the first camera of the list is shown.
			camera = (Camera) cameras.get(0);

		} else {
			camera = createPromoCamera();
		}

		if (camera.type == CameraType.Dahua) {
			view.findViewById(R.id.cameraDoorBtn).setVisibility(View.VISIBLE);
		}

		// This type streams through the RTSP surface: pan and tilt buttons are hidden, the native
		// SDK is initialised, and CameraLoginRunnable runs on its own thread, off the UI thread.
		if (camera.type == CameraType.Foscam) {
			view.findViewById(R.id.cameraLeftBtn).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.cameraUpBtn).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.cameraDownBtn).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.cameraRightBtn).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.video).setVisibility(View.GONE);
			view.findViewById(R.id.videoRtsp).setVisibility(View.VISIBLE);
			FosSdkJNI.Init();
			FosSdkJNI.SetLogLevel(7);
			Log.i("sdkdev", "ver = " + FosSdkJNI.GetSdkVersion());

			view.findViewById(R.id.video).setVisibility(View.GONE);
			view.findViewById(R.id.videoRtsp).setVisibility(View.VISIBLE);
			rtspView = (VideoSurfaceView) view.findViewById(R.id.videoRtsp);
			new Thread(new CameraLoginRunnable(this)).start();

		} else {
			view.findViewById(R.id.video).setVisibility(View.VISIBLE);
			// The promo layout's RTSP view is left as it is.
			if (!promoMode) {
				view.findViewById(R.id.videoRtsp).setVisibility(View.GONE);
			}
			mjpegView = (MjpegView) view.findViewById(R.id.video);
			// Touches on the video go to this fragment, and the view's tag carries the camera.
			mjpegView.setOnTouchListener(this);
			mjpegView.setTag(camera);

			// The audio player is created once and kept if the view is rebuilt, and only for
			// DrateMex cameras.
			if (audioPlayer == null && camera.type == CameraType.DrateMex) {
				audioPlayer = new CameraVideoPlayer(getActivity(), camera);
			}

			// A weak reference lets the camera reach the view without keeping it alive. onPause() reads
			// it back to stop the stream.
			camera.viewRef = new WeakReference(mjpegView);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the view mode on each resume; the icon is updated only in the full layout, which
		// has the mode button.
		camera.viewMode = getViewMode();
		if (camera.type != CameraType.Foscam) {
		getView().postDelayed(hideMenuTask, 500);
		}
		if (cameras != null) {
			setModeIcon((ImageView) getView().findViewById(R.id.cameraViewModeBtn), camera.viewMode);
		}
		// A player stopped in onPause() is prepared again.
		if (audioPlayer != null && audioStopped) {
			audioPlayer.prepare();
			audioStopped = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// viewRef is set only on the MJPEG path in onCreateView, so the RTSP type skips this.
		if (camera.type != CameraType.Foscam) {
			((MjpegView) camera.viewRef.get()).stopStream();
		}
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioStopped = true;
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player kept for the next onResume is freed once the screen is gone.
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	/**
	 * Shows the control containers and sets moving. In promo mode neither shows, since the top one
	 * needs cameras and the bottom one is hidden again at once, yet moving still becomes true.
	 */
	@Override
	public void showControls() {
		View view = getView();
		if (view != null) { // if not destroyed
			if (cameras != null) {
				view.findViewById(R.id.cameraMenuTopContainer).setVisibility(View.VISIBLE);
			}
			view.findViewById(R.id.cameraMenuBottomContainer).setVisibility(View.VISIBLE);
			if (promoMode) {
				view.findViewById(R.id.cameraMenuBottomContainer).setVisibility(View.GONE);
			}
			moving = true;
		}
	}

	/**
	 * Reverses showControls: hides both containers and clears moving.
	 */
	@Override
	public void hideControls() {
		View view = getView();
		if (view != null) { // if not destroyed
			if (cameras != null) {
				view.findViewById(R.id.cameraMenuTopContainer).setVisibility(View.GONE);
			}
			view.findViewById(R.id.cameraMenuBottomContainer).setVisibility(View.GONE);
			moving = false;
		}
	}


	/**
	 * Builds the promo camera from string resources, with the same move and zoom paths as the
	 * Custom case in CameraSettingsActivity and an MJPEG stream path. Its type stays whatever a
	 * new Camera holds, and no audio URL is set.
	 */
	private Camera createPromoCamera() {
		Camera camera = new Camera();
		camera.address = getString(R.string.promoCameraUrl);
		camera.leftUrl = "http://" + camera.address + "/axis-cgi/com/ptz.cgi?move=left";
		camera.rightUrl = "http://" + camera.address + "/axis-cgi/com/ptz.cgi?move=right";
		camera.downUrl = "http://" + camera.address + "/axis-cgi/com/ptz.cgi?move=down";
		camera.upUrl = "http://" + camera.address + "/axis-cgi/com/ptz.cgi?move=up";
		camera.zoomOutUrl = "http://" + camera.address + "/axis-cgi/com/ptz.cgi?rzoom=-300";
		camera.zoomInUrl = "http://" + camera.address + "/axis-cgi/com/ptz.cgi?rzoom=300";
		camera.streamUrl  = "http://" + camera.address + "/mjpg/video.mjpg";
		camera.user = getString(R.string.promoCameraUsername);
		camera.password = getString(R.string.promoCameraPassword);
		return camera;
	}


}
