/*
 * Remembers a tag and a callback when network-disk file picking starts. Files later passed to
 * dispatchFiles are handed back to that callback along with the tag. INetDiskProxy lets a
 * component expose its proxy so picker results can be routed to dispatchFiles.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 网盘对接代理,封装的功能是可以传出标志tag,用以进行选取多种文件之间的区分.
 * <p>
 * 其实这个类的主要功能都是由 NetDiskModule 模块开放的
 * {@link com.pelvara.app.oa.networkdisk.NetDiskModule#chooseFiles(Context, List, int)} 实现的.
 * <p>
 *
 * @see NetDiskModule
 */
public class NetDiskProxy {

    private Context context;
    private String chooseTag;
    private INetDiskChoose chooseCallback;

    public interface INetDiskProxy {
        NetDiskProxy getNetDiskProxy();
    }

    public interface INetDiskChoose {
        void onFilesSelected(String tag, List<CommonFileModel> files);
    }

    public NetDiskProxy(Context context) {
        this.context = context;
    }

    /**
     * 记录tag和回调后打开网盘选择文件
     */
    public void startChoose(String tag, List<CommonFileModel> selectFiles,
                            NetDiskProxy.INetDiskChoose callback) {
        // Only one pending choice is held, so a new startChoose overwrites the tag and callback of
        // an earlier one.
        chooseTag = tag;
        chooseCallback = callback;

        NetDiskModule.getInstance().chooseFiles(context,
                selectFiles,
                8);
    }

    /**
     * Nothing is delivered when no choice has started, the tag is empty or files is null. The tag
     * and callback are kept after delivery, so a second dispatch reaches the same callback.
     */
    public void dispatchFiles(List<CommonFileModel> files) {
        //将选定的文件和当前tag绑定之后返回
        if (files != null
                && chooseCallback != null
                && chooseTag != null && !TextUtils.isEmpty(chooseTag)) {
            chooseCallback.onFilesSelected(chooseTag, files);
        }
    }
}
