/*
 * Holds one landscape's description and converts it to and from its JSON file. load() finds the
 * file in a folder or a zip archive, loadJson() parses it, and writeJson() writes the same format
 * back. The framing for each orientation lives in OrientationInfo, whose copy, equals and hashCode
 * treat a framing as a value. The id is given later by LandscapeInfoCollection, while the dir url
 * is fixed at construction and prefixes the photo and mask urls.
 */
package yo.lib.stage.landscape;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rs.lib.geom.Point;
import rs.lib.geom.Size;
import yo.lib.skyeraser.io.FileUtils;

/**
 * Describes a landscape: its name, its files and how it is framed in each orientation.
 *
 * The landscape's JSON (landscape.ywlj, UTF-8); only "name" is required:
 * {"name":"My place", "photo":"photo.jpg", "mask":"mask.png", "premium":false,
 *  "portrait":{"pivot":{"x":512.0,"y":384.0}, "undisclosedSize":{"width":600.0,"height":800.0}},
 *  "landscape":{"pivot":{...}, "undisclosedSize":{...}}}
 * "photo" and "mask" are file names in the landscape's folder or .yla archive; an orientation
 * object, and each of its two members, is written only when set.
 */
public class LandscapeInfo {
	public static final String JSON_FILE = "landscape.ywlj";
	/**
	 * Null until LandscapeInfoCollection.put registers the landscape; the JSON never carries it.
	 */
	private String myId;
	/**
	 * Fixed at construction and never written to the JSON.
	 */
	private String myDirUrl;
	private String myName;
	/**
	 * Bare file names relative to the dir url; null when absent.
	 */
	private String myPhotoFileName;
	private String myMaskFileName;
	private boolean myPremium;
	/**
	 * The portrait and landscape framings; null when none was saved.
	 */
	private OrientationInfo myPortraitInfo;
	private OrientationInfo myLandscapeInfo;

	/**
	 * @param dirUrl the landscape's folder or .yla archive path, or null when it has no files
	 */
	public LandscapeInfo(String dirUrl) {
		myDirUrl = dirUrl;
	}

	/**
	 * Reads the landscape's JSON from the stream, which is read to its end and left open.
	 * @throws LandscapeFormatException when the JSON parses but has no name
	 */
	public static LandscapeInfo loadJson(String dirUrl, InputStream in) throws IOException, JSONException {
		JSONObject json = new JSONObject(new String(FileUtils.readStream(in), StandardCharsets.UTF_8));
		// isNull is true for an absent name as well as for a JSON null, so both throw; every other
		// field may be absent.
		if (json.isNull("name")) throw new LandscapeFormatException("landscape has no name, dirUrl=" + dirUrl);
		LandscapeInfo info = new LandscapeInfo(dirUrl);
		info.myName = json.getString("name");
		// An absent photo or mask stays null, and so does its url.
		info.myPhotoFileName = json.optString("photo", null);
		info.myMaskFileName = json.optString("mask", null);
		// premium defaults to false, which LandscapeManager reads as not a demo.
		info.myPremium = json.optBoolean("premium", false);
		// optJSONObject gives null for an absent or non-object member, and fromJson turns that
		// into a null framing.
		info.myPortraitInfo = OrientationInfo.fromJson(json.optJSONObject("portrait"));
		info.myLandscapeInfo = OrientationInfo.fromJson(json.optJSONObject("landscape"));
		return info;
	}

	/**
	 * Reads landscape.ywlj from a landscape folder or .yla archive; the dir url is the file's path.
	 */
	public static LandscapeInfo load(File file) throws IOException, JSONException {
		String dirUrl = file.getAbsolutePath();
		if (file.isDirectory()) {
			// A folder must hold the JSON file itself; if it does not, FileInputStream throws
			// FileNotFoundException.
			try (InputStream in = new FileInputStream(new File(file, JSON_FILE))) {
				return loadJson(dirUrl, in);
			}
		}
		// Any other file is read as a zip archive, entry by entry, until one is named exactly
		// landscape.ywlj; a copy inside a subfolder has a different entry name and is skipped.
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(file))) {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// The ZipInputStream reports its end at the end of this entry, so loadJson reads
				// only this entry; try-with-resources then closes the archive.
				if (entry.getName().equals(JSON_FILE)) return loadJson(dirUrl, zin);
			}
		}
		// Reached only for an archive that has no such entry.
		throw new IOException("no " + JSON_FILE + " in " + dirUrl);
	}

	/**
	 * Writes the landscape's JSON (the format loadJson reads) to the stream and leaves it open.
	 */
	public void writeJson(OutputStream out) throws IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("name", myName);
		// putOpt skips null values, so an absent photo or mask is left out and reads back as null.
		json.putOpt("photo", myPhotoFileName);
		json.putOpt("mask", myMaskFileName);
		json.put("premium", myPremium);
		if (myPortraitInfo != null) json.put("portrait", myPortraitInfo.toJson());
		if (myLandscapeInfo != null) json.put("landscape", myLandscapeInfo.toJson());
		// Writes UTF-8 bytes, which is how loadJson decodes them; the stream is flushed but not
		// closed.
		out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/**
	 * The id the landscape is registered under in LandscapeInfoCollection, null before.
	 */
	public String getId() {
		return myId;
	}

	/**
	 * Package-private: LandscapeInfoCollection.put calls it while registering the landscape.
	 */
	void setId(String id) {
		myId = id;
	}

	public String getDirUrl() {
		return myDirUrl;
	}

	public String getName() {
		return myName;
	}

	public void setName(String name) {
		myName = name;
	}

	/**
	 * dirUrl + "/" + the photo's file name; null when there is no photo.
	 */
	public String getPhotoUrl() {
		// A dir url of /data/a.yla with photo.jpg gives /data/a.yla/photo.jpg, a path that points
		// inside the archive.
		return myPhotoFileName == null ? null : myDirUrl + "/" + myPhotoFileName;
	}

	/**
	 * dirUrl + "/" + the mask's file name; null when there is no mask.
	 */
	public String getMaskUrl() {
		return myMaskFileName == null ? null : myDirUrl + "/" + myMaskFileName;
	}

	public boolean isPremium() {
		return myPremium;
	}

	public OrientationInfo getPortraitInfo() {
		return myPortraitInfo;
	}

	public void setPortraitInfo(OrientationInfo info) {
		myPortraitInfo = info;
	}

	public OrientationInfo getLandscapeInfo() {
		return myLandscapeInfo;
	}

	public void setLandscapeInfo(OrientationInfo info) {
		myLandscapeInfo = info;
	}

	/**
	 * Forgets the framing of both orientations.
	 */
	public void resetDisplayModeParams() {
		// Both getters then return null, and writeJson leaves both objects out.
		myPortraitInfo = null;
		myLandscapeInfo = null;
	}

	/**
	 * The JSON parses but does not describe a landscape. It is a JSONException, so a caller that
	 * only handles JSONException treats it as bad JSON.
	 */
	public static class LandscapeFormatException extends JSONException {
		public LandscapeFormatException(String message) {
			super(message);
		}
	}

	/**
	 * How the photo is framed in one screen orientation: the photo point at the centre of the
	 * screen (pivot) and the photo area the screen shows (undisclosed size), in photo pixels.
	 * Either may be null.
	 */
	public static class OrientationInfo {
		/**
		 * Both in photo pixels, and null when unset.
		 */
		private Point myPivot;
		private Size myUndisclosedSize;

		public OrientationInfo() {
		}

		public Point getPivot() {
			return myPivot;
		}

		public void setPivot(Point pivot) {
			myPivot = pivot;
		}

		public Size getUndisclosedSize() {
			return myUndisclosedSize;
		}

		public void setUndisclosedSize(Size size) {
			myUndisclosedSize = size;
		}

		/**
		 * A deep copy.
		 */
		public OrientationInfo copy() {
			// Makes new Point and Size objects, so changing the copy's members leaves this framing
			// as it was.
			OrientationInfo info = new OrientationInfo();
			if (myPivot != null) info.myPivot = new Point(myPivot.x, myPivot.y);
			if (myUndisclosedSize != null) info.myUndisclosedSize = new Size(myUndisclosedSize.width, myUndisclosedSize.height);
			return info;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof OrientationInfo)) return false;
			OrientationInfo other = (OrientationInfo) o;
			Point p = other.myPivot;
			Size s = other.myUndisclosedSize;
			// Two null pivots match and a single null does not. Float.compare treats NaN as equal
			// to NaN and 0.0 as different from -0.0, just as floatToIntBits in hashCode does, so
			// equal framings hash alike.
			boolean samePivot = myPivot == null ? p == null
				: p != null && Float.compare(myPivot.x, p.x) == 0 && Float.compare(myPivot.y, p.y) == 0;
			boolean sameSize = myUndisclosedSize == null ? s == null
				: s != null && Float.compare(myUndisclosedSize.width, s.width) == 0
					&& Float.compare(myUndisclosedSize.height, s.height) == 0;
			return samePivot && sameSize;
		}

		@Override
		public int hashCode() {
			int h = 0;
			// A null member adds nothing, so a framing with neither member hashes to 0.
			if (myPivot != null) h = 31 * Float.floatToIntBits(myPivot.x) + Float.floatToIntBits(myPivot.y);
			if (myUndisclosedSize != null) {
				h = 31 * (31 * h + Float.floatToIntBits(myUndisclosedSize.width)) + Float.floatToIntBits(myUndisclosedSize.height);
			}
			return h;
		}

		/**
		 * Writes only the members that are set, in the shape fromJson reads.
		 */
		private JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			if (myPivot != null) {
				JSONObject pivot = new JSONObject();
				pivot.put("x", myPivot.x);
				pivot.put("y", myPivot.y);
				json.put("pivot", pivot);
			}
			if (myUndisclosedSize != null) {
				JSONObject size = new JSONObject();
				size.put("width", myUndisclosedSize.width);
				size.put("height", myUndisclosedSize.height);
				json.put("undisclosedSize", size);
			}
			return json;
		}

		/**
		 * Null in, null out. A pivot or size object that lacks x, y, width or height throws
		 * JSONException from getDouble.
		 */
		private static OrientationInfo fromJson(JSONObject json) throws JSONException {
			if (json == null) return null;
			OrientationInfo info = new OrientationInfo();
			JSONObject pivot = json.optJSONObject("pivot");
			if (pivot != null) {
				// JSON numbers are read as doubles and narrowed to the float fields.
				info.myPivot = new Point((float) pivot.getDouble("x"), (float) pivot.getDouble("y"));
			}
			JSONObject size = json.optJSONObject("undisclosedSize");
			if (size != null) {
				info.myUndisclosedSize = new Size((float) size.getDouble("width"), (float) size.getDouble("height"));
			}
			return info;
		}
	}

	/**
	 * Changes only the name; getPhotoUrl builds the path from it and the dir url.
	 */
	public void setPhotoFileName(String name) {
		myPhotoFileName = name;
	}
}
