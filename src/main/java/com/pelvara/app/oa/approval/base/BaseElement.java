/*
 * Abstract base for one approval form element, built from an ApprovalOptionsModel. The constructor
 * derives the key, name, required flag, unit and placeholder, and turns editing off for forbidden
 * models. getView inflates a shared row layout on first use; subclasses supply the content view,
 * its binding, its hint and the change listener. Values come in through setValue or
 * setValueAndNotify and go out through getValue and getModel, while checkValid applies the
 * required rules. onModelBound runs in the constructor before any view exists and again at the end
 * of initView, so overrides must work in both states.
 */
package com.pelvara.app.oa.approval.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * T is the element's value type; V is the type of the content view placed in the row's container.
 */
public abstract class BaseElement<T, V extends View>
        implements View.OnClickListener, IElement<T> {
    /***
     * 上下文对象
     */
    protected Context context;
    /***
     * 模型数据
     */
    protected ApprovalOptionsModel model;
    /***
     * 元素值
     */
    protected T value;
    /***
     * 是否是可编辑模式
     */
    protected boolean editable;
    /***
     * 元素名称, id, 单位, placeholder
     */
    protected String name, key, unit, placeholder;
    /***
     * 是否是校验项
     */
    protected boolean required;
    /***
     * 需要添加的View
     */
    protected View rootView, hintLayout;
    /***
     * 容器
     */
    protected RelativeLayout container;
    /***
     * 标题
     */
    protected TextView titleView, unitView;
    /***
     * 必填项*号
     */
    protected TextView asteriskView;
    /***
     * 数据变化监听
     */
    protected IChangeDataListener<T> changeListener;
    /***
     * xml解析工具
     */
    protected LayoutInflater inflater;
    /**
     * 内容View
     */
    protected V contentView;
    /**
     * 箭头View
     */
    protected ImageView arrowView;

    /**
     * 数据变化监听器
     */
    protected OnDataChangedListener dataChangedListener;

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    /**
     * model must be non-null. The key is the model id, or getKey() when the id is empty. A
     * forbidden model forces editable to false whatever was passed in. onModelBound and then
     * initData run before any view exists.
     */
    public BaseElement(final Context context, final
                       ApprovalOptionsModel model,
                       final boolean editable) {
        this.context = context;
        this.editable = editable;
        this.model = model;
        this.key = TextUtils.isEmpty(model.getId()) ? model.getKey() : model.getId();
        this.name = model.getName();
        this.required = model.propertiesRequird();
        this.unit = model.propertiesUnit();
        this.placeholder = model.propertiesPlaceholder();

        if (model.propertiesForbidden()) this.editable = false;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onModelBound(this.model);
        initData();
    }

    /**
     * Empty hook, called last in the constructor; subclasses may override it to prepare the
     * initial value.
     */
    public void initData() {
    }

    /**
     * 获取元素
     */
    @Override
    public View getView() {
        // The first call builds the view. Later calls rebind the current value into the existing
        // content view and return the same rootView.
        if (rootView == null) {
            initView();
        } else if (contentView != null) {
            bindContent(contentView, value);
        }
        return rootView;
    }

    /**
     * 初始化View
     */
    protected void initView() {
        // Inflated with a null parent, so the row's layout params are set explicitly below.
        rootView = inflater.inflate(R.layout.base_element_layout, null);
        titleView = (TextView) rootView.findViewById(R.id.element_title);
        unitView = (TextView) rootView.findViewById(R.id.element_unit);
        arrowView = (ImageView) rootView.findViewById(R.id.element_arrow);
        asteriskView = (TextView) rootView.findViewById(R.id.tv_asterisk);
        hintLayout = rootView.findViewById(R.id.layout_hint);
        container = (RelativeLayout) rootView.findViewById(R.id.element_container);

        // INVISIBLE rather than GONE keeps the arrow's space, so content lines up whether or not
        // the arrow shows.
        if (isArrowVisible()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.INVISIBLE);
        }

        //内容布局
        contentView = createContentView(context, inflater);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        if (contentView != null) container.addView(contentView);

        //数据监听
        changeListener = createChangeListener();
        // Read-only elements get no click listener, so onClick and changeListener never fire for
        // them.
        if (editable) {
            rootView.setOnClickListener(this);
        }
        updateTitleAndUnit();
        // The second onModelBound call, made now that the title, unit and content views exist.
        onModelBound(model);
    }

    /**
     * 获取布局参数
     */
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.approval_left_margin),
                context.getResources().getDimensionPixelOffset(R.dimen.approval_top_margin),
                context.getResources().getDimensionPixelOffset(R.dimen.approval_right_container_margin),
                context.getResources().getDimensionPixelOffset(R.dimen.approval_bottom_margin));
        return params;
    }

    /**
     * 创建TextView
     */
    protected TextView createTextView(final Context context) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setHintTextColor(Color.parseColor("#999999"));
        // Only read-only text is made selectable.
        if (!editable) textView.setTextIsSelectable(true);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(createLayoutParams());
        return textView;
    }


    /**
     * 数据是否有效
     */
    @Override
    public boolean checkValid() {
        //必填项检查
        if (required) {
            // For required fields, a null value or isEmpty() returning true fails with a toast
            // and a flash of the hint overlay; otherwise isDataValid decides. Optional fields pass
            // when empty, forbidden or isEmpty() is true, and only otherwise fall back to
            // isDataValid.
            if (value == null || isEmpty()) {
                // The toast puts the element name in quotes before the required message; for
                // example, name Amount gives "Amount" followed by that message.
                showToast("\"" + name + "\"" + context.getString(R.string.eleent_required_msg));
                // Does nothing until initView has created the hint overlay and the row.
                playHintAnimation();
                return false;
            }
            return isDataValid();
        }
        return value == null
                || model.propertiesForbidden()
                || isEmpty() || isDataValid();
    }

    /**
     * 获取元素值
     */
    @Override
    public T getValue() {
        // While isEmpty() is true the element reports no value, even if one is held.
        if (isEmpty()) {
            return null;
        }
        return value;
    }


    /**
     * 获取名称
     */
    @Override
    public String getName() {
        // Returns the id-preferred key from the constructor, not the display name.
        return key;
    }

    /**
     * 获取类型
     */
    @Override
    public String getType() {
        // externalData elements report their external type from the properties instead. A null
        // model gives an empty string.
        String type = model == null ? "" : model.getType();
        if ("externalData".equals(type)) {
            return model.propertiesExternalType();
        }
        return type;
    }


    /**
     * 设置值,并且通知model的值改变了,正常保存值
     */
    protected void setValueAndNotify(@Nullable T value, boolean notify) {
        this.value = value;
        // Before initView, contentView is null, so the value is only stored and is bound later by
        // getView.
        if (contentView != null) bindContent(contentView, this.value);

        // The listener receives model.getKey(), not the id-preferred key reported by getName, and
        // only when notify is set. The content view is rebound either way.
        if (dataChangedListener != null) {
            if (notify) {
                dataChangedListener.onDataChanged(model.getKey());
            }
        }
    }

    /**
     * 设置值,值改变了但是不进行通知model的值改变了
     */
    protected void setValue(@Nullable T value) {
        // Stores the value without rebinding the view or notifying any listener.
        this.value = value;
    }


    /**
     * 获取模型数据
     */
    @Override
    public ApprovalOptionsModel getModel() {
        // The value is copied into the model only when non-null, so clearing an element to null
        // leaves the model's previous value in place.
        if (model != null && value != null) {
            model.setValue(value);
        }
        return model;
    }

    @Override
    public void reset() {

    }

    /**
     * 更新标题和单位
     */
    protected void updateTitleAndUnit() {
        if (model == null) return;

        titleView.setText(name);
        // The unit view is only ever made visible here, never hidden. A unit shows with a leading
        // space, so "kg" becomes " kg".
        if (unit != null && !TextUtils.isEmpty(unit)) {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(String.format(" %s", unit));
        }

        // The asterisk follows the required flag only in modes 0 and 1; mode 2 always hides it.
        if (!isAsteriskShown()) {
            asteriskView.setVisibility(View.GONE);//强制不显示星号
        } else {
            asteriskView.setVisibility(required ? View.VISIBLE : View.GONE);//根据配置显示与否
        }

        setContentHint(contentView, placeholder);
    }

    /**
     * 星号是否要展示
     */
    protected boolean isAsteriskShown() {
        return getDisplayMode() == 0 || getDisplayMode() == 1;
    }

    /**
     * 模式
     */
    protected int getDisplayMode() {
        // Returns 0 when editable, 1 when read-only because the model is forbidden, and 2 when
        // read-only otherwise. A model forbidden at construction always gives 1, because the
        // constructor clears editable.
        if (editable) {
            return 0;
        } else {
            if (model.propertiesForbidden()) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * 吐司
     */
    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (changeListener != null) {
            // Passes getValue(), which is null whenever isEmpty() is true.
            changeListener.onDataChanged(getValue());
        }
    }

    @Override
    public String getPosition() {
        // Falls back to Object.toString() when the model id is empty, so id-less elements still
        // get a distinct position per instance.
        return TextUtils.isEmpty(model.getId()) ? toString() : model.getId();
    }

    /**
     * 检查数据是否有效
     */
    protected boolean isDataValid() {
        // The default accepts any value; subclasses override it to add format checks used by
        // checkValid.
        return true;
    }

    /**
     * 是否显示箭头
     */
    protected boolean isArrowVisible() {
        // The default hides the arrow; initView reads this once, when the row is created.
        return false;
    }

    /**
     * 显示提示
     */
    private void playHintAnimation() {
        if (hintLayout == null || rootView == null) return;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
        // The overlay is sized to the row's current height, so the flash covers the whole row.
        p.height = rootView.getHeight();
        hintLayout.setLayoutParams(p);
        hintLayout.setVisibility(View.VISIBLE);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintLayout, "alpha", 0f, 1f);
        fadeIn.setDuration(100);
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintLayout, "alpha", 1f, 0f);
        fadeOut.setDuration(100);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        fadeOut.addListener(new Animator.AnimatorListener() {
            int count = 0;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // count is per call. The first fade-out end restarts fadeIn and sets count to 1;
                // the second hides the overlay. That gives two flashes of about 400 ms in total.
                if (count == 1) {
                    hintLayout.setVisibility(View.GONE);
                } else {
                    fadeIn.start();
                    count++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeIn.start();
    }

    /**
     * 创建内容View
     */
    protected abstract V createContentView(Context context, LayoutInflater inflater);

    /**
     * 创建监听
     */
    protected abstract IChangeDataListener<T> createChangeListener();

    /**
     * 更新内容
     */
    protected abstract void bindContent(V contentView, @Nullable T value);

    /**
     * 设置内容Hint
     */
    protected abstract void setContentHint(V contentView, String placeholder);

    /**
     * 处理Model
     */
    protected abstract void onModelBound(ApprovalOptionsModel model);

}
