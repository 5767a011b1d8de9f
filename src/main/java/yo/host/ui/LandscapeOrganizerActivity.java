/*
 * Lists landscapes to choose from and returns the choice to the caller as the "selectedId" extra
 * of the result intent. onCreate builds the rows from intent extras: an optional "#edit" row, a
 * "Default" row with a null id when a resolved location is given, then one row per id with demo
 * landscapes marked. When Debug.experimental is set, buttons open the device gallery, the camera
 * or a landscape file picker. The gallery and the file picker first pass through
 * PermissionRequest. Gallery and camera pictures go to SkyEraserActivity with request code 8, and
 * its result is handed to LandscapeSourcePicker. The picker reports a chosen id through
 * pickListener, which ends the activity the same way a tapped row does.
 */
package yo.host.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rs.lib.Debug;
import rs.lib.Platform;
import rs.lib.locale.Translator;
import rs.lib.util.StringUtil;
import yo.app.R;
import yo.host.Host;
import yo.host.model.options.SkyEraserParams;
import yo.host.ui.overlay.ProgressOverlay;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.io.FileUtils;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

public class LandscapeOrganizerActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener {
	private ItemAdapter adapter;
	private ArrayList<LandscapeItem> items;

	/**
	 * A pick from the source picker ends the activity with RESULT_OK, the same as tapping a row.
	 */
	private LandscapeSourcePicker.PickerListener pickListener = new LandscapeSourcePicker.PickerListener() {
		@Override
		public void onPick(String id) {
			finishWithId(id);
		}
	};
	private ListView listView;
	private String resolvedLocationId;
	private boolean openEnabled = false;
	/**
	 * Holds the last file-picker or gallery result; it is kept in the saved state under
	 * lastResultKey.
	 */
	private Intent pendingIntent;
	private String lastResultKey = "extra_last_result";
	/**
	 * Never reassigned here; the camera button also needs Debug.enabled before it is shown.
	 */
	private boolean cameraEnabled = true;
	private LandscapeSourcePicker sourcePicker;
	private boolean editEnabled;
	/**
	 * The FileProvider uri the camera writes to; it survives recreation under
	 * "extra_last_picture_uri" and is cleared once handed to the sky eraser.
	 */
	private Uri pictureUri;
	/**
	 * While true, onStart begins a handler loop that shows a ProgressOverlay on the gallery
	 * button; stopOverlay and opening the gallery clear it.
	 */
	private boolean highlightOpen;
	private ProgressOverlay overlay;
	private Handler handler;
	private View galleryButton;
	/**
	 * The request waiting for the system's answer; onRequestPermissionsResult passes a result to
	 * it only when the request codes match.
	 */
	private PermissionRequest permissionRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> ids = getIntent().getStringArrayListExtra("ids");
		String selectedId = getIntent().getStringExtra("selectedId");
		resolvedLocationId = getIntent().getStringExtra("resolvedLocationId");
		// Defaults to true; when false the gallery and landscape-file buttons are hidden.
		openEnabled = getIntent().getBooleanExtra("openEnabled", true);
		editEnabled = getIntent().getBooleanExtra("extra_edit_enabled", false);
        highlightOpen = getIntent().getBooleanExtra("extra_highlight_open", false);
		// -1 means there is no row to scroll to.
		int selectedIndex = -1;

		setContentView(R.layout.landscape_organizer_layout);
		if (!Platform.isTv)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(Translator.get("Landscapes"));

		listView = findViewById(R.id.landscape_organizer_list);

		sourcePicker = new LandscapeSourcePicker(this);
		sourcePicker.setListener(pickListener);

		ArrayList<LandscapeItem> items = new ArrayList<LandscapeItem>();

		// The buttons and the edit row exist only with Debug.experimental on API level
		// HONEYCOMB_MR1 or above.
		if (Debug.experimental && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
			galleryButton = findViewById(R.id.device_gallery);
			galleryButton.setOnClickListener(this);
			galleryButton.setVisibility(openEnabled ? View.VISIBLE : View.GONE);

			View cameraButton = findViewById(R.id.camera);
			cameraButton.setOnClickListener(this);
			cameraButton.setVisibility(cameraEnabled && Debug.enabled ? View.VISIBLE : View.GONE);

			View pickButton = findViewById(R.id.landscape_gallery);
			pickButton.setOnClickListener(this);
			pickButton.setVisibility(openEnabled && sourcePicker.isLandscapeFileSupported() ? View.VISIBLE : View.GONE);
			
			if (editEnabled) {
				String title = Translator.get("Edit Landscape");
				// "#edit" is a marker id; ItemClickListener turns it into result code 10 instead
				// of a selection.
				items.add(new LandscapeItem(title, "#edit"));
			}
		}

		if (resolvedLocationId != null) {
			LocationInfo info = LocationInfoCollection.geti().get(resolvedLocationId);
			// Used when the location is unknown or has no landscape; the title becomes "Default
			// (name)" only if this id is found in LandscapeInfoCollection.
			String landscapeId = "com.yowindow.village";
			if (info != null && info.getLandscape() != null) landscapeId = info.getLandscape();
			LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(landscapeId);
			String title = Translator.get("Default");
			if (landscapeInfo != null) {
				title += " (" + Translator.get(landscapeInfo.getName()) + ")";
			}
			// The null id means choosing this row returns what the back button returns: RESULT_OK
			// with a null selectedId.
			items.add(new LandscapeItem(title, null));
		}

		if (ids != null) {
			for (String id : ids) {
				LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(id);
				String name = Translator.get(landscapeInfo.getName());
				// The index counts the rows added before it: with the edit and default rows
				// present, a match on the second id gives index 3.
				if (selectedId != null && selectedId.equals(id)) selectedIndex = items.size();
				if (Host.geti().getModel().getLandscapeManager().isDemo(id)) {
					name += " (" + Translator.get("Demo") + ")";
				}
				items.add(new LandscapeItem(name, id));
			}
		}

		this.items = items;

		adapter = new ItemAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());

		if (selectedIndex != -1) listView.setSelection(selectedIndex);

	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Below HONEYCOMB, returning null leaves view creation to the inflater's default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return super.onCreateView(parent, name, context, attrs);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		if (sourcePicker != null) {
			// The listener is detached before dispose so the picker cannot call back into a
			// destroyed activity.
			sourcePicker.setListener(null);
			sourcePicker.dispose();
			sourcePicker = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The up button acts like back and returns a null id.
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		finishWithId(null);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_gallery:
	            openGalleryWithPermission();
	            break;

            case R.id.camera:
                launchCamera();
                break;

            case R.id.landscape_gallery:
                pickLandscape();
                break;
        }
    }

	private void openDeviceGallery() {
		// Request code 3 sends the result to onGalleryImageResult.
		sourcePicker.requestCode = 3;
		sourcePicker.openPicture();
	}

	private void launchCamera() {
		Intent fullSizeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no camera app resolves or no file is created; the error toast
        // appears only when the uri is null.
        if (fullSizeIntent.resolveActivity(getPackageManager()) != null) {
            File file = createCaptureFile();
            if (file != null) {
                pictureUri = FileProvider.getUriForFile(this, "yo.app.fileprovider", file);
                if (pictureUri == null) {
                    Toast.makeText(this, Translator.get("Error"), Toast.LENGTH_SHORT).show();
                }
                else {
                    fullSizeIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                    // Request code 2 sends the result to onCameraResult.
                    startActivityForResult(fullSizeIntent, 2);
                }
            }
        }
	}

    private File createCaptureFile() {
        // The timestamp has one-second resolution and is only a name prefix; FileUtils.createTempFile
        // gets the prefix and suffix separately.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "camera_landscape_" + timeStamp + "_";

        return FileUtils.createTempFile(this, imageFileName, ".jpg");
    }

    private void stopOverlay() {
        if (overlay != null) {
            // Message 1 is the highlight loop's tick; removing the queued ones stops it from
            // rescheduling.
            if (handler != null) handler.removeMessages(1);
            overlay.stop();
            overlay = null;
            // Clearing the flag keeps onStart from restarting the highlight.
            highlightOpen = false;
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LandscapeItem item = adapter.getItem(position);
            String itemId = item.id;
            if (StringUtil.equal(itemId, "#edit")) {
				launchEditor();
            }
            else {
	            finishWithId(itemId);
            }
        }
    }

	private void launchEditor() {
		// Result code 10 with a null id tells the caller to open the landscape editor.
		finishWithCode(10);
	}

	private void finishWithCode(int resultCode) {
		finishWithIdAndCode(null, resultCode);
	}

	private void finishWithId(String pickedId) {
		finishWithIdAndCode(pickedId, RESULT_OK);
	}

	private void finishWithIdAndCode(String pickedId, int resultCode) {
		Intent intent = new Intent();
		// The caller reads the pick from "selectedId"; a null id is stored the same way.
		intent.setClass(this, LandscapeOrganizerActivity.class);
		intent.putExtra("selectedId", pickedId);
		setResult(resultCode, intent);
		finish();
	}

	private class ItemAdapter extends ArrayAdapter<LandscapeItem> {

		public ItemAdapter(Context context, List<LandscapeItem> objects) {
			super(context, R.layout.landscape_organizer_item, R.id.landscape_item, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

	private static class LandscapeItem {
		/**
		 * ArrayAdapter shows toString(), so this title is what appears in R.id.landscape_item.
		 */
		public String title;
		public String id;

		public LandscapeItem(String title, String id) {
			this.title = title;
			this.id = id;
		}

		@Override
		public String toString() {
			return this.title;
		}
	}

	/**
	 * Low API permission helper.
	 * Has to be used for Android 6+ functionality.
	 */
	private class PermissionRequest {
		private final Activity activity;
		private final String permission;
		private final String rationale;

		public PermissionRequest(Activity activity, int requestCode, Runnable onGranted, String permission, String rationale) {
			this.activity = activity;
			this.requestCode = requestCode;
			this.onGranted = onGranted;
			this.permission = permission;
			this.rationale = rationale;
		}

		public int requestCode;

		public Runnable onGranted;

		@SuppressLint("NewApi")
		public void request() {
			// Below Android 6, or with the permission already granted, onGranted runs at once;
			// otherwise this request is stored and the system prompt's answer comes back through
			// onPermissionResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionRequest = this;
				requestPermissions(new String[]{permission}, requestCode);
			}
			else {
				onGranted.run();
			}
		}

		private void onPermissionResult (String[] permissions, int[] grantResults) {
			permissionRequest = null;
			// An empty results array, as when the prompt is interrupted, counts as a denial.
			boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (!granted) {
				// After a denial the dialog offers Retry, which calls request() again, and Cancel,
				// which does nothing.
				showRationaleDialog();
			}
			else {
				onGranted.run();
			}
		}

		private void showRationaleDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String title = Translator.get(Translator.get("Landscapes"));
			builder.setMessage(Translator.get(rationale))
					.setCancelable(true)
					.setTitle(title)
					.setNegativeButton(Translator.get("Cancel"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.setPositiveButton(Translator.get("Retry"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							request();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		Debug.log("onRequestPermissionsResult(), permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
		// Results with another request code, or with no request waiting, are ignored.
		if (permissionRequest != null && permissionRequest.requestCode == requestCode) {
			permissionRequest.onPermissionResult(permissions, grantResults);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the picker result and the camera uri if the activity is recreated while another
		// app is in front.
		if (pendingIntent != null) {
			outState.putParcelable(lastResultKey, pendingIntent);
		}

        if (pictureUri != null) {
            outState.putParcelable("extra_last_picture_uri", pictureUri);
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.containsKey(lastResultKey)) {
			pendingIntent = savedInstanceState.getParcelable(lastResultKey);
		}

        if (savedInstanceState.containsKey("extra_last_picture_uri")) {
            pictureUri = savedInstanceState.getParcelable("extra_last_picture_uri");
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.logFormat("LandscapeOrganizerActivity", "onActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode);
        // Codes: 1 is the landscape file picker, 2 the camera, 3 the device gallery and 8 the sky
        // eraser; any other code is ignored.
        switch(requestCode) {
            case 1:
                onPickResult(resultCode, data);
                break;

            case 2:
	            onCameraResult(resultCode, data);
	            break;

            case 3:
	            onGalleryImageResult(resultCode, data);
	            break;

	        case 8:
				onEditResult(resultCode, data);
				break;
        }
	}

	private void onPickResult (int resultCode, Intent data) {
		// Cleared first so a cancelled pick leaves nothing pending.
		pendingIntent = null;
		if(resultCode != RESULT_OK) return;

		pendingIntent = data;
		// When checkResult fails, the intent stays stored but is not handed to the picker.
		if(!sourcePicker.checkResult(data)) return;

		applyPendingIntent();
	}

	private void onCameraResult (int resultCode, Intent data) {
		if(resultCode == RESULT_OK && pictureUri != null) {
            // Code 8 routes the edited picture to onEditResult; the uri is cleared so a later
            // result cannot reuse it.
            SkyEraserActivity.launch(this, pictureUri.toString(), getSkyEraserParams(), 8);
			pictureUri = null;
		}
	}

	private void onEditResult (int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			applyExtras(data);
			// The edited picture's result goes to the source picker as a successful pick.
			sourcePicker.handleResult(RESULT_OK, data);
		}
	}

	private void applyExtras (Intent data) {
		if(data.getExtras() != null && data.hasExtra("extra_params")) {
			Bundle bundle = data.getBundleExtra("extra_params");
			SkyEraserParams params = new SkyEraserParams();
			params.load(bundle);
		}
	}

	private void onGalleryImageResult (int resultCode, Intent data) {
		pendingIntent = null;
		if(resultCode != RESULT_OK) return;

		pendingIntent = data;

		// The chosen image's uri goes to the sky eraser with default parameters and code 8, like a
		// camera picture.
		SkyEraserActivity.launch(this, pendingIntent.getData().toString(), getSkyEraserParams(), 8);
	}

	private Bundle getSkyEraserParams () {
		// Each launch gets a new default parameter set.
		SkyEraserParams params = new SkyEraserParams();
		return params.toBundle();
	}

	private void applyPendingIntent() {
		sourcePicker.handleResult(RESULT_OK, pendingIntent);
	}

	@SuppressLint("NewApi")
	private void openGalleryWithPermission() {
        stopOverlay();
        highlightOpen = false;
        // Permission request code 2; the gallery opens only after the permission is granted.
        new PermissionRequest(this, 2, new Runnable() {
			@Override
			public void run() {
				openDeviceGallery();
			}
		}, "android.permission.READ_EXTERNAL_STORAGE", "YoWindow requires a permission to open pictures from disk.").request();
	}

	@SuppressLint("NewApi")
	public void pickLandscape() {
		// Permission request code 1; the landscape file chooser opens only after the permission is
		// granted.
		new PermissionRequest(this, 1, new Runnable() {
			@Override
			public void run() {
				chooseLandscapeFile();
			}
		}, "android.permission.READ_EXTERNAL_STORAGE", "YoWindow requires a permission to open landscapes from disk.").request();
	}

	private void chooseLandscapeFile () {
		sourcePicker.requestCode = 1;
		sourcePicker.openLandscapeFile();
	}

	@Override
	protected void onStop() {
		// Stopping removes the overlay and clears highlightOpen, so the highlight appears only
		// until the activity is first stopped.
		stopOverlay();
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (highlightOpen) {
			// The handler calls back into handleMessage; the first message 1 starts the loop.
			handler = new Handler(this);
			handler.obtainMessage(1).sendToTarget();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each tick queues the next one 500 ms later while highlightOpen holds; the overlay is
		// created on the first tick and reused after that.
		if(highlightOpen) {
			if (overlay == null) {
				overlay = new ProgressOverlay(galleryButton);
				overlay.start();
			}
			Message nextMessage = handler.obtainMessage(1);
			handler.sendMessageDelayed(nextMessage, 500);
		}

		return false;
	}
}
