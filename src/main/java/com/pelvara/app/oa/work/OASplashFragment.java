package com.pelvara.app.oa.work;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One welcome page of the first start: a full-screen picture, the drawable given as the
 * "_imageid" argument.
 */
public class OASplashFragment extends Fragment {

    public static final String ARG_IMAGE_ID = "_imageid";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bundle args = getArguments();
        int imageId = args == null ? 0 : args.getInt(ARG_IMAGE_ID, 0);
        if (imageId != 0) {
            imageView.setImageResource(imageId);
        }
        return imageView;
    }
}
