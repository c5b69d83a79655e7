package cz.dratemex.ihcmarf.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.ControlBoxActivity;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.guide.GuideActivity;
import cz.dratemex.ihcmarf.model.Camera;
import cz.dratemex.ihcmarf.model.CameraType;
import cz.dratemex.ihcmarf.provider.CameraTable;
import cz.dratemex.ihcmarf.view.DialogHelper;
import cz.dratemex.ihcmarf.view.ItemPickerDialogFragment;

import java.util.Iterator;

/**
 * Serves as click, item-click, long-click and loader callback for its own views, and as the
 * DataRequester that receives the camera type picked in the dialog.
 */
public class CameraSettingsActivity extends ControlBoxActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DataRequester {

    /**
     * Child 0 holds the camera list and child 1 the edit form; showCamera and exitCameraForm move
     * between them with showNext and showPrevious.
     */
    private ViewFlipper viewFlipper;
    private ListView cameraList;
    /**
     * The camera being edited; package-private so the text watchers can write each field into it.
     * Outside guide mode it stays null until the form first opens.
     */
    Camera camera;
    private CameraListAdapter cameraAdapter;
    /**
     * True while the form is showing; decides whether the add and left buttons open a new form or
     * save the current one.
     */
    private boolean editing;
    /**
     * Name the camera had when the form opened, so saving with an unchanged name skips the
     * duplicate-name scan.
     */
    private String originalName = "";
    private TextView cameraTypeView;
    /**
     * Set from the "fromGuide" intent extra; switches which buttons show and where back leads.
     */
    private boolean fromGuide = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameras_settings);

        if (getIntent().hasExtra("fromGuide")) {
            fromGuide = getIntent().getBooleanExtra("fromGuide", false);
        }
        cameraTypeView = (TextView) findViewById(R.id.cameraType);

        cameraAdapter = new CameraListAdapter(this, this);
        cameraList = (ListView) findViewById(R.id.cameraList);
        cameraList.setEmptyView(findViewById(R.id.cameraEmptyView));
        cameraList.setAdapter(cameraAdapter);
        cameraList.setOnItemClickListener(this);
        cameraList.setOnItemLongClickListener(this);

        viewFlipper = (ViewFlipper) findViewById(R.id.cameraFlipper);

        findViewById(R.id.cameraType).setOnClickListener(this);
        findViewById(R.id.addCamera).setOnClickListener(this);
        findViewById(R.id.saveCamera).setOnClickListener(this);

        // Guide mode opens a blank form at once and swaps the add and save buttons for the guide's
        // title and buttons.
        if (fromGuide) {
            // Runs before the watchers are attached, so filling the blank form here writes nothing
            // back into the camera.
            showCamera(new Camera());
            findViewById(R.id.addCamera).setVisibility(View.GONE);
            findViewById(R.id.saveCamera).setVisibility(View.GONE);
            findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonsFromGuide).setVisibility(View.VISIBLE);
            findViewById(R.id.mainBox).setVisibility(View.GONE);
            findViewById(R.id.saveFromGuide).setOnClickListener(this);

            findViewById(R.id.leftButton).setOnClickListener(this);

            findViewById(R.id.rightButton).setOnClickListener(this);

        } else {
            setLeftBackButton(R.string.back);
        }

        // Attached after any form filling above; from here on every setText on these fields also
        // updates camera.
        addFieldWatchers();
        reloadCameras();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the shared left control-box button each time the screen resumes.
        findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
    }

    /**
     * Destroying loader 0 first makes initLoader build a new loader and query CameraTable again;
     * initLoader alone would reuse an existing loader with the same id and its old cursor.
     */
    private void reloadCameras() {
        getSupportLoaderManager().destroyLoader(0);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Each watcher copies one field's text into camera on every change, so camera follows the form
     * while it is open.
     */
    private void addFieldWatchers() {
        TextView cameraNameV = (TextView) findViewById(R.id.cameraName);
        cameraNameV.addTextChangedListener(new NameWatcher(this));

        TextView cameraAddressV = (TextView) findViewById(R.id.cameraAddress);
        cameraAddressV.addTextChangedListener(new AddressWatcher(this));

        TextView cameraUname = (TextView) findViewById(R.id.cameraUsername);
        cameraUname.addTextChangedListener(new UsernameWatcher(this));

        TextView cameraPass = (TextView) findViewById(R.id.cameraPassword);
        cameraPass.addTextChangedListener(new PasswordWatcher(this));

    }

    /**
     * Back closes the form in either mode; on the list page guide mode returns to guide page 6,
     * and otherwise the activity leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (fromGuide && viewFlipper.getDisplayedChild() == 1) {
            exitCameraForm();

        } else if (fromGuide && viewFlipper.getDisplayedChild() == 0) {
            startActivity(new Intent(this, GuideActivity.class).putExtra("toPageNo", 6));

        } else if (viewFlipper.getDisplayedChild() == 1) {
            editing = false;
            viewFlipper.showPrevious();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.saveFromGuide:
            case R.id.saveCamera:
                // On failure the form stays open with a toast; on success the list is reloaded so
                // the stored camera appears.
                if (validateAndSave()) {
                    exitCameraForm();
                    reloadCameras();
                }
                break;

            // The add button and the guide's left button open a blank form, or save the open one
            // when pressed while editing; in guide mode showCamera hides the left button while the
            // form shows.
            case R.id.leftButton:
            case R.id.addCamera:
                if (!editing) {
                    showCamera(new Camera());
                    break;
                }
                if (validateAndSave()) {
                    exitCameraForm();
                    reloadCameras();
                }
                break;

            case R.id.rightButton:
                startActivity(new Intent(this, GuideActivity.class).putExtra("toPageNo", 6));
                break;

            // Offers three of the camera types; the label picked comes back through
            // executeWithValue, tagged DataType.cameraType.
            case R.id.cameraType:
                ItemPickerDialogFragment picker = ItemPickerDialogFragment.newInstance(new String[] {
                        getString(CameraType.DrateMex.getLabelResId()),
                        getString(CameraType.Axis.getLabelResId()),
                        getString(CameraType.Custom.getLabelResId())
                }, DataType.cameraType);

                picker.setSelectionListener((DataRequester) this);
                picker.show(getSupportFragmentManager(), "picker");
                break;

            // While editing this discards the form without saving; otherwise it acts as back.
            case R.id.controlBoxLeft:
                if (!editing) {
                    onBackPressed();
                    break;
                }
                exitCameraForm();
                reloadCameras();
                break;

            // Asks for confirmation and gives the yes button to FinishClickListener.
            case R.id.signOutBtn:
                new AlertDialog.Builder(this).setMessage(R.string.confirm_exit_dialog_title)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new FinishClickListener(this))
                        .create().show();
                break;

            default:
                break;
        }
    }

    /**
     * Assigns the camera before filling the fields, because each setText fires a watcher that
     * writes into this.camera; filling first would write the new values into the previous camera.
     */
    private void showCamera(Camera camera) {
        this.camera = camera;
        originalName = this.camera.name;
        editing = true;
        setLeftBackButton(R.string.back);
        ((TextView) findViewById(R.id.cameraName)).setText(this.camera.name);
        ((TextView) findViewById(R.id.cameraAddress)).setText(this.camera.address);
        ((TextView) findViewById(R.id.cameraType)).setText(this.camera.type == null ? ""
                : this.camera.type.toString());
        ((TextView) findViewById(R.id.cameraUsername)).setText(this.camera.user);
        ((TextView) findViewById(R.id.cameraPassword)).setText(this.camera.password);

        // Moves from the list (child 0) to the form (child 1).
        viewFlipper.showNext();

        // The guide's navigation buttons hide while the form shows, leaving only its save button.
        if (fromGuide) {
            findViewById(R.id.leftButton).setVisibility(View.GONE);
            findViewById(R.id.rightButton).setVisibility(View.GONE);
            findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false with a toast at the first failed check: empty name, name already used by
     * another camera, empty address, or no type. Only when all pass does it normalise the address,
     * build the URLs and store the camera.
     */
    private boolean validateAndSave() {
        if (TextUtils.isEmpty(camera.name)) {
            Toast.makeText(this, R.string.pleaseAddName, Toast.LENGTH_SHORT).show();
            return false;

        } else if (!TextUtils.isEmpty(camera.name)
                && !camera.name.equalsIgnoreCase(originalName)) {

            // Runs only when the name changed beyond letter case: renaming "Garden" to "garden"
            // skips the scan, while "Garden" to "Yard" compares "Yard" case-insensitively with
            // every stored camera's name.
            for (Iterator iter = CameraTable.getAll().iterator(); iter.hasNext();) {
                // This local shadows the field, so the edited camera is reached through
                // this.camera.
                Camera camera = (Camera) iter.next();

                if (camera.name.equalsIgnoreCase(this.camera.name)) {
                    Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        if (TextUtils.isEmpty(camera.address)) {
            Toast.makeText(this, R.string.pleaseAddURL, Toast.LENGTH_SHORT).show();
            return false;

        } else if (camera.type == null) {
            Toast.makeText(this, R.string.pleaseAddCameraType, Toast.LENGTH_SHORT).show();
            return false;
        }

        camera.address = camera.address.replace("http://", "");

        // URLs are rebuilt on every save, so a changed address or type replaces the old ones.
        buildCameraUrls();
        // The insert result isn't checked, so true means validation passed and the insert call
        // returned.
        CameraTable.insertCamera(getContentResolver(), camera);
        return true;
    }

    private void buildCameraUrls() {
        switch (camera.type) {
            case Axis:
                camera.leftUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=left";
                camera.rightUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=right";
                camera.downUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=down";
                camera.upUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=up";
                camera.zoomOutUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=300";
                camera.zoomInUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=-300";
                camera.streamUrl = "http://" + camera.address
                        + "/mjpg/video.mjpg";

                camera.audioUrl = "http://" + camera.user + ":" + camera.password + "@"
                        + camera.address + "/axis-cgi/audio/receive.cgi";
                break;

            // This case sets no audioUrl, so any earlier value on the camera stays; its stream URL
            // is just the scheme plus the address.
            case Custom:
                camera.leftUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=left";
                camera.rightUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=right";
                camera.downUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=down";
                camera.upUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=up";
                camera.zoomOutUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=-300";
                camera.zoomInUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=300";
                camera.streamUrl = "http://" + camera.address;
                break;

            case DrateMex:
                // DrateMex moves in 10 degree steps. PanTiltSingleMove picks the direction: 1 up, 3
                // left, 5 right, 7 down.
                camera.leftUrl = "http://" + camera.address
                        + "/pantiltcontrol.cgi?PanSingleMoveDegree=10"
                        + "&TiltSingleMoveDegree=10&PanTiltSingleMove=3";

                camera.rightUrl = "http://" + camera.address
                        + "/pantiltcontrol.cgi?PanSingleMoveDegree=10"
                        + "&TiltSingleMoveDegree=10&PanTiltSingleMove=5";

                camera.downUrl = "http://" + camera.address
                        + "/pantiltcontrol.cgi?PanSingleMoveDegree=10"
                        + "&TiltSingleMoveDegree=10&PanTiltSingleMove=7";

                camera.upUrl = "http://" + camera.address
                        + "/pantiltcontrol.cgi?PanSingleMoveDegree=10"
                        + "&TiltSingleMoveDegree=10&PanTiltSingleMove=1";

                camera.zoomOutUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=300";
                camera.zoomInUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=-300";

                // The stream here is a single JPEG endpoint rather than the MJPEG path used in the
                // first case.
                camera.streamUrl = "http://" + camera.address + "/image/jpeg.cgi";

                camera.audioUrl = "http://" + camera.user + ":" + camera.password + "@"
                        + camera.address + "/audio.cgi";
                break;

            case Foscam:
                camera.leftUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=left";
                camera.rightUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=right";
                camera.downUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=down";
                camera.upUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=up";
                camera.zoomOutUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=-300";
                camera.zoomInUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=300";
                // This stream URL is the stored address itself, with no scheme added.
                camera.streamUrl = camera.address;

                camera.audioUrl = "http://" + camera.address + "/dgaudio.cgi";
                break;
            // Same move and zoom paths as the cases above, except that up carries the door request
            // and the stream is a snapshot on channel 1.
            case Dahua:

                camera.leftUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=left";
                camera.rightUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=right";
                camera.downUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=down";

                camera.upUrl = "http://" + camera.address  // doors open
                		+ "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";

                camera.zoomOutUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=-300";
                camera.zoomInUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=300";
                camera.streamUrl = "http://" + camera.address + "/cgi-bin/snapshot.cgi?channel=1";

                camera.audioUrl = "http://" + camera.address + "/dgaudio.cgi";
                break;
            // Shares the previous case's control and audio URLs; its stream URL does not use the
            // address.
            case Nest:

                camera.leftUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=left";
                camera.rightUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=right";
                camera.downUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?move=down";

                camera.upUrl = "http://" + camera.address  // doors open
                		+ "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote";

                camera.zoomOutUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=-300";
                camera.zoomInUrl = "http://" + camera.address
                        + "/axis-cgi/com/ptz.cgi?rzoom=300";
                camera.streamUrl = "https://nexusapi.camera.home.nest.com/get_image?uuid=CAMERA_UUID&width=320";

                camera.audioUrl = "http://" + camera.address + "/dgaudio.cgi";
                break;
            // Any other type leaves the camera's URLs unchanged.
            default:
                break;
        }
    }

    /**
     * Closes the form and clears its fields. Clearing fires the name, address and username
     * watchers, which set those fields of the in-memory camera to empty strings after it has been
     * saved; the type view has no watcher, so only its text is reset.
     */
    private void exitCameraForm() {
        editing = false;
        viewFlipper.showPrevious();
        // Brings back the guide's navigation buttons that showCamera hid.
        if (fromGuide) {
            findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
            findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
            findViewById(R.id.saveFromGuide).setVisibility(View.GONE);
        }
        
        ((TextView) findViewById(R.id.cameraName)).setText(null);
        ((TextView) findViewById(R.id.cameraAddress)).setText(null);
        ((TextView) findViewById(R.id.cameraType)).setText(null);
        ((TextView) findViewById(R.id.cameraUsername)).setText(null);
        ((TextView) findViewById(R.id.cameraPassword)).setText(null);
        setLeftBackButton(R.string.back);
    }

    @Override
    public void executeWithValues(DataType type, Object... value) {
    }

    /**
     * Receives the picker's label; CameraType.fromLabel maps it back to a type, and the label
     * itself is shown in the type field.
     */
    @Override
    public void executeWithValue(DataType type, Object string) {
        camera.type = CameraType.fromLabel((String) string);
        cameraTypeView.setText((String) string);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return CameraTable.createCursorLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Gives the new cursor to the list adapter; the empty view shows when it has no rows.
        cameraAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Builds the confirm message from the row's text and passes the row id to
     * CameraRemovalRunnable for the dialog. Returning true consumes the long press, so onItemClick
     * does not also open the form.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        DialogHelper.showConfirmDialog(this,
                getString(R.string.confirm_delete_camera,
                        ((TextView) view.findViewById(R.id.cameraItemText)).getText()),
                null,
                new CameraRemovalRunnable(this, id));

        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Relies on each row view's tag holding its Camera; that object is then edited in place by
        // the watchers.
        showCamera((Camera) view.getTag());
    }

}
