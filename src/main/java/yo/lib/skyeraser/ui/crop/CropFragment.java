/*
 * Runs the pan, zoom and rotate step of the photo editor on a CropImageView and keeps the view's
 * pivot and undisclosed size per screen orientation in the photo's LandscapeInfo. When photo data
 * loads, both orientation infos are snapshotted into an OrientationMatcher. storeOrientationParams
 * later writes the view state back, and isOrientationChanged compares it with that snapshot.
 * Configuration changes save state under the old orientation before switching and re-applying the
 * saved info. Rotate buttons appear only for new photos, placed relative to the preview frame.
 */
package yo.lib.skyeraser.ui.crop;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MenuRes;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import rs.lib.AppHost;
import rs.lib.geom.Point;
import rs.lib.geom.Size;
import rs.lib.locale.Translator;

import yo.lib.R;
import yo.lib.skyeraser.callback.EditorCallback;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.skyeraser.core.editor.CropImageView;
import yo.lib.skyeraser.io.Log2;
import yo.lib.skyeraser.ui.helper.RotationHelper;
import yo.lib.stage.landscape.LandscapeInfo;

/*
 * This fragment is responsible for cropping the photo
 */
public class CropFragment extends BaseFragment
        implements View.OnClickListener, EditorCallback, CropImageView.CropEventListener
{
    /**
     * Static, so it spans instances. Set once the hint is shown and cleared in onStop, so the hint
     * can appear again on the next photo load.
     */
    private static boolean hintShown = false;

    private CropImageView cropView;
    private Handler handler;
    /**
     * Configuration.ORIENTATION_* value that the view state is filed under. Change it only through
     * setCurrentOrientation, so the view stays in sync.
     */
    private int orientation;
    private ViewGroup previewContainer;
    private View guideSection;
    /**
     * Null until onPhotoDataLoaded; isOrientationChanged reports false until then.
     */
    private OrientationMatcher orientationMatcher; // used to check if orientation info changed

    /**
     * Codes for rotatePhoto. Any other value rotates nothing but still resets and reloads with 0
     * degrees.
     */
    private int leftRotateCode = 0;
    private int rightRotateCode = 1;
    private View rotateLeftButton;
    private View rotateRightButton;

    /**
     * -1 means no menu. onCreateOptionsMenu inflates only positive ids, and onPhotoDataLoaded sets
     * the crop menu for new photos only.
     */
    @MenuRes
    private int menuResId = -1;

    /**
     * Counts every rotate tap, including failed ones, and is sent as the analytics label in
     * onDestroyView.
     */
    private int rotateCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitle()
    {
        return Translator.translate("Pan and Crop");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        cropView = v.findViewById(R.id.editor_view);
        handler = new Handler();
        // Set before any photo loads, so the first setImage uses the current screen orientation.
        setCurrentOrientation(getResources().getConfiguration().orientation);

        previewContainer = v.findViewById(R.id.preview_container);

        cropView.setCropEventListener(this);

        guideSection = v.findViewById(R.id.guide_section);

        rotateLeftButton = v.findViewById(R.id.rotate_left);
        rotateLeftButton.setOnClickListener(this);

        rotateRightButton = v.findViewById(R.id.rotate_right);
        rotateRightButton.setOnClickListener(this);

    }

    /**
     * True only after a load snapshot exists and either the portrait or the landscape info now
     * differs from it.
     */
    @Override
    public boolean isOrientationChanged()
    {
        return orientationMatcher != null && !orientationMatcher.matches(getPhotoData().landscapeInfo);
    }

    private void setCurrentOrientation(int orientation) {
        Log2.debug("CropFragment", "setCurrentOrientation: orientation=%d", orientation);
        this.orientation = orientation;
        cropView.setCurrentOrientation(orientation);
    }

    /**
     * Saves the latest pan and zoom first, so the comparison sees them. If the state differs from
     * what was loaded, finishStep(true) is called and back is consumed; otherwise false lets back
     * proceed normally.
     */
    @Override
    public boolean handleBack()
    {
        boolean handled = false;
        if (isPhotoReady()) {
            storeOrientationParams();
            if (isOrientationChanged()) {
                finishStep(true);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void updateActionBar()
    {
        super.updateActionBar();
        if (isFirstStep()) {
            // Action bar button 1 is shown only when this is the first step.
            getActionBarController().showButton(1);
        } else {
            getActionBarController().hideButton(1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (menuResId > 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        PhotoData photoData = getPhotoData();
        // Existing photos save view state on every stop. New photos save only through forward or
        // back.
        if (photoData != null && !photoData.isNewPhoto()) {
            storeOrientationParams();
        }
        hintShown = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        // The forward item exists only in the menu inflated for new photos. View state is stored
        // before moving to step 1.
        if (item.getItemId() == R.id.forward) {
            storeOrientationParams();
            getNavigator().goToStep(1);
            handled = true;
        }

        return handled;
    }

    /**
     * If PhotoDataUtils.canRotate refuses, only an "Error" toast is shown. Otherwise the editor is
     * rotated, pivot and scale are reset, and the step reloads with "arg_rotate" set to -90 for
     * left or 90 for right.
     */
    private void rotatePhoto(int rotateAction)
    {
        rotateCount++;
        boolean errorOccur = !PhotoDataUtils.canRotate(getPhotoData());
        if (!errorOccur) {
            int rotateDegree = 0;
            if (rotateAction == leftRotateCode) {
                rotateDegree = -90;
                RotationHelper.rotateLeft(getPhotoEditor());
            } else if (rotateAction == rightRotateCode) {
                rotateDegree = 90;
                RotationHelper.rotateRight(getPhotoEditor());
            }
            // Pivot and scale saved for the previous rotation are dropped in both the
            // LandscapeInfo and the view before the reload.
            resetPivotAndScale();
            Bundle bundle = new Bundle();
            bundle.putInt("arg_rotate", rotateDegree);
            reload(bundle);
        }
        if (errorOccur) Toast.makeText(getActivity(), Translator.translate("Error"), Toast.LENGTH_SHORT).show();
    }

    private void resetPivotAndScale()
    {
        Log2.debug("CropFragment", "resetPivotAndScale");
        getPhotoData().landscapeInfo.resetDisplayModeParams();
        cropView.setLandscapeOrientationInfo(null);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.rotate_left) {
            rotatePhoto(leftRotateCode);
        } else if (v.getId() == R.id.rotate_right) {
            rotatePhoto(rightRotateCode);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulled so the Runnable posted in onPhotoDataLoaded does nothing if it runs after this.
        cropView = null;

        // Sends one analytics event with the number of rotate taps made on this page.
        AppHost.getInstance().tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("sky_eraser")
                        .setAction("crop_page_rotated_count")
                        .setLabel(rotateCount + "")
                        .build()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.cut_frame_fragment, container, false);
    }

    @Override
    public void onCropReady()
    {
        onViewReady();
    }

    @Override
    public void positionRotateButtons()
    {
        // Skipped for existing photos, so their rotate buttons keep their layout visibility.
        if (getPhotoData() == null || !getPhotoData().isNewPhoto()) return;

        Rect rotateRect = cropView.getPreviewFrameRect();
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.base_content_margin);

        // Left button moves inward from the preview frame's top-left by the margin. With frame
        // left 40 and margin 16, it shifts +56 and the right button shifts -56, mirroring it; both
        // move down by top + 16.
        ViewCompat.setTranslationX(rotateLeftButton, rotateRect.left + margin);
        ViewCompat.setTranslationY(rotateLeftButton, rotateRect.top + margin);
        rotateLeftButton.setVisibility(View.VISIBLE);

        ViewCompat.setTranslationX(rotateRightButton, -(rotateRect.left + margin));
        ViewCompat.setTranslationY(rotateRightButton, rotateRect.top + margin);
        rotateRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns portrait info when orientation is portrait and landscape info otherwise. Null when
     * there is no photo data or nothing is stored for that orientation.
     */
    private LandscapeInfo.OrientationInfo getLandscapeOrientationInfo() {
        LandscapeInfo.OrientationInfo orientationInfo = null;
        if (getPhotoData() == null) {
            Log2.debug("CropFragment", "getLandscapeOrientationInfo: NO photo data available yet!");
        } else {
            LandscapeInfo landscapeInfo = getPhotoData().landscapeInfo;
            orientationInfo = orientation == Configuration.ORIENTATION_PORTRAIT ? landscapeInfo.getPortraitInfo() : landscapeInfo.getLandscapeInfo();
        }
        return orientationInfo;
    }

    /**
     * Stores current orientation params.
     * Reads params from cropView.
     */
    private void storeOrientationParams() {
        // Builds a fresh OrientationInfo from the view's pivot and undisclosed size and replaces
        // the entry for the current orientation. Any orientation other than portrait or landscape
        // stores nothing. cropView must not be null.
        Log2.debug("CropFragment", "storeOrientationParams: orientation=%d", orientation);
        LandscapeInfo landscapeInfo = getPhotoEditor().getPhotoData().landscapeInfo;
        PointF p = cropView.getPhotoPivot();
        Size undisclosedSize = cropView.getUndisclosedSize();
        LandscapeInfo.OrientationInfo info = new LandscapeInfo.OrientationInfo();
        info.setPivot(new Point(p.x, p.y));
        info.setUndisclosedSize(undisclosedSize);
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                landscapeInfo.setPortraitInfo(info);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                landscapeInfo.setLandscapeInfo(info);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log2.debug("CropFragment", "onConfigurationChanged: orientation=%d", newConfig.orientation);
        // Must run before setCurrentOrientation: storing files the view state under the old
        // orientation. Reversed, the old layout would be saved as the new one. While the photo
        // loads there is nothing to store.
        if (isPhotoReady()) storeOrientationParams();
        setCurrentOrientation(newConfig.orientation);

        // Restores the state saved for the new orientation. If none is stored, the view keeps its
        // current state.
        applyLandscapeOrientationInfo();
    }

    private void applyLandscapeOrientationInfo()
    {
        Log2.debug("CropFragment", "applyLandscapeOrientationInfo");
        LandscapeInfo.OrientationInfo orientationInfo = getLandscapeOrientationInfo();
        if (orientationInfo == null) {
            Log2.debug("CropFragment", "applyLandscapeOrientationInfo: NO orientationInfo available yet!");
        } else {
            cropView.setLandscapeOrientationInfo(orientationInfo);
        }
    }

    @Override
    public void onPhotoDataLoaded(final PhotoData photoData)
    {
        Log2.debug("CropFragment", "onPhotoDataLoaded");

        // remember the loaded orientation infos to detect changes later
        LandscapeInfo.OrientationInfo portraitInfo =
                photoData.landscapeInfo.getPortraitInfo() != null ? photoData.landscapeInfo.getPortraitInfo().copy() : null;

        LandscapeInfo.OrientationInfo landscapeInfo =
                photoData.landscapeInfo.getLandscapeInfo() != null ? photoData.landscapeInfo.getLandscapeInfo().copy() : null;

        orientationMatcher = new OrientationMatcher(
                portraitInfo,
                landscapeInfo);

        // The crop menu is set for new photos only. invalidateOptionsMenu makes
        // onCreateOptionsMenu run again with it.
        if (getPhotoData() != null && getPhotoData().isNewPhoto()) {
            menuResId = R.menu.sky_eraser_crop_menu;
        }

        getActivity().invalidateOptionsMenu();

        if (cropView != null) {
            // Deferred to a later message-loop pass. Order inside: apply saved orientation info,
            // set sample size, set image for the current orientation, then the hint.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The view may have been destroyed since this was posted.
                    if (cropView == null) return;
                    applyLandscapeOrientationInfo();
                    cropView.setRealPhotoSampleSize(photoData.sampleSize);
                    cropView.setImage(photoData.image, orientation);
                    showHintOnce();
                }
            });
        }

        // The base class is notified only after the snapshot and menu are set up.
        super.onPhotoDataLoaded(photoData);
    }

    private void showHintOnce() {
        if (!hintShown) {
            String text = Translator.translate("Arrange the landscape on the screen") + "\n"
                    + Translator.translate("Zoom with your fingers");

            showHint((ViewGroup) guideSection, text);

            hintShown = true;
        }
    }


    /**
     * Holds the orientation infos captured at load time and tells whether a LandscapeInfo still
     * has equal portrait and landscape entries.
     */
    private class OrientationMatcher
    {
        private LandscapeInfo.OrientationInfo portraitInfo;
        private LandscapeInfo.OrientationInfo landscapeInfo;

        public OrientationMatcher(LandscapeInfo.OrientationInfo portraitInfo, LandscapeInfo.OrientationInfo landscapeInfo)
        {
            this.portraitInfo = portraitInfo;

            this.landscapeInfo = landscapeInfo;
        }

        public boolean matches(LandscapeInfo landscapeInfo)
        {
            LandscapeInfo.OrientationInfo currentPortraitInfo = landscapeInfo.getPortraitInfo();

            LandscapeInfo.OrientationInfo currentLandscapeInfo = landscapeInfo.getLandscapeInfo();

            return isSameInfo(currentPortraitInfo, portraitInfo) && isSameInfo(currentLandscapeInfo, this.landscapeInfo);
        }

        /**
         * Both null counts as equal; exactly one null does not. Example: snapshot null and a
         * stored current info gives false, so isOrientationChanged reports true.
         */
        private boolean isSameInfo(LandscapeInfo.OrientationInfo info1,
                                   LandscapeInfo.OrientationInfo info2) {
            return (info1 == null && info2 == null)
                || (info1 != null && info1.equals(info2));
        }
    }
}
