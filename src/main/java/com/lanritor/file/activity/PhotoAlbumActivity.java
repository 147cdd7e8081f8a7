/*
 * Lists the device's image folders as albums, hands the chosen album's paths to
 * PhotoAlbumImagesActivity, and passes that screen's result back to the caller. Once the storage
 * read permission is held, loadAlbumList reads the caller's extras and checks that external
 * storage is mounted. If there are recent images it opens the recent-images screen right away,
 * then starts the album scan in the background. The scan fills albums off the main thread, and the
 * adapter is set on the UI thread once it succeeds. Both child screens use request code 100;
 * onActivityResult either forwards the picked paths and finishes, or keeps the returned selection
 * for the next album opened.
 */
package com.lanritor.file.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.lanritor.file.R;
import com.lanritor.file.adapter.GroupAdapter;
import com.lanritor.file.model.PhotoAlbum;
import com.lanritor.file.utils.WeakDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 相册分组 Activity
 */
public class PhotoAlbumActivity extends BaseActivity {

    private ListView albumList;
    private List<PhotoAlbum> albums = new ArrayList<>();
    private ArrayList<String> recentImages = new ArrayList<>();
    //选中的数据
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private String key;
    /**
     * Forwarded to child screens only when true.
     */
    private boolean isNetworkDisk;
    private int selectNum =0;
    /**
     * Default limit passed to child screens when the caller gives no maxImageNum extra.
     */
    private int maxImageNum =24;


    public static final String INTENT_KEY = "_key";
    public static final String SELECTNUM = "selectNum";
    public static final String MAXIMAGENUM = "maxImageNum";
    public static final int  BACKSELECTRESULT = 200;
    public static final int PERMISSION_REQUEST_CODE = 0x1e;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_layout);

        initToolbar();
        initViews();
        // Loading only starts once the read permission is held; otherwise it waits for
        // onRequestPermissionsResult.
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadAlbumList();
        } else {
            requestStoragePermission();
        }
    }

    @TargetApi(16)
    private void requestStoragePermission() {
        PermissionHintDialog.getInstance().requestPermissionWithHint(this, "此功能需要读取权限", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result or a denial of the first permission shows a toast and closes the
            // screen without loading.
            if (permissions.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "访问相册的权限被拒绝, 您无法从相册选择图片",  Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            loadAlbumList();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void loadAlbumList() {
        if (getIntent().hasExtra(INTENT_KEY)) {
            key = getIntent().getStringExtra(INTENT_KEY);
        }
        if (getIntent().hasExtra("isNetworkDisk")) {
            isNetworkDisk = getIntent().getBooleanExtra("isNetworkDisk", true);
        }

        // selectNum is always read, defaulting to 0, while key, isNetworkDisk and maxImageNum keep
        // their field values when their extras are absent.
        selectNum = getIntent().getIntExtra("selectNum",0);
        if (getIntent().hasExtra(MAXIMAGENUM)) {
            maxImageNum = getIntent().getIntExtra(MAXIMAGENUM,24);
        }

        // Without mounted storage nothing is queried, and the album list stays empty with no click
        // handler.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "没有存储卡", Toast.LENGTH_SHORT).show();
            return;
        }

        // The recent-images screen is launched before the album scan starts, so it opens on top
        // while the album list loads behind it.
        getRecentImage();
        loadAlbums();
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into albums, so when recent images exist, position 0
                // is the recent album that loadAlbums put first.
                PhotoAlbum album = albums.get(position);
                if (album != null) {
                    ArrayList<String> paths = album.photoPaths;
                    Intent intent = new Intent(PhotoAlbumActivity.this, PhotoAlbumImagesActivity.class);
                    if (null != key && !TextUtils.isEmpty(key))
                        intent.putExtra(INTENT_KEY, key);
                    if (isNetworkDisk)
                        intent.putExtra("isNetworkDisk", true);
                    //超过5000张时只传递前5000张
                    if (paths.size() > 5000) {
                        // Folders with more than 5000 images pass only their first 5000 paths. The
                        // list goes through WeakDataHolder under "phoneList" rather than as an
                        // intent extra.
                        WeakDataHolder.getInstance().put("phoneList", new ArrayList<String>(paths.subList(0, 5000)));
                    } else {
                        WeakDataHolder.getInstance().put("phoneList", paths);
                    }

                    // A selection returned earlier with BACKSELECTRESULT is passed on so the next
                    // album can show it.
                    if (selectedPaths != null && selectedPaths.size() > 0) {
                        intent.putStringArrayListExtra("selectData", selectedPaths);
                    }
                    intent.putExtra("selectNum",selectNum);
                    intent.putExtra(MAXIMAGENUM,maxImageNum);
                    intent.putExtra("title", album.albumName);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    public void getRecentImage() {
        try{
            // Reads at most 100 paths, newest modified first, synchronously on the calling thread;
            // any exception is only logged.
            Cursor cursor      = queryRecentImages();
            while(cursor.moveToNext()){
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                recentImages.add(path);
            }
            cursor.close();

            if(recentImages.size() > 0){
                ArrayList<String> paths = recentImages;
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoAlbumImagesActivity.class);
                if(null != key && !TextUtils.isEmpty(key))
                    intent.putExtra(INTENT_KEY,key);
                if(isNetworkDisk)
                    intent.putExtra("isNetworkDisk",true);
                // Unlike album clicks, the recent paths travel directly in the "data" extra.
                intent.putStringArrayListExtra( "data", paths);
                intent.putExtra("title", getResources().getString(R.string.recent_photo_images));

                intent.putExtra("selectNum",selectNum);
                intent.putExtra(MAXIMAGENUM,maxImageNum);
                startActivityForResult(intent, 100);
            }


        }catch (Exception e){
            PelvaraLog.logException(e);
        }
    }


    private void initViews() {
        albumList = (ListView) findViewById(R.id.main_grid);
        setTitle(R.string.photo_album_title);
    }

    private void loadAlbums() {
        // Runs the MediaStore scan off the main thread; the continuation below sets the adapter on
        // the UI thread only when the scan returns true.
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Cursor cursor = queryImages(getApplication());
                if (cursor == null) {
                    return false;
                }
                HashSet<String> pathSet = new HashSet<>();
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    // Only the first, most recently modified image of each folder creates an
                    // album, because later images of a folder already seen are skipped; e.g.
                    // images a/1.jpg and a/2.jpg yield one album for folder a.
                    String folderPath = new File(path).getParentFile().getAbsolutePath();
                    if (pathSet.contains(folderPath)) {
                        continue;
                    } else {
                        pathSet.add(folderPath);
                    }

                    String albumName = new File(path).getParentFile().getName();
                    // projection[4] is BUCKET_ID, used to count and list the folder's images.
                    long albumId = cursor.getLong(cursor.getColumnIndex(projection[4]));

                    int count = getPhotoCount(albumId);

                    PhotoAlbum album = new PhotoAlbum();
                    // coverPath holds the folder's image count as text, and folderPath holds the
                    // newest image's path rather than the folder's.
                    album.coverPath = "" + count;
                    album.albumName = albumName;
                    album.folderPath = path;
                    album.photoPaths = new ArrayList<>();

                    Cursor childCursor = queryBucketImages(albumId);
                    // A failed bucket query ends the scan, keeping the albums built so far and
                    // still reporting success.
                    if (childCursor == null) {
                        break;
                    }
                    while (childCursor.moveToNext()) {
                        String childPath = childCursor.getString(childCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        album.photoPaths.add(childPath);
                    }
                    childCursor.close();

                    albums.add(album);

                }

                // The recent album shares the recentImages list itself and is put first, ahead of
                // the folder albums.
                if(recentImages != null && recentImages.size() > 0){
                    PhotoAlbum album = new PhotoAlbum();
                    album.coverPath = "" + recentImages.size();
                    album.albumName = getResources().getString(R.string.recent_photo_images);
                    album.folderPath = recentImages.get(0);
                    album.photoPaths = recentImages;
                    albums.add(0,album);
                }

                cursor.close();
                return true;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    GroupAdapter adapter = new GroupAdapter(PhotoAlbumActivity.this, albums);
                    albumList.setAdapter(adapter);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }


    /**
     * Counts every image whose bucket matches, with no column list or MIME filter; a null cursor
     * gives 0.
     */
    public int getPhotoCount(long albumId) {
        int photoCount = 0;
        StringBuilder selSb = new StringBuilder();
        selSb.append(MediaStore.Images.Media.BUCKET_ID)
                .append(" =  ")
                .append(albumId);

        Cursor c = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selSb.toString(), null);
        if (c != null) {
            photoCount = c.getCount();
            c.close();
        }

        return photoCount;
    }

    /**
     * Columns read by the queries below; loadAlbums reads BUCKET_ID by its index 4, so reordering
     * this array changes which column it reads.
     */
    private static final String[] projection = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA};

    /**
     * Only JPEG and PNG images, newest modified first; this order sets the album order and decides
     * which image each album keeps.
     */
    private Cursor queryImages(Context context) {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        return cursor;
    }

    /**
     * Lists every image in one bucket, newest added first, to fill an album's photoPaths.
     */
    private Cursor queryBucketImages(long albumId) {
        StringBuilder selSb = new StringBuilder();
        selSb.append(MediaStore.Images.Media.BUCKET_ID).append(" = ").append(albumId);
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selSb.toString(),
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        return cursor;
    }

    private Cursor queryRecentImages(){
        // The sort clause carries LIMIT 100, which caps the rows returned.
        Cursor cursor= MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
               projection, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC LIMIT 100");
        return cursor;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed pick from either child screen is forwarded under "pathList" and this screen
        // closes. BACKSELECTRESULT only stores a non-empty "backData" list as the current
        // selection.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pathList", pathList);
            setResult(RESULT_OK, intent);
            finish();
        } else if(requestCode == 100 && resultCode == BACKSELECTRESULT){
            ArrayList<String> pathList = data.getStringArrayListExtra("backData");
            if(pathList != null && pathList.size()>0){
                selectedPaths = pathList;
            }
        }

    }
}
