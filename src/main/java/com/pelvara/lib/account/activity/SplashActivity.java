/*
 * Shows a timed, swipeable splash carousel built from JSON cached in SecurePref, then opens the
 * main page. onCreate parses the cached JSON on a background thread. Back on the UI thread it
 * calls showSplash, or exits at once when the data is missing, empty or outside its time window.
 * showSplash stores the model that the adapter and autoSwitchHandler read, and starts a timer that
 * advances one page per model.duration and exits after the last page. Exits through onBackPressed
 * open the main page, while tapping an image with an action opens a web route and finishes
 * directly.
 */
package com.pelvara.lib.account.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.SplashModel;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.account.views.SplashPageIndicator;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.App;
import com.qiyu.wbg.ContextUtil;

import java.util.concurrent.Callable;

public class SplashActivity extends BaseActivity {

    private ViewPager pager;
    private SplashPageIndicator pageIndicator;
    private SplashModel model;

    /**
     * Each message advances one page, or exits when the last page is showing. It reads model,
     * which showSplash sets before sending the first message.
     */
    private Handler autoSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int cur = pager.getCurrentItem();
            if (cur == model.items.size() - 1) {
                onBackPressed();
                return;
            }
            pager.setCurrentItem(cur + 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any swipe or settle restarts the countdown, so the page the user lands on still
                // gets the full model.duration before auto-advance.
                autoSwitchHandler.removeMessages(0);
                autoSwitchHandler.sendEmptyMessageDelayed(0, model.duration);
            }
        });
        pageIndicator = (SplashPageIndicator) findViewById(R.id.indicator);

        findViewById(R.id.btn_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        Task.callInBackground(new Callable<SplashModel>() {

            @Override
            public SplashModel call() throws Exception {
                String json = SecurePref.getInstance().getSplashData();
                // No cached data yields a null model, which the continuation treats as nothing to
                // show.
                if (TextUtils.isEmpty(json))
                    return null;
                return Convert.fromJson(json, SplashModel.class);
            }
        }).onSuccess(new Continuation<SplashModel, Boolean>() {
            @Override
            public Boolean then(Task<SplashModel> task) throws Exception {
                SplashModel model = task.getResult();
                long now = System.currentTimeMillis();
                // A zero startAt or endAt means no bound on that side. For example, with startAt
                // 1000, endAt 0 and now 1500 the splash is shown, but endAt 1200 would make it
                // exit.
                if (null != model && null != model.items && false == model.items.isEmpty()
                        && (model.startAt == 0 || now >= model.startAt)
                        && (model.endAt == 0 || now <= model.endAt)) {
                    showSplash(model);
                } else {
                    onBackPressed();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showSplash(SplashModel model) {
        this.model = model;
        pager.setAdapter(new SplashAdapter());
        // Keeps every page besides the current one alive: 3 items give a limit of 2, and a single
        // item still gets the minimum of 1.
        pager.setOffscreenPageLimit(Math.max(1, this.model.items.size() - 1));
        // The indicator is wired up only when there is more than one page to switch between.
        if (this.model.items.size() > 1) {
            pageIndicator.setViewPager(pager);
            pageIndicator.notifyDataSetChanged();
        }

        // Starts the auto-advance countdown, which is restarted whenever the pager's scroll state
        // changes.
        autoSwitchHandler.sendEmptyMessageDelayed(0, model.duration);
    }

    private class SplashAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return null == model ? 0 : model.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(SplashActivity.this, R.layout.preview_item, null);

            final SplashModel.Item item = model.items.get(position);
            SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.img_view);
            setImg(img, item.getUrl());

            if (TextUtils.isEmpty(item.action) == false) {
                img.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("gct://webactivity?from=splash&url=" + item.action));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            App.showToast("啊噢，出了点问题，请稍后再试～");
                        }
                        // Finishes whether or not the launch worked. This path calls finish()
                        // directly, so openMainPage is not run here.
                        finish();
                    }
                });
            }
            // The inflated view is both added to the container and returned as the page key, which
            // isViewFromObject compares by identity.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate its pages whenever the data set
            // changes.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public void setImg(final SimpleDraweeView imageView, final String url) {
        imageView.getHierarchy().setPlaceholderImage((Drawable) null);
        // Fresco passes image info as Object; the two overrides cast it and hand it to the typed
        // overloads below, and only the final image is acted on.
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                onFinalImageSet(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateImageSet(id, (ImageInfo) imageInfo);
            }

            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                // Resizes the view to the image's proportions: a 1080x1920 image gives an aspect
                // ratio of 0.5625.
                float q = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
                imageView.setAspectRatio(q);
            }

            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }
        };
        String wrapUrl = url;
        if (!wrapUrl.startsWith("http://")
                && !wrapUrl.startsWith("https://")
                && !wrapUrl.startsWith("file://")) {
            if (wrapUrl.startsWith("/"))
                wrapUrl = "file://" + wrapUrl;
            else
                wrapUrl = "";
        }
        imageView.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(wrapUrl))
                .setControllerListener(listener).setAutoPlayAnimations(true).build());
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the handler cannot switch pages or exit after the activity is
        // gone.
        autoSwitchHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Every exit except the image tap goes through here, so openMainPage runs before
        // finishing.
        AccountUtils.openMainPage(this);
        super.onBackPressed();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Each launch through this two-argument form gets a zoom-in/alpha-out transition, with the
        // animation ids looked up by name.
        super.overridePendingTransition(ContextUtil.getAnimId("zoomin"), ContextUtil.getAnimId("alphaout"));
    }

}
