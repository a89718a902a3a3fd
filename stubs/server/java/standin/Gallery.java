package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (Robolectric has none), for the app's photo picker: the
 * device's camera album holds two pictures, written under DCIM/Camera when the device is made.
 * Image queries list them newest first; thumbnail queries answer the pictures themselves. A
 * picker (ACTION_PICK) started by the app is answered with the newest (Device).
 */
public class Gallery extends ContentProvider {

    private static final int[] COLOURS = {Color.rgb(255, 109, 50), Color.rgb(94, 102, 113)};

    /** Makes the pictures and answers the media store's queries from now on. */
    static void install() {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        album.mkdirs();
        for (int i = 0; i < COLOURS.length; i++) {
            File photo = new File(album, "IMG_000" + (i + 1) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(COLOURS[i]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** The newest picture, as a picker answers it. */
    static Uri newest() {
        return Uri.fromFile(photos().get(0));
    }

    private static List<File> photos() {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        List<File> photos = new ArrayList<>();
        for (int i = COLOURS.length; i >= 1; i--) {
            photos.add(new File(album, "IMG_000" + i + ".png"));
        }
        return photos;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * This query ignores selection, selectionArgs and sortOrder and always returns both pictures
     * newest first, whereas MediaStore filters and sorts rows by them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean thumbnails = uri.getPath().contains("thumbnails");
        MatrixCursor cursor = new MatrixCursor(projection);
        int id = photos().size();
        for (File photo : photos()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id":
                    case "image_id":
                        row[i] = id;
                        break;
                    case "_data":
                        row[i] = photo.getPath();
                        break;
                    case "bucket_id":
                        // The bucket_id here is always "1", whereas MediaStore derives it from the
                        // folder's path.
                        row[i] = "1";
                        break;
                    case "bucket_display_name":
                        row[i] = "Camera";
                        break;
                    case "_display_name":
                    case "title":
                        row[i] = photo.getName();
                        break;
                    case "_size":
                        row[i] = photo.length();
                        break;
                    default:
                        row[i] = thumbnails ? MediaStore.Images.Thumbnails.MINI_KIND : null;
                }
            }
            cursor.addRow(row);
            id--;
        }
        return cursor;
    }

    /**
     * Every uri gets "image/png" here, whereas MediaStore returns a directory type for a
     * collection uri.
     */
    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    /**
     * Insert ignores its values and returns null, and delete and update change nothing and return
     * 0, whereas MediaStore adds, removes or changes rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
