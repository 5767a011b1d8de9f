/*
 * Turns an intent's data uri into loaded PhotoData for the http, https, file and content schemes.
 * JPEG or PNG sources, recognized by MIME type or file extension, are parsed straight from the
 * intent. Anything else is streamed into a local file under the opened-photos directory and parsed
 * from that file. Either way the parsed data is then loaded through PhotoDataUtils, and a failure
 * along the way yields null.
 */
package yo.lib.skyeraser.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rs.lib.util.StreamUtil;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoDataUtils;
import yo.lib.skyeraser.core.stream.StreamUtils;
import yo.lib.skyeraser.io.FileUtils;
import yo.lib.skyeraser.io.Log2;

/**
 * Loads photo data from an intent's uri. Content that is not recognized as an image
 * is first copied to a local file.
 *
 */
public class PhotoDataLoadHelper {

    private static final String LT="PhotoDataLoadHelper"; 

    private PhotoDataUtils photoSource;
    private Context context;
    /**
     * Set by load and read by readFile, so readFile depends on load having run first.
     */
    private Intent intent;

    public PhotoDataLoadHelper(@NonNull PhotoDataUtils photoSource, @NonNull Context context) {
        this.photoSource = photoSource;
        this.context = context;
    }

    /**
     * Loads photo.
     * @param intent intent pointing to the photo
     * @return {@link PhotoData} or null
     */
    public PhotoData load(@NonNull Intent intent) {

        this.intent = intent;
        String uri = this.intent.getData().toString();
        String scheme = this.intent.getScheme();
        
        Log2.debug(LT, "load: uri=%s, scheme=%s", uri, scheme);
        
        PhotoData res = null;
        
        // The three supported scheme groups all take the same path; any other scheme returns null
        // without reading anything.
        if (scheme.equals("http") || scheme.equals("https")) {
        
            res = readFile();
            
        } else if (scheme.equals("file")) {
            
            res = readFile();
            
        } else if (scheme.equals("content")) {
            
            res = readFile();
            
        } else {
            
            Log2.debug(LT, "not handled!");
        }
        return res;
    }
    
    /**
     * Is image?
     * @param intent
     * @return true if intent points to image.
     */
    private boolean hasImageExtension(Intent intent)
    {
        Uri u = intent.getData();
        if (u != null) {
            
            // Matching is case-insensitive, so "IMG.JPG" counts as an image.
            String lastPathSegment = u.getLastPathSegment().toLowerCase();
            if (lastPathSegment.endsWith(".png") || lastPathSegment.endsWith(".jpg") || lastPathSegment.endsWith(".jpeg")) {
                
                return true;
            }
        }
        return false;
    }
    
    private boolean hasImageType(Intent intent)
    {
        String type = intent.getType();
        // For example "image/png" and "image/jpeg" pass, while "image/gif" fails.
        if (type != null && type.startsWith("image") && (type.contains("jpeg") || type.contains("png"))) {
            
            return true;
        }
        return false;
    }

    /**
     * Either the type test or the extension test alone routes the intent to direct parsing. Both
     * branches end with a PhotoData built from the parse result, which is then loaded.
     */
    private PhotoData readFile() {
        PhotoData photoData = null;
       
        // File:

        if (hasImageType(intent) || hasImageExtension(intent)) {
            
            // if intent points to image process as before
            PhotoDataUtils.ParseResult res = photoSource.parseIntent(intent);
            if (!res.isValid()) {
                
                Log2.error(LT, "readFile: problem parsing intent.");
                return null;
            }

            photoData = new PhotoData(res.getSourceUri(), res.info);
            if (photoData.sourcePhotoUri == null) {

                Log2.debug(LT, "readFile: sourcePhotoUri null!!!");
                return null;
            }
        } else {

            // Other content, such as a .yla landscape file, is copied locally so that it can be
            // parsed from a file uri.
            InputStream is = null;
            try {

                Log2.debug(LT, "readFile: opening ...");
                is = StreamUtils.openInputStream(context, intent.getData());

            } catch (IOException e) {

                Log2.debug(LT, "readFile: error reading uri" + e);
                return null;
            }

            // The landscape name is taken from a .yla file name, otherwise a default name is used
            String landscapeName = intent.getData().getLastPathSegment().toLowerCase();
            // The name comes from the lowercased last path segment. "Summer.YLA" becomes "summer",
            // while "photo.bin" becomes "landscape"; replace strips every ".yla" occurrence.
            String fixedLandscapeName = landscapeName.replace(".yla", "");
            landscapeName = landscapeName.endsWith(".yla") ? fixedLandscapeName : "landscape";
            File file = new PhotoDataUtils(context).getPhotoFile(landscapeName, PhotoDataUtils.DIR_OPENED);

            file.mkdirs(); // just in case
            // The stream is closed after writing, whether or not the write succeeded.
            boolean isFileSaved = FileUtils.writeStreamToFile(is, file.getParentFile(), file.getName());
            StreamUtil.closeQuietly(is);
            
            Log2.debug(LT, "readFile: file saved %b. Path=%s", isFileSaved, file.getAbsolutePath());
            if (!isFileSaved) {
                return null;
            }

            // A fresh intent carrying only the local file uri is parsed, so the original intent's
            // type plays no part here.
            Intent i = new Intent();
            i.setData(Uri.fromFile(file));
            PhotoDataUtils.ParseResult res = photoSource.parseIntent(i);
            if (!res.isValid()) {

                return null;
            }

            photoData = new PhotoData(res.getSourceUri(), res.info);
        }
       
        try {
            Log2.debug(LT, "readFile: loading photo ...");
            // loadPhoto receives a new PhotoData constructed from the parsed one; an IOException
            // is logged and null is returned.
            PhotoData data = photoSource.loadPhoto(new PhotoData(photoData));
            Log2.debug(LT, "readFile: loading finished.");
            return data;

        } catch (IOException e) {
            
            e.printStackTrace();
            Log2.debug(LT, "readFile: error " + e);
        }
        return null;
    }

}
