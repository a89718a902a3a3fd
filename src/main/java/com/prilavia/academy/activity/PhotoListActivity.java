/*
 * Photo picker grid that loads every external image from MediaStore on a background thread, shows
 * the images four per row and lets the user pick a numbered set to send. A Handler on the main
 * thread receives the loader's done signal, closes the loading dialog and fills the adapter.
 * Tapping a photo or the preview label opens PhotoBrowserActivity with request code 1 and the
 * adapter's selection map; its result either syncs the grid or, when isFinish is set, ends the
 * picker. The title's right button and the Back key open AlbumListActivity with code 2, whose
 * result can switch the grid to one album or close the picker. Sending returns the chosen paths
 * under "sendPhotoPaths", ordered by pick order.
 */
package com.prilavia.academy.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.PhotoListAdapter;
import com.prilavia.academy.bean.LocalAlbumInfo;
import com.prilavia.academy.bean.LocalPhotoInfo;
import com.prilavia.academy.bean.PhotoBrowserInfo;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoListActivity extends BaseActivity implements View.OnClickListener {

    private EmotionTitleView titleView;
    private RecyclerView recyclerView;
    private TextView previewText;
    private CheckBox originalCheckBox;
    private Button sendButton;

    private PhotoListAdapter adapter;
    /**
     * Assigned on the worker thread before the handler message is sent, so handleMessage can read
     * its photos.
     */
    private MediaLoader loader;
    private LoadingDialog.Builder loadingDialog;

    /**
     * Created while the activity is constructed, so the Handler is bound to the main thread's
     * looper and handleMessage runs where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The empty message only signals that loadPhotos has finished; the photos themselves
            // are read from loader.
            loadingDialog.dismiss();
            List<LocalPhotoInfo> photoInfos = loader.photos;
            adapter.addPhotos(photoInfos);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed child screen leaves the grid as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                PhotoBrowserInfo browserInfo = intent.getParcelableExtra("PhotoBrowserInfo");
                // isFinish means the browser's send button was pressed, so the paths are collected
                // here and the picker finishes with them.
                if (intent.getBooleanExtra("isFinish", false)) {
                    Map<Integer, Integer> selectIndexMap = browserInfo.getSelectIndexMap();
                    Set<Map.Entry<Integer, Integer>> entries = selectIndexMap.entrySet();
                    ArrayList<String> photoPaths = new ArrayList<>();
                    int selectSize = selectIndexMap.size();
                    // Collect the paths in selection order
                    for (int i = 0; i < selectSize; i++) {
                        for (Map.Entry<Integer, Integer> entry : entries) {
                            int index = entry.getKey();
                            int order = entry.getValue();
                            // Example: for {7→2, 3→1}, pass i=0 matches photo 3 and pass i=1
                            // matches photo 7, giving their paths in that order. The break stops
                            // the entry loop right after the removal, so the iterator is not
                            // advanced past it. Every pass finds a match only when the orders form
                            // 1..n.
                            if (i == order - 1) {
                                LocalPhotoInfo photoInfo = adapter.getPhotos().get(index);
                                photoPaths.add(photoInfo.getPhotoPath());
                                selectIndexMap.remove(index);
                                break;
                            }
                        }
                    }
                    Intent dataIntent = new Intent();
                    dataIntent.putStringArrayListExtra("sendPhotoPaths", photoPaths);
                    setResult(RESULT_OK, dataIntent);
                    finish();
                } else {
                    // Without isFinish, only mirror the browser's selection into the grid and the
                    // send button.
                    adapter.setSelectedMap(browserInfo.getSelectIndexMap());
                    if (browserInfo.getSelectIndexMap().size() > 0) {
                        sendButton.setText("发送" + "(" + browserInfo.getSelectIndexMap().size() + ")");
                        sendButton.setTextColor(Color.parseColor("#FFFFFF"));
                        sendButton.setBackgroundResource(R.drawable.album_send_n);
                    } else {
                        sendButton.setText("发送");
                        sendButton.setTextColor(Color.parseColor("#80FFFFFF"));
                        sendButton.setBackgroundResource(R.drawable.album_send_f);
                    }
                }
                break;
            case 2:
                // The album list can set the close flag to end the picker.
                boolean finish = intent.getBooleanExtra("close", false);
                if (finish) {
                    finish();
                }
                LocalAlbumInfo albumInfo = intent.getParcelableExtra("AlbumInfo");
                // A chosen album replaces the grid contents and its name becomes the screen title.
                if (albumInfo != null) {
                    titleView.setTitleText(albumInfo.getLocalAlbumName());
                    adapter.replacePhotos(albumInfo.getLocalPhotoInfos());
                }
                break;
        }
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.photo_list_title_etv);
        recyclerView = (RecyclerView) findViewById(R.id.photo_list_rv);
        previewText = (TextView) findViewById(R.id.photo_list_preview_tv);
        originalCheckBox = (CheckBox) findViewById(R.id.photo_list_original_cb);
        sendButton = (Button) findViewById(R.id.photo_list_sned_btn);
    }

    private void initData() {
        adapter = new PhotoListAdapter(context);
        recyclerView.setAdapter(adapter);
        // Four columns; the decoration below assumes this count in its modulo and division
        // arithmetic.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        final int MARGIN_DP = 4;
        final int SPACE_DP = 2;
        // The dp sizes are converted to pixels once, and the decoration captures the results.
        final int margin = AppUtils.dpToPx(context, MARGIN_DP);
        final int space = AppUtils.dpToPx(context, SPACE_DP);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            // Outer edges of the 4-column grid get the wider margin, inner gaps the smaller space
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int position = parent.getChildLayoutPosition(view);
                // The row count is the ceiling of photos / 4; for example, 10 photos give 2 + 1 =
                // 3 rows, so the last row index is 2.
                int row = adapter.getPhotoCount() / 4 + (adapter.getPhotoCount() % 4 > 0 ? 1 : 0);
                // Example: position 5 is column 1 and row 1, so it gets the small space on all
                // sides; in a 10-photo grid only positions 8 and 9 get the bottom margin.
                if ((position % 4) == 0)
                    outRect.left = margin;
                else
                    outRect.left = space;
                if ((position % 4) == 3)
                    outRect.right = margin;
                else
                    outRect.right = space;
                if ((position / 4) == 0)
                    outRect.top = margin;
                else
                    outRect.top = space;
                if ((position / 4) == row - 1)
                    outRect.bottom = margin;
                else
                    outRect.bottom = space;
            }
        });
        // The dialog is shown before the worker starts and is dismissed in handleMessage once the
        // load ends.
        loadingDialog = new LoadingDialog.Builder(context);
        loadingDialog.show();
        // The MediaStore queries run off the main thread, and the results come back only through
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                loader = new MediaLoader(context);
                loader.loadPhotos();
                handler.sendMessage(handler.obtainMessage());
            }
        }.start();
    }

    private void initListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onRightClick() {
                // Request code 2 routes the album list's result to case 2 of onActivityResult.
                Intent intent = new Intent(context, AlbumListActivity.class);
                startActivityForResult(intent, 2);
            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        previewText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        adapter.setOnItemClickListener(new PhotoListAdapter.PhotoSelectListener() {
            @Override
            public void onPhotoClick(int position) {
                // The browser receives the whole photo list, the current selection and the tapped
                // position as its start page.
                Map<Integer, Integer> selectedMap = adapter.getSelectedMap();
                PhotoBrowserInfo browserInfo = new PhotoBrowserInfo();
                browserInfo.setSelectIndexMap(selectedMap);
                browserInfo.setBrowserStartIndex(position);
                Intent intent = new Intent(context, PhotoBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("PhotoInfos", adapter.getPhotos());
                bundle.putParcelable("PhotoBrowserInfo", browserInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onSelectionChanged(boolean hasSelection) {
                if (hasSelection) {
                    sendButton.setText("发送" + "(" + adapter.getSelectedMap().size() + ")");
                    sendButton.setTextColor(Color.parseColor("#FFFFFF"));
                    sendButton.setBackgroundResource(R.drawable.album_send_n);
                } else {
                    sendButton.setText("发送");
                    sendButton.setTextColor(Color.parseColor("#80FFFFFF"));
                    sendButton.setBackgroundResource(R.drawable.album_send_f);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo_list_preview_tv:
                Map<Integer, Integer> selectedMap = adapter.getSelectedMap();
                PhotoBrowserInfo browserInfo = new PhotoBrowserInfo();
                browserInfo.setSelectIndexMap(selectedMap);
                // With nothing selected, preview opens at the first photo; otherwise it opens at
                // the first key the map's iteration yields.
                if (selectedMap.size() == 0) {
                    browserInfo.setBrowserStartIndex(0);
                } else {
                    Set<Integer> keys = selectedMap.keySet();
                    int firstIndex = keys.iterator().next();
                    browserInfo.setBrowserStartIndex(firstIndex);
                }
                Intent intent = new Intent(context, PhotoBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("PhotoInfos", adapter.getPhotos());
                bundle.putParcelable("PhotoBrowserInfo", browserInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.photo_list_sned_btn:
                // Does nothing when nothing is selected.
                if (adapter.hasSelection()) {
                    Map<Integer, Integer> selectIndexMap = adapter.getSelectedMap();
                    Set<Map.Entry<Integer, Integer>> entries = selectIndexMap.entrySet();
                    ArrayList<String> photoPaths = new ArrayList<>();
                    int selectSize = selectIndexMap.size();
                    // Collect the paths in selection order
                    for (int i = 0; i < selectSize; i++) {
                        for (Map.Entry<Integer, Integer> entry : entries) {
                            int index = entry.getKey();
                            int order = entry.getValue();
                            // Same order-matching pass as the browser-finish path, here removing
                            // entries from the map that adapter.getSelectedMap() returned.
                            if (i == order - 1) {
                                LocalPhotoInfo photoInfo = adapter.getPhotos().get(index);
                                photoPaths.add(photoInfo.getPhotoPath());
                                selectIndexMap.remove(index);
                                break;
                            }
                        }
                    }
                    Intent dataIntent = new Intent();
                    dataIntent.putStringArrayListExtra("sendPhotoPaths", photoPaths);
                    setResult(RESULT_OK, dataIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the album list instead of leaving, so the picker ends through that screen's
        // close flag, the title's left button or a send.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, AlbumListActivity.class);
            startActivityForResult(intent, 2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads images and their mini thumbnails from external storage through a ContentResolver.
     * photos holds every image, newest modified first, and albums holds the same images grouped by
     * bucket, in order of each bucket's first appearance. The lists are public so that the handler
     * can read them once loadPhotos returns.
     */
    public static class MediaLoader {
        public List<LocalPhotoInfo> photos = new ArrayList<>();
        public List<LocalAlbumInfo> albums = new ArrayList<>();

        private ContentResolver contentResolver;

        public MediaLoader(Context context) {
            this.contentResolver = context.getContentResolver();
        }

        public void loadPhotos() {
            // Thumbnails are loaded first so each image row can look up its thumbnail path by
            // image id; an image without one gets null.
            final Map<String, String> thumbnails = loadThumbnails();
            final String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.PICASA_ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };
            // Sorted by DATE_MODIFIED descending, so the newest images come first in both photos
            // and each album.
            final Cursor cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            // A null cursor leaves both lists empty.
            if (cursor == null) {
                return;
            }
            // moveToFirst is false for an empty result, and the cursor is still closed below.
            if (cursor.moveToFirst()) {
                int photoIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int bucketIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int dirIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                // Bucket id to album, so each bucket's album is created once and later photos
                // append to it.
                Map<String, LocalAlbumInfo> localAlbumInfoMap = new HashMap<>();
                do {
                    final String photoId = cursor.getString(photoIndex);
                    final String photoPath = cursor.getString(pathIndex);
                    final String bucketId = cursor.getString(bucketIndex);
                    final String dir = cursor.getString(dirIndex);
                    LocalPhotoInfo photoInfo = new LocalPhotoInfo(photoId, photoPath);
                    photoInfo.setPhotoThumbnailPath(thumbnails.get(photoId));
                    photos.add(photoInfo);

                    // Group photos into albums by bucket
                    LocalAlbumInfo albumInfo = localAlbumInfoMap.get(bucketId);
                    // The first photo of a bucket creates its album, named from that row's
                    // BUCKET_DISPLAY_NAME, and adds it to albums.
                    if (albumInfo == null) {
                        albumInfo = new LocalAlbumInfo(bucketId, dir);
                        localAlbumInfoMap.put(bucketId, albumInfo);
                        albums.add(albumInfo);
                    }
                    albumInfo.getLocalPhotoInfos().add(photoInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        /**
         * Returns a map from image id, as a string, to thumbnail file path; the map is empty when
         * the cursor is null or has no rows.
         */
        private Map<String, String> loadThumbnails() {
            final String[] thumbProjection = new String[]{
                    MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA
            };
            final Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(
                    contentResolver,
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.MINI_KIND, thumbProjection);
            Map<String, String> thumbnails = new HashMap<>();
            if (cursor == null) {
                return thumbnails;
            }
            if (cursor.moveToFirst()) {
                int photoIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int thumbIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    // The id is stored as a string to match the string photoId used for lookups in
                    // loadPhotos; if an image has several thumbnail rows, the last one read wins.
                    int photoId = cursor.getInt(photoIndex);
                    String thumbnailPath = cursor.getString(thumbIndex);
                    thumbnails.put(String.valueOf(photoId), thumbnailPath);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return thumbnails;
        }
    }
}
