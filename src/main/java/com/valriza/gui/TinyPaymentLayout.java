package com.valriza.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TinyPaymentLayout extends PaymentLayout
{
    public TinyPaymentLayout(Context context)
    {
        super(context);
    }

    @Override
    public View createView()
    {
        LinearLayout rootLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(dp2px(300F), dp2px(240F));
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/background.9.png"));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(getTitlePanel());
        View splitline = new View(mContext);
        splitline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1F)));
        splitline.setBackgroundColor(Color.parseColor("#b2b2b2"));
        rootLayout.addView(splitline);
        rootLayout.addView(getContentPanel());
        rootLayout.addView(getButtonPanel());
        rootLayout.addView(getAboutPanel());
        return rootLayout;
    }

    public View getTitlePanel()
    {
        LinearLayout titleLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(50F));
        titleLayout.setLayoutParams(titleParam);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER);
        ImageView logoImage = new ImageView(mContext);
        logoImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        String operator = getSimOperator();
        if(operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
            logoImage.setImageBitmap(getBitmapFromAssets("paylayout/res/mobile_icon.png"));
        else
        if(operator.equals("46001"))
            logoImage.setImageBitmap(getBitmapFromAssets("paylayout/res/unicom_icon.png"));
        else
        if(operator.equals("46003"))
            logoImage.setImageBitmap(getBitmapFromAssets("paylayout/res/telecom_icon.png"));
        titleLayout.addView(logoImage);
        TextView logoText = new TextView(mContext);
        LinearLayout.LayoutParams logoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logoParam.setMargins(0, 0, 0, 0);
        logoText.setLayoutParams(logoParam);
        logoText.setTextColor(Color.parseColor("#46b200"));
        logoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
        logoText.setText("\u8BDD\u8D39\u652F\u4ED8\u4E2D\u5FC3");
        titleLayout.addView(logoText);
        return titleLayout;
    }

    public View getContentPanel()
    {
        LinearLayout contentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(80F));
        contentParam.setMargins(dp2px(13F), dp2px(10F), 0, 0);
        contentLayout.setLayoutParams(contentParam);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout sublayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(0F));
        subParam.weight = 1.0F;
        sublayout.setLayoutParams(subParam);
        sublayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(sublayout);
        TextView header = new TextView(mContext);
        LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headerParam.gravity = Gravity.CENTER;
        header.setLayoutParams(headerParam);
        header.setTextColor(Color.parseColor("#586d48"));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        header.setText("\u6E38\u620F\u540D\u79F0\uFF1A");
        sublayout.addView(header);
        TextView value = new TextView(mContext);
        value.setId(0);
        LinearLayout.LayoutParams valueParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        valueParam.setMargins(dp2px(18F), 0, 0, 0);
        valueParam.gravity = Gravity.CENTER;
        value.setLayoutParams(valueParam);
        value.setTextColor(Color.parseColor("#586d48"));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        sublayout.addView(value);
        sublayout = new LinearLayout(mContext);
        subParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(0F));
        subParam.weight = 1.0F;
        sublayout.setLayoutParams(subParam);
        sublayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(sublayout);
        header = new TextView(mContext);
        headerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headerParam.gravity = Gravity.CENTER;
        header.setLayoutParams(headerParam);
        header.setTextColor(Color.parseColor("#586d48"));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        header.setText("\u9053\u5177\u540D\u79F0\uFF1A");
        sublayout.addView(header);
        value = new TextView(mContext);
        value.setId(1);
        valueParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        valueParam.setMargins(dp2px(18F), 0, 0, 0);
        valueParam.gravity = Gravity.CENTER;
        value.setLayoutParams(valueParam);
        value.setTextColor(Color.parseColor("#586d48"));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        sublayout.addView(value);
        sublayout = new LinearLayout(mContext);
        subParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        subParam.weight = 1.0F;
        sublayout.setLayoutParams(subParam);
        sublayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(sublayout);
        header = new TextView(mContext);
        headerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headerParam.gravity = Gravity.CENTER;
        header.setLayoutParams(headerParam);
        header.setTextColor(Color.parseColor("#586d48"));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        header.setText("\u9053\u5177\u4EF7\u683C\uFF1A");
        sublayout.addView(header);
        value = new TextView(mContext);
        value.setId(2);
        valueParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        valueParam.setMargins(dp2px(18F), 0, 0, 0);
        valueParam.gravity = Gravity.CENTER;
        value.setLayoutParams(valueParam);
        value.setTextColor(Color.parseColor("#f58858"));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        sublayout.addView(value);
        return contentLayout;
    }

    public View getButtonPanel()
    {
        LinearLayout buttonLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(40F));
        buttonLayout.setLayoutParams(buttonLayoutParam);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button button = new Button(mContext);
        button.setId(4);
        LinearLayout.LayoutParams returnButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        returnButtonParams.weight = 1.0F;
        returnButtonParams.gravity = Gravity.CENTER;
        returnButtonParams.setMargins(dp2px(10F), 0, dp2px(5F), 0);
        button.setLayoutParams(returnButtonParams);
        button.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/button_cancel.9.png"));
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        button.setText("\u53D6\u6D88");
        buttonLayout.addView(button);
        button = new Button(mContext);
        button.setId(3);
        LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        okButtonParams.weight = 1.0F;
        okButtonParams.gravity = Gravity.CENTER;
        okButtonParams.setMargins(dp2px(5F), 0, dp2px(10F), 0);
        button.setLayoutParams(okButtonParams);
        button.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/button_ok.9.png"));
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        button.setText("\u786E\u8BA4");
        buttonLayout.addView(button);
        return buttonLayout;
    }

    public View getAboutPanel()
    {
        LinearLayout aboutLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams aboutLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        aboutLayout.setGravity(Gravity.CENTER);
        aboutLayout.setLayoutParams(aboutLayoutParam);
        aboutLayout.setOrientation(LinearLayout.VERTICAL);
        TextView aboutText = new TextView(mContext);
        LinearLayout.LayoutParams aboutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        aboutParam.weight = 1.0F;
        aboutParam.gravity = Gravity.CENTER;
        aboutText.setLayoutParams(aboutParam);
        aboutText.setGravity(Gravity.CENTER);
        aboutText.setTextColor(Color.parseColor("#b2b2b2"));
        aboutText.setText("\u5C06\u901A\u8FC7\u77ED\u4FE1\u4ECE\u60A8\u7684\u624B\u673A\u8BDD\u8D39\u4E2D\u652F\u4ED8(\u4E0D\u542B\u901A\u8BAF\u8D39)");
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        aboutLayout.addView(aboutText);
        LinearLayout sublayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        subParam.weight = 1.0F;
        subParam.gravity = Gravity.CENTER;
        sublayout.setLayoutParams(subParam);
        sublayout.setGravity(Gravity.CENTER);
        sublayout.setOrientation(LinearLayout.HORIZONTAL);
        aboutLayout.addView(sublayout);
        aboutText = new TextView(mContext);
        aboutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        aboutParam.gravity = Gravity.CENTER;
        aboutText.setLayoutParams(aboutParam);
        aboutText.setTextColor(Color.parseColor("#b2b2b2"));
        aboutText.setText("\u5BA2\u670D\u7535\u8BDD\uFF1A");
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        sublayout.addView(aboutText);
        aboutText = new TextView(mContext);
        aboutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        aboutParam.gravity = Gravity.CENTER;
        aboutText.setLayoutParams(aboutParam);
        aboutText.setTextColor(Color.parseColor("#589bca"));
        aboutText.setText("4000000000");
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        sublayout.addView(aboutText);
        return aboutLayout;
    }
}
