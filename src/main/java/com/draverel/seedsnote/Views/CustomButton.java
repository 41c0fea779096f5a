/*
 * Draws a button with centred text on a rounded-rectangle GradientDrawable filled with one color.
 * All constructors reach the three-argument one, which reads radius and color from XML attributes
 * before init builds the background, because init consumes both fields. With no attributes the
 * radius stays the x6 dimension and the color stays 0, which is fully transparent.
 */
package com.draverel.seedsnote.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.draverel.seedsnote.R;

public class CustomButton extends AppCompatButton {
    public CustomButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        initAttris(attr);  // 初始化自定义属性
        init();
    }

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Initializers run after super() and before initAttris, so this default survives a null
     * attribute set.
     */
    private float radius = getResources().getDimension(R.dimen.x6);
    private int normalColor;

    private void init() {
        /*
         * 动态的配置shape背景
         */

        this.setGravity(Gravity.CENTER); // 文字居中



        gradientDrawable = new GradientDrawable();  //创建drawable
        gradientDrawable.setCornerRadius(radius);

        gradientDrawable.setColor(normalColor);

        this.setBackground(gradientDrawable);
    }


    private void initAttris(AttributeSet attr) {
        if (attr == null) {
            return;
        }

        // The radius read below is cast to int, so a size of 12.7 px becomes 12.
        TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.CustomButton);

        // 索引 1：圆角半径，索引 0：背景颜色
        radius = (int)a.getDimension(R.styleable.CustomButton_radius,  getResources().getDimension(R.dimen.x6));

        normalColor = a.getColor(R.styleable.CustomButton_normalColor, getResources().getColor(R.color.picture_color_blue));

        a.recycle();
    }

    private GradientDrawable gradientDrawable;
}
