/*
 * Lists the device's photo albums so the user can pick one. A background thread loads photos and
 * albums through PhotoListActivity.MediaLoader while a loading dialog shows, then messages the
 * main-thread handler. The handler adds an all-photos album at the top and fills the adapter.
 * Choosing an album returns it as a Parcelable under "AlbumInfo"; the title's right button and the
 * back key return "close" set to true, and both use RESULT_OK.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.AlbumListAdapter;
import com.prilavia.academy.bean.LocalAlbumInfo;
import com.prilavia.academy.bean.LocalPhotoInfo;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;

import java.util.List;
import java.util.UUID;

public class AlbumListActivity extends BaseActivity {
    private EmotionTitleView titleView;
    private RecyclerView recyclerView;
    private AlbumListAdapter adapter;
    private PhotoListActivity.MediaLoader photoLoader;
    private LoadingDialog.Builder loadingDialog;
    /**
     * Created during field initialization on the main thread, so handleMessage runs there and can
     * touch the dialog and the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            List<LocalPhotoInfo> localPhotoInfos = photoLoader.photos;
            List<LocalAlbumInfo> albums = photoLoader.albums;
            // A new random id is made for this combined album on each load.
            LocalAlbumInfo albumInfo = new LocalAlbumInfo(UUID.randomUUID().toString(), "所有照片");
            albumInfo.setLocalPhotoInfos(localPhotoInfos);
            // Inserting into photoLoader.albums itself keeps adapter positions and list indices
            // aligned. Position 0 is the all-photos album and position 1 is the first loaded
            // album, which onItemClick relies on.
            albums.add(0, albumInfo);
            adapter.addAlbums(albums);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        titleView = (EmotionTitleView) findViewById(R.id.album_list_title_etv);
        recyclerView = (RecyclerView) findViewById(R.id.album_list_rv);
    }

    private void initData() {
        titleView.setLeftVisibility(View.GONE);
        adapter = new AlbumListAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        loadingDialog = new LoadingDialog.Builder(context);
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // photoLoader is set on the worker thread; the handler reads it only after the
                // message that is sent once loading finishes.
                photoLoader = new PhotoListActivity.MediaLoader(context);
                photoLoader.loadPhotos();
                handler.sendMessage(handler.obtainMessage());
            }
        }.start();
    }

    private void setListeners() {
        titleView.setOnRightClickListener(new EmotionTitleView.RightClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra("close", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        adapter.setOnItemClickListener(new AlbumListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Indexes the same list the adapter was filled from, including the album inserted
                // at index 0.
                bundle.putParcelable("AlbumInfo", photoLoader.albums.get(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and reported as a close result rather than a cancel; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("close", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
