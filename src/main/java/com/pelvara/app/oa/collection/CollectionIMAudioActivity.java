/*
 * Shows one collected voice message and plays it on demand. The model arrives as a Serializable
 * intent extra, under the key defined by CollectionIMPictureActivity, and fills the creator header
 * and a duration label. setupPlayer binds one AudioPlayer to the progress bar; its listener turns
 * progress into a remaining-time label and resets the screen on completion. Tapping the switch
 * icon runs togglePlayback, which pauses, or calls startPlayback to resume the player, load the
 * cached file, or download the file first and then load it. onDestroy releases the player.
 */
package com.pelvara.app.oa.collection;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * 收藏音频详情页
 */
public class CollectionIMAudioActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView avatar;
    private TextView createrName;
    private TextView date;
    private ImageView switchIcon;//播放 、停止
    private TextView durationText;//时长
    private SeekBar progressBar;
    /**
     * Disabled and hidden in setupPlayer; nothing else in this class reads it.
     */
    private SeekBar testSeekBar;

    /**
     * Null when the intent carries no model; bindData and startPlayback check this, but
     * getDurationText does not.
     */
    private CollectionModel collectionModel;

    private AudioPlayer audioPlayer;//播放器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_imaudio_detail);
        initToolbar();
        // Views must be bound before bindData and setupPlayer dereference them, and the intent
        // must be read before bindData uses the model.
        initViews();
        loadIntentData();
        bindData();
        setupPlayer();
    }

    private void setupPlayer() {
        // The bar is driven by the player rather than dragged by the user, so touch input is
        // turned off.
        progressBar.setEnabled(false);
        testSeekBar.setEnabled(false);
        testSeekBar.setVisibility(View.GONE);
        // Passing progressBar lets the player move it; onProgressUpdate later reads its max to
        // compute the remaining time.
        audioPlayer = new AudioPlayer(this, progressBar);
        audioPlayer.setListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayPause() {

            }

            @Override
            public void onPlayStop() {

            }

            @Override
            public void onPlayComplete() {
                // On completion the idle image, a zero position and the full duration are
                // restored, so the screen looks as it did before the first tap.
                switchIcon.setImageResource(R.drawable.collection_detail_audio_pause);
                progressBar.setProgress(0);
                if (durationText != null) {
                    durationText.setText(formatTime(getDurationText()));
                }
            }

            @Override
            public void onPlayError() {

            }

            @Override
            public void onProgressUpdate(int progress) {
                if (durationText != null) {
                    // Remaining time is max minus progress, formatted as seconds; for example, max
                    // 30 and progress 12 give 18, shown as "0:18".
                    durationText.setText(formatTime((progressBar.getMax() - progress) + ""));
                }
            }

            @Override
            public void onLoadStart() {

            }
        });
    }

    private void initViews() {
        avatar = (SimpleDraweeView) findViewById(R.id.avatar_collection_detail);
        createrName = (TextView) findViewById(R.id.createrName_collection_detail);
        date = (TextView) findViewById(R.id.date_collection_detail);

        switchIcon = (ImageView) findViewById(R.id.collection_imaudio_iv_swicth);
        switchIcon.setOnClickListener(this);
        durationText = (TextView) findViewById(R.id.collection_imaudio_tv_duration);
        progressBar = (SeekBar) findViewById(R.id.collection_seekbar);
        testSeekBar = (SeekBar) findViewById(R.id.test_seekbar);

        setTitle("详情");
    }

    private void loadIntentData() {
        // The key is shared with the picture and text detail screens; a missing extra leaves the
        // model null.
        collectionModel = (CollectionModel) getIntent().getSerializableExtra(
                CollectionIMPictureActivity.INTENT_EXTRA_FLAG_COLLECTION_MODEL);
    }

    private void bindData() {
        if (collectionModel != null) {
            if (collectionModel.createdByIdInfo != null) {
                avatar.setImageURI(ImageUtil.buildUrl(collectionModel.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                createrName.setText(collectionModel.createdByIdInfo.fullname);
            } else {
                // A bundled placeholder image and an empty name stand in when the model has no
                // creator info.
                avatar.setImageURI(Uri.parse("res:///2130839336"));
                createrName.setText("");
            }
            // An empty createdAt leaves the date view with its layout default.
            if (!TextUtils.isEmpty(collectionModel.createdAt)) {
                date.setText(DateUtils.formatChineseSmartDateTime(collectionModel.createdAt));
            }

            // msgObject is dereferenced without a null check; the label is only set when a
            // duration exists.
            if (!TextUtils.isEmpty(collectionModel.msgObject.duration)) {
                durationText.setText(formatTime(getDurationText()));
            }
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }

    //获得时长
    private String getDurationText() {
        // The formatted string loses its last character before formatTime parses it; it must be at
        // least one character long, since substring(0, -1) throws.
        String s = StringUtils.formatSecondsQuote(collectionModel.msgObject.duration);
        s = s.substring(0, s.length() - 1);
        return s;
    }

    private String formatTime(String time) {
        // The label never exceeds one minute: 75 gives "1:00", 7 gives "0:07" and 42 gives "0:42";
        // non-numeric input depends on what StringUtils.toInt returns.
        int value = StringUtils.toInt(time);
        if (value >= 60) {
            return "1:00";
        } else if (value < 10) {
            return "0:0" + value;
        } else {
            return "0:" + value;
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.collection_imaudio_iv_swicth) {
            togglePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // setupPlayer creates the player in onCreate, so this normally releases it; the null check
        // covers an early destroy.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }


    /**
     * 播放开关
     */
    private void togglePlayback() {
        if (audioPlayer == null) {
            // A player made here has no progress bar and no listener, so neither the label nor the
            // bar would update.
            audioPlayer = new AudioPlayer(this, null);
        }

        // isPlaying alone decides between pausing and starting, so one icon serves both actions.
        if (audioPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // The play image is shown before the outcome is known; the download failure callback puts
        // the idle image back.
        switchIcon.setImageResource(R.drawable.collection_detail_audio_play);
        // While the player reports isLoading, start() is called on it instead of resolving a
        // source again.
        if (audioPlayer != null && audioPlayer.isLoading()) {
            audioPlayer.start();
        } else {
            if (collectionModel != null) {
                // The same URL, built from msgObject.id, is the cache key, the cache path source
                // and the download address, so all of them must stay in step.
                if (DownAudioUtil.isCached(NetConstants.getQiniuUrl(collectionModel.msgObject.id))) {
                    PelvaraLog.debug("CollectionAudio", "直接播放");
                    audioPlayer.load(DownAudioUtil.getCachePath((NetConstants.getQiniuUrl(collectionModel.msgObject.id))));
                } else {
                    // The download runs asynchronously; onSuccess loads the file from the cache
                    // path that the download filled.
                    new DownAudioUtil(new DownAudioUtil.DownResultListener() {
                        @Override
                        public void onSuccess() {
                            PelvaraLog.debug("CollectionAudio", "downSuccess");
                            audioPlayer.load(DownAudioUtil.getCachePath((NetConstants.getQiniuUrl(collectionModel.msgObject.id))));
                        }

                        @Override
                        public void onFailure() {
                            // A failed download shows a toast and puts back the idle image.
                            switchIcon.setImageResource(R.drawable.collection_detail_audio_pause);
                            Toast.makeText(CollectionIMAudioActivity.this, R.string.load_audio_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).download(NetConstants.getQiniuUrl(collectionModel.msgObject.id));
                }
            } else {
                // Reached only when the intent carried no model; the icon still shows the play
                // image set above.
                Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // The idle image is set even when nothing is playing, so pausing a stopped player still
        // resets the icon.
        switchIcon.setImageResource(R.drawable.collection_detail_audio_pause);
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

}
