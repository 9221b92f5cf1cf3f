/*
 * A title bar view. The constructor reads the XML attributes into fields, then inflates
 * view_simple_title, applies those values to its children and adds the result to itself. Clicks on
 * the back image, right image and right text go to a ClickListener supplied later through
 * setListener. The public setters change the inflated children afterwards. handleTypedArray must
 * run before initView, because initView only reads the fields it fills.
 */
package com.lorbedor.test.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.lorbedor.test.R;

/**
 * 通用标题栏
 */
public class SimpleTitle extends RelativeLayout {

    private Context mContext;

    /**
     * 0 means unset and is skipped in initView, so a fully transparent black set as a color
     * attribute is ignored as well.
     */
    private int mBgColor; // 背景的颜色
    private String mTitle; // 左边的标题
    private String mRightText; // 右边文字

    private Drawable mLeftImg; // 左边的图片
    private Drawable mRightImg; // 右边的图片

    private float mImgWidth; // 图片的宽度
    private float mImgHeight; // 图片的高度

    private boolean mShowBottomLine; // 显示底部线

    private Drawable mBgDrawable; // 标题栏背景图

    /**
     * After attribute parsing this holds a resolved color, but after setRightText it holds a color
     * resource id.
     */
    private int mRightTextColor; // 右边文字的颜色

    private RelativeLayout mRlTitle;
    private TextView mTvTitle, mTvRightText;
    private ImageView mIvRight;
    private View mBottomLine;

    private ClickListener mListener;

    public SimpleTitle(Context context) {
        this(context, null);
    }

    public SimpleTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        handleTypedArray(attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false, so the layout is built with params from this view but is not
        // added yet. addView at the end attaches it once it is fully configured.
        View view = inflater.inflate(R.layout.view_simple_title, this, false);
        mRlTitle = view.findViewById(R.id.rl_title);
        ImageView ivBack = view.findViewById(R.id.iv_back);
        mTvTitle = view.findViewById(R.id.tv_title);
        mIvRight = view.findViewById(R.id.iv_search);
        mTvRightText = view.findViewById(R.id.tv_right_text);
        mBottomLine = view.findViewById(R.id.view_line_bottom);

        // 加载标题栏背景颜色
        if (mBgColor != 0) {
            mRlTitle.setBackgroundColor(mBgColor);
        }
        // 加载标题栏背景图
        if (mBgDrawable != null) {
            // The drawable is applied after the color, so when both attributes are given the
            // drawable replaces the color.
            mRlTitle.setBackground(mBgDrawable);
        }

        // A missing or empty title leaves the text that the layout defines.
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }

        // 加载左边的图片
        if (mLeftImg != null) {
            ivBack.setImageDrawable(mLeftImg);
        }

        // 加载右边的图片
        if (mRightImg != null) {
            // The right image becomes visible only when an image attribute is given;
            // setRightImgVisible can change that later.
            mIvRight.setVisibility(VISIBLE);
            mIvRight.setImageDrawable(mRightImg);
        }

        // 加载文字
        if (!TextUtils.isEmpty(mRightText)) {
            mTvRightText.setVisibility(VISIBLE);
            mTvRightText.setText(mRightText);
            // The attribute color is applied only together with non-empty right text.
            if (mRightTextColor != 0) {
                mTvRightText.setTextColor(mRightTextColor);
            }
        }

        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler reads mListener at click time, so a listener set after construction
                // works, and earlier clicks do nothing.
                if (mListener != null) {
                    mListener.leftClick();
                }
            }
        });

        mIvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.rightImgClick();
                }
            }
        });

        mTvRightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.rightTextClick();
                }
            }
        });
        // 是否显示背景线
        mBottomLine.setVisibility(mShowBottomLine ? VISIBLE : GONE);

        addView(view);
    }

    private void handleTypedArray(AttributeSet attrs) {
        // The array is recycled at the end, so every value must be copied into a field before
        // that.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.SimpleTitle);
        mBgColor = typedArray.getColor(R.styleable.SimpleTitle_title_bg_color, 0); // 默认是没有的
        mRightTextColor = typedArray.getColor(R.styleable.SimpleTitle_title_right_text_color, 0); // 默认是没有的

        mTitle = typedArray.getString(R.styleable.SimpleTitle_title_text);
        mRightText = typedArray.getString(R.styleable.SimpleTitle_title_right_text);

        mLeftImg = typedArray.getDrawable(R.styleable.SimpleTitle_title_left_img);
        mRightImg = typedArray.getDrawable(R.styleable.SimpleTitle_title_right_img);

        // -1 marks an absent image size.
        mImgWidth = typedArray.getDimension(R.styleable.SimpleTitle_title_img_width, -1);
        mImgHeight = typedArray.getDimension(R.styleable.SimpleTitle_title_img_height, -1);

        // The bottom line is shown unless the attribute turns it off.
        mShowBottomLine = typedArray.getBoolean(R.styleable.SimpleTitle_title_show_bottom_line, true);

        mBgDrawable = typedArray.getDrawable(R.styleable.SimpleTitle_title_bg_drawable);

        typedArray.recycle();
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Relies on initView having filled mTvTitle; every constructor path runs it.
        mTvTitle.setText(title);
    }

    /**
     * 是否显示右边定位图片
     */
    public void setRightImgVisible(boolean show) {
        mIvRight.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置右边文字
     *
     * @param rightText  文字内容
     * @param colorResId 文字颜色
     */
    public void setRightText(String rightText, @ColorRes int colorResId) {
        // Null or empty text is ignored entirely, so this call cannot hide the right text or clear
        // it.
        if (!TextUtils.isEmpty(rightText)) {
            mRightText = rightText;
            mTvRightText.setVisibility(VISIBLE);
            mTvRightText.setText(mRightText);

            // 文字颜色
            if (colorResId != 0) {
                mRightTextColor = colorResId;
                mTvRightText.setTextColor(ContextCompat.getColor(mContext, mRightTextColor));
            }
        }
    }

    /**
     * 设置标题背景
     */
    public void setTitleBgRes(@DrawableRes int resId){
        // Replaces any background color or drawable that came from the attributes.
        mRlTitle.setBackgroundResource(resId);
    }

    /**
     * 设置底部线隐藏
     */
    public void setBottomLine(boolean bShow) {
        // The new value is stored and applied to the bottom line at once.
        mShowBottomLine = bShow;
        mBottomLine.setVisibility(mShowBottomLine ? VISIBLE : GONE);
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }


    /**
     * Only leftClick must be implemented; both right-side callbacks do nothing unless overridden.
     */
    public static abstract class ClickListener {
        public abstract void leftClick();

        public void rightImgClick() {
        }

        public void rightTextClick() {
        }
    }


}
