/*
 * Shows the landscapes found in the landscapes directory as a grid and lets the user either pick
 * one, which finishes the activity with a yowindow Uri, or long-press into a multi-choice action
 * mode to delete, share or open properties for the selection. Items are built once in onCreate and
 * again after a delete finishes or a properties screen reports changes. Deletion runs in
 * DeleteLandscapesLoader, fed from the adapter's selection in onCreateLoader, while a
 * non-cancelable progress dialog is shown. The action mode callbacks keep myIsSelecting and
 * myActionMode in step, and each action reads the selection before the mode is finished, because
 * onDestroyActionMode clears it.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

import rs.lib.ErrorReporter;
import rs.lib.locale.Translator;
import rs.lib.util.ShareUtils;

import yo.lib.R;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.utils.IoUtils;

public class LandscapeGallery extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Object>, AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener {
    /**
     * Scheme of the result Uri; its path is either a .yla archive path or a folder's
     * landscape.ywlj path.
     */
    public static final String YOWINDOW_SCHEMA = "yowindow";
    /**
     * Suffix of zipped landscape archives; the scan here, onItemClick and the adapter all test
     * paths against it.
     */
    public static final String FILE_EXTENSION = ".yla";
    private static final int LOADER_DELETE = 1;
    /**
     * Request code of the share chooser; its result only dismisses the progress dialog.
     */
    private static final int RC_SHARE_FILES = 0xa;
    /**
     * Request code of the properties screen; its result triggers a reload only when it reports
     * changes.
     */
    private static final int RC_LANDSCAPE_PROPERTIES = 0xc;

    private GridView myGridview;
    /**
     * True from onCreateActionMode to onDestroyActionMode; while set, a grid click toggles
     * selection instead of returning a result.
     */
    private boolean myIsSelecting;
    private LandscapeGalleryAdapter myAdapter;
    /**
     * Created by showProgress and nulled by hideProgress, so hiding twice does nothing.
     */
    private ProgressDialog myProgressDialog;
    /**
     * Kept only while the action mode is active, so selection changes can make it re-run
     * onPrepareActionMode.
     */
    private ActionMode myActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Translator.translate("Landscapes"));
        actionBar.setElevation(0);
        setContentView(R.layout.image_gallery);

        myGridview = findViewById(R.id.image_gridview);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.landscape_gallery_item_width);
        myGridview.setColumnWidth(itemWidth);
        LandscapeGalleryItem[] items = loadItems();

        myGridview.setEmptyView(findViewById(R.id.emptyResults));
        myAdapter = new LandscapeGalleryAdapter(this, items, itemWidth);
        myGridview.setAdapter(myAdapter);

        myGridview.setOnItemClickListener(this);
        // Modal multiple choice starts an action mode on long press and reports it through this
        // class's MultiChoiceModeListener methods.
        myGridview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        myGridview.setMultiChoiceModeListener(this);
    }

    /**
     * Only the landscapes directory is scanned, with every item marked as not cached, and the list
     * is turned into the array the adapter holds.
     */
    private LandscapeGalleryItem[] loadItems() {
        PhotoDataUtils photoIO = new PhotoDataUtils(this);

        LinkedList<LandscapeGalleryItem> items = new LinkedList<LandscapeGalleryItem>();


        File download = new File(photoIO.getDir(PhotoDataUtils.DIR_LANDSCAPES));
        items.addAll(loadItems(download, false));

        return items.toArray(new LandscapeGalleryItem[items.size()]);
    }

    /**
     * A subfolder counts as a landscape if it holds a .ywlj file that parses; a loose file counts
     * only if it ends in .yla and its first .ywlj zip entry parses. Other files are ignored, and a
     * .yla whose entry throws LandscapeFormatException is deleted after the scan.
     */
    private List<LandscapeGalleryItem> loadItems(File source, boolean isCacheItems){

        List<LandscapeGalleryItem> list = new LinkedList<LandscapeGalleryItem>();
        List<File> deleteFiles = new LinkedList<File>();

        File[] files = source.listFiles();
        // listFiles gives null when the directory is missing or unreadable, which yields an empty
        // gallery.
        if (files == null){
            return Collections.<LandscapeGalleryItem>emptyList();
        }

        ZipInputStream zin = null;

        ZipEntry ze = null;
        for (File file : files) {
            try {

               // In a folder the dir url of the item is the folder itself, taken as the parent of
               // the .ywlj file.
               if(file.isDirectory()){
                   File[] dirFiles = file.listFiles();
                   if(dirFiles == null) {
                       continue;
                   }

                   for (File dirFile : dirFiles) {
                       if(dirFile.getName().endsWith(".ywlj")){

                           try (FileInputStream in = new FileInputStream(dirFile)) {
                           LandscapeInfo info = LandscapeInfo.loadJson(dirFile.getParent(), in);
                           list.add(new LandscapeGalleryItem(info, isCacheItems));
                           // Only the first .ywlj that parses is used; if parsing fails the loop
                           // goes on to the next .ywlj in the same folder.
                           break;
                           } catch (IOException e){
                               ErrorReporter.report(e);
                           } catch (JSONException e){
                               ErrorReporter.report(e);
                           }

                       }
                   }
                  continue;
               }

                //loads only .yla files to the gallery
                if(!file.getName().endsWith(FILE_EXTENSION)){
                    continue;
                }

                // The archive is read as a zip, skipping entries until the first one ending in
                // .ywlj.
                zin = new ZipInputStream(new FileInputStream(file));



                while (zin != null && (ze = zin.getNextEntry()) != null) {
                    // Process the single entry here
                    try{
                        if (ze.getName().endsWith(".ywlj")) {
                            // The JSON is read straight from the zip stream at this entry, and the
                            // archive path becomes the dir url, which later code recognises by its
                            // .yla suffix.
                            LandscapeInfo lInfo = LandscapeInfo.loadJson(file.getAbsolutePath(), zin);
                            list.add(new LandscapeGalleryItem(lInfo, isCacheItems));

                        } else {
                            // Ignore non landscape entries
                            continue;
                        }
                    } catch(LandscapeInfo.LandscapeFormatException e){
                        Toast.makeText(this,"File "+file+" has bad format, it will be deleted because of this.", Toast.LENGTH_LONG).show();
                        // Deletion waits until the scan is over; the bad archive adds no item.
                        deleteFiles.add(file);
                    } catch (IOException e){
                        ErrorReporter.report(e);
                    } catch (JSONException e){
                        ErrorReporter.report(e);
                    } finally {
                        // A finally block runs even on continue, so every skipped entry is closed
                        // before getNextEntry moves on.
                        zin.closeEntry();
                    }

                    // Only the first landscape entry of an archive is read
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeSilently(zin);
            }

        }

        // A failed delete is only logged; the file stays and will be found again on the next scan.
        for (File file : deleteFiles) {
            if(!file.delete()){
                Log.wtf(getClass().getCanonicalName(), "Can't delete file: "+file);
            } else {
                Log.d(getClass().getCanonicalName(), "Deleted malformed file: "+file);
            }
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In selection mode a click only flips that position's selection.
        if(myIsSelecting) {

            myAdapter.setSelectedPosition(position, !myAdapter.isSelected(position));

            return;
        }

        Intent resultData = new Intent();
        LandscapeGalleryItem item = myAdapter.getItem(position);

        // For a dir url such as /x/Beach.yla the index is 2 or more, so it is zipped; a folder url
        // gives -1.
        int indexOfyla = item.getLandscapeInfo().getDirUrl().lastIndexOf(LandscapeGallery.FILE_EXTENSION);
        boolean isZipped = indexOfyla != -1;

        PhotoDataUtils photoIO = new PhotoDataUtils(this);
        // Items built by loadItems always have isCacheItems false, so they resolve against the
        // landscapes directory.
        int dirType = item.isCacheItem()?PhotoDataUtils.DIR_OPENED:PhotoDataUtils.DIR_LANDSCAPES;
        String landscapesDir = photoIO.getDir(dirType);

        String ydir;

        if(isZipped) {
            ydir = item.getLandscapeInfo().getDirUrl();
        } else {
            // A folder named Beach becomes landscapesDir/Beach/landscape.ywlj, using the
            // landscape's name rather than its dir url.
            ydir = landscapesDir + File.separator + item.getLandscapeInfo().getName() + File.separator +"landscape.ywlj";
        }



        // The caller receives the chosen path as the path of a yowindow Uri, together with
        // RESULT_OK.
        resultData.setData(new Uri.Builder().scheme(YOWINDOW_SCHEMA).path(ydir).build());


        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        myAdapter.setSelectedPosition(position, checked);
        myAdapter.notifyDataSetChanged();

        int count = myAdapter.getSelectedCount();
        // Invalidating makes onPrepareActionMode run again, so the menu tracks the selection size.
        if(count>0 && myActionMode!=null) {
            myActionMode.invalidate();
        }

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        myIsSelecting = true;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.gallery_action_menu, menu);
        myActionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // The action at menu index 2 is shown only when exactly one landscape is selected.
        if(myAdapter.getSelectedCount() == 1) {
            MenuItem menuItem = menu.getItem(2);
            menuItem.setVisible(true);
        } else {
            MenuItem menuItem = menu.getItem(2);
            menuItem.setVisible(false);
        }

        // Returning false tells the framework the menu was not updated here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Each action reads the selection before mode.finish(), since finishing calls
        // onDestroyActionMode, which clears it.
        if(item.getItemId() == R.id.action_delete) {


            deleteSelectedItems();
            mode.finish();
        } else if(item.getItemId() == R.id.action_share) {
            shareSelectedItems();
            mode.finish();
        } else if(item.getItemId() == R.id.action_props) {
            openLandscapeProperties();
            mode.finish();
        }
        return true;
    }

    private void openLandscapeProperties() {
        // Only the first selected item is opened.
        LandscapeGalleryItem item = myAdapter.getSelectedItems().get(0);
        SkyEraserActivity.startForResult(this, item.getLandscapeInfo().getDirUrl(), RC_LANDSCAPE_PROPERTIES);
    }

    private void shareSelectedItems() {

        // The dialog stays up until the share request returns to onActivityResult.
        showProgress();
        List<LandscapeGalleryItem> items = myAdapter.getSelectedItems();

        ArrayList<File> files = new ArrayList<File>();
        for (LandscapeGalleryItem item : items) {
            files.add(new File(item.getLandscapeInfo().getDirUrl()));
        }

        String subject = Translator.translate("YoWindow Weather")+" - "+ Translator.translate("Landscape");
        ShareUtils.shareFiles(this, files, subject, Translator.translate("Share"), RC_SHARE_FILES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==RC_SHARE_FILES) {
            hideProgress();
        } else if(requestCode==RC_LANDSCAPE_PROPERTIES) {
            if(data!=null) {
                // The properties screen reports edits through this extra; when it is missing the
                // default is false and nothing is reloaded.
                boolean hasChanged = data.getBooleanExtra("extra_has_changes", false);
                if(hasChanged) {
                    reloadItems();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void deleteSelectedItems() {
        showProgress();
        // restartLoader replaces any earlier delete loader, so onCreateLoader runs again and picks
        // up the current selection.
        getSupportLoaderManager().restartLoader(LOADER_DELETE, null, this);
    }

    private void showProgress() {

        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setCancelable(false);
        myProgressDialog.setMessage("Please wait...");
        myProgressDialog.show();
    }


    private void reloadItems() {
        // Rescans the disk and swaps the adapter's array, which redraws the grid.
        LandscapeGalleryItem[] items = loadItems();
        myAdapter.setItems(items);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        myAdapter.clearSelection();
        myIsSelecting = false;
        myAdapter.notifyDataSetChanged();
        myActionMode = null;

    }

    @Override
    protected void onDestroy() {
        // Frees the bitmaps held in the adapter's thumbnail cache.
        myAdapter.recycle();
        super.onDestroy();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        DeleteLandscapesLoader deleteLoader = new DeleteLandscapesLoader(this);
        // getSelectedItems builds a new list, so clearing the selection later does not empty the
        // loader's list.
        deleteLoader.setItems(myAdapter.getSelectedItems());
        return deleteLoader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

        hideProgress();
        // The loader is destroyed once its work is delivered, and the next delete creates a new
        // one through restartLoader.
        getSupportLoaderManager().destroyLoader(loader.getId());
        // The files are gone only now, so the list is refreshed here
        reloadItems();

    }

    private void hideProgress() {
        if(myProgressDialog!=null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
