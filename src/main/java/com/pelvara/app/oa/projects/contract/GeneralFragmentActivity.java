/*
 * Shows any Fragment class in a shared screen. Callers use startAction to put the fragment class
 * under "clz" and a title under "title", plus any extra arguments. onCreate reads these back, sets
 * the toolbar title, builds the fragment by reflection and adds it to content_container. All of
 * the intent's extras become the fragment's arguments.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * 公用一级Fragment容器
 */

public class GeneralFragmentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_fragment_layout);
        // The toolbar is set up before setTitle runs below, so the title goes to a view that
        // already exists.
        initToolbar();
        Intent intent = getIntent();
        if(null != intent) {
            // A Class object is Serializable, so it travels in the intent as a serializable extra
            // and is cast back here.
            Class<?> clz = (Class<?>) intent.getSerializableExtra("clz");
            String title = intent.getStringExtra("title");
            if(!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            // The arguments passed to the fragment are the whole extras bundle, so they also hold
            // the "title" and "clz" entries.
            Bundle bundle = intent.getExtras();
            if(null != clz) {
                Fragment fragment = null;
                try {
                    // The fragment is loaded by name and built with newInstance, which needs a
                    // public no-argument constructor. If that fails, the exception is printed and
                    // the container stays empty.
                    fragment = (Fragment) Class.forName(clz.getName()).newInstance();
                    if(null != fragment) {
                        fragment.setArguments(bundle);
                    }
                    // commitAllowingStateLoss lets the add go through even if the activity's state
                    // has already been saved.
                    getSupportFragmentManager().beginTransaction().add(R.id.content_container, fragment).commitAllowingStateLoss();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void startAction(Context context, Class<?> clz, String title) {
        Intent intent = new Intent(context, GeneralFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("clz", clz);
        context.startActivity(intent);
    }

    public static void startAction(Context context, Class<?> clz, Bundle bundle, String title) {
        Intent intent = new Intent(context, GeneralFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("clz", clz);
        // The bundle is merged after "title" and "clz" are set, so a bundle key with either name
        // replaces that value.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
