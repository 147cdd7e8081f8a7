/*
 * Shows one collected text message: it reads the model from the intent key defined by
 * CollectionIMPictureActivity, fills the creator avatar, name and date, and shows the message text
 * in an emoticon-aware view with links applied. A missing model gives only an error toast.
 */
package com.pelvara.app.oa.collection;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

/**
 * 文本详情页面
 */
public class CollectionIMTextActivity extends BaseActivity {

    private SimpleDraweeView avatar;
    private TextView createrName;
    private TextView date;
    private EmoticonsTextView messageText;

    private CollectionModel collectionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_imtext_detail);
        initToolbar();
        initViews();
        loadIntentData();
        bindData();
    }

    private void initViews() {
        avatar = (SimpleDraweeView) findViewById(R.id.avatar_collection_detail);
        createrName = (TextView) findViewById(R.id.createrName_collection_detail);
        date = (TextView) findViewById(R.id.date_collection_detail);
        messageText = (EmoticonsTextView) findViewById(R.id.message_collection_detail);

        setTitle("详情");
    }

    private void loadIntentData() {
        // A missing extra leaves the model null, which bindData reports with a toast.
        collectionModel = (CollectionModel) getIntent().getSerializableExtra(
                CollectionIMPictureActivity.INTENT_EXTRA_FLAG_COLLECTION_MODEL);

    }

    private void bindData() {
        if (collectionModel != null) {

            if (collectionModel.createdByIdInfo != null) {
                avatar.setImageURI(ImageUtil.buildUrl(collectionModel.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                createrName.setText(collectionModel.createdByIdInfo.fullname);
            } else {
                // A bundled placeholder image and an empty name are used when no creator info is
                // present.
                avatar.setImageURI(Uri.parse("res:///2130839336"));
                createrName.setText("");
            }
            if (!TextUtils.isEmpty(collectionModel.createdAt)) {
                date.setText(DateUtils.formatChineseSmartDateTime(collectionModel.createdAt));
            }
            // msgObject is dereferenced without a null check; empty text leaves the view as laid
            // out.
            if (!TextUtils.isEmpty(collectionModel.msgObject.text)) {
                messageText.setText(collectionModel.msgObject.text);
                // Links are applied after setText so they act on the text just shown.
                CommonFunc.applyLinks(messageText,this);
            }
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }
}
