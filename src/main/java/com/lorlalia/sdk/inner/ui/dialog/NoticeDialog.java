/*
 * Builds a notice dialog entirely in code: a scrollable header image and HTML notice above an
 * acknowledgement button and a check box pinned to the bottom. onCreate first computes every size
 * from dialogWidth and dialogHeight, using the plain ratios when OrientationConfig.orientation is
 * 0 and the Alt ratios otherwise. Only then does it call buildView, which reads those sizes. The
 * notice HTML is the first row of SettingStore, which is opened in buildView and closed when the
 * button is tapped. The button also saves the check box state under id 1 and calls
 * ControlUI.closeNotice.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.ui.BaseDialog;
import com.lorlalia.sdk.inner.ui.OrientationConfig;
import com.lorlalia.sdk.inner.ui.uiUtils;
import com.lorlalia.sdk.inner.utils.db.SettingStore;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Pixel sizes filled in by onCreate before buildView runs; they are 0 until then.
     */
    private int imageWidth;
    private int imageHeight;
    private int horizontalMargin;
    private int buttonTopMargin;
    private int buttonBottomMargin;
    private int buttonWidth;
    private int buttonHeight;
    private int checkWidth;
    private int checkHeight;
    private int scrollHeight;

    private int checkBottomMargin;

    private Bitmap checkedBitmap;
    private Bitmap uncheckedBitmap;

    /**
     * Each ratio is a fraction of dialogWidth or dialogHeight. The plain names apply when
     * orientation is 0 and the Alt names otherwise, while imageAspectRatio and checkAspectRatio
     * apply in both cases.
     */
    private static final float headerHeightRatio = 0.265f;

    private static final float dialogWidthRatio = 0.400f;

    private static final float scrollHeightRatioAlt = 0.759f;
    private static final float scrollHeightRatio = 0.741f;

    private static final float imageAspectRatio = 0.761f;
    private static final float imageWidthRatioAlt = 0.199f;
    private static final float imageWidthRatio = 0.179f;

    private static final float marginRatioAlt = 0.030f;
    private static final float marginRatio = 0.050f;

    private static final float buttonTopRatioAlt = 0.055f;
    private static final float buttonTopRatio = 0.049f;

    private static final float buttonBottomRatioAlt = 0.027f;
    private static final float buttonBottomRatio = 0.030f;

    private static final float buttonWidthRatioAlt = 0.487f;
    private static final float buttonHeightRatioAlt = 0.100f;

    private static final float buttonWidthRatio = 0.337f;
    private static final float buttonHeightRatio = 0.137f;

    private static final float checkMarginRatioAlt = 0.038f;
    private static final float checkMarginRatio = 0.033f;

    private static final float checkHeightRatioAlt = 0.028f;
    private static final float checkHeightRatio = 0.039f;

    /**
     * Width of the check box image as a multiple of its own height.
     */
    private static final float checkAspectRatio = 8.660f;

    private ImageView checkBox;
    /**
     * Starts true to match the checked bitmap that buildView first puts on the check box, and
     * onClick keeps the flag and the image in step.
     */
    public boolean agreed = true;
    /**
     * Plain ids set on the button and the check box, so onClick can tell them apart and the button
     * can be placed ABOVE the check box.
     */
    @IdRes
    int buttonId = 1;
    @IdRes int checkBoxId = 2;
    /**
     * Opened in buildView and closed only in the button's branch of onClick.
     */
    private SettingStore settingStore;

    public NoticeDialog(Context context){
        this(TYPE.NOTICE, context);
    }

    public NoticeDialog(TYPE type, Context context) {
        super(TYPE.NOTICE, context);
    }

    private View buildView(Context context) {
        // initLayout runs before any view is made, and all views here are created on dialogContext
        // rather than on the context argument.
        uiUtils.initLayout(uiUtils.LAYOUT.NOTICE, context);
        RelativeLayout dialogLayout = new RelativeLayout(this.dialogContext);
        // MATCH_PARENT makes the root fill the dialog's content area, and making it clickable
        // lets it take taps on its empty parts.
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogLayout.setLayoutParams(dialogParams);
        dialogLayout.setClickable(true);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(12);
        dialogLayout.setBackground(background);

        ScrollView scrollView = new ScrollView(this.dialogContext);
        // Only the scroll area has a fixed height. With dialogHeight 600 and orientation 0 it is
        // 444 px, placed at the top of the root, while the button and check box are anchored from
        // the bottom.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollHeight);
        scrollView.setLayoutParams(scrollParams);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFocusableInTouchMode(true);

        LinearLayout linearLayout = new LinearLayout(this.dialogContext);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linearParams);

        RelativeLayout imageLayout = new RelativeLayout(this.dialogContext);
        // The header band is dialogHeight times 0.265 tall, and the image sits centred inside it
        // at imageWidth by imageHeight.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dialogHeight * headerHeightRatio));

        ImageView imageView = new ImageView(this.dialogContext);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setImageBitmap(OrientationConfig.getBitmaps().get("qiqu_notice"));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        WebView webView = new WebView(this.dialogContext);
        webView.setPadding(horizontalMargin, 0, horizontalMargin, 0);

        settingStore = SettingStore.getInstance(dialogContext);
        settingStore.open();
        // queryAll must return at least one row, because get(0) is called directly. The first
        // row's content is loaded as HTML in UTF-8 with no base URL.
        webView.loadDataWithBaseURL(null, settingStore.queryAll().get(0).getContent(), "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        // WRAP_CONTENT makes the web view take its content's size inside the scrolling column.
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webViewParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);

        Button button = buildButton();

        checkBox = new ImageView(this.dialogContext);
        // The check box needs its id before layout, because the button's ABOVE rule looks it up
        // among the same parent's children.
        checkBox.setId(checkBoxId);
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(checkWidth, checkHeight);
        checkParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        checkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        checkParams.setMargins(0, 0, 0 , checkBottomMargin);
        checkBox.setLayoutParams(checkParams);
        checkBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
        checkedBitmap = OrientationConfig.getBitmaps().get("qiqu_cb_checked");
        uncheckedBitmap = OrientationConfig.getBitmaps().get("qiqu_cb_unchecked");
        // Starts on the checked image to match agreed being true.
        checkBox.setImageBitmap(checkedBitmap);
        checkBox.setClickable(true);

        imageLayout.addView(imageView, imageViewParams);

        linearLayout.addView(imageLayout, imageLayoutParams);

        linearLayout.addView(webView, webViewParams);

        // Children are drawn in the order they are added, so the scroll area, added last, is drawn
        // over the check box and button wherever they overlap.
        dialogLayout.addView(checkBox, checkParams);
        dialogLayout.addView(button);
        scrollView.addView(linearLayout);
        dialogLayout.addView(scrollView);

        checkBox.setOnClickListener(this);

        return dialogLayout;
    }

    private Button buildButton() {
        Button button = new Button(this.dialogContext);
        button.setText("我知道了");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        button.setId(buttonId);
        // ABOVE keeps the button's bottom edge above the check box's top edge, with
        // buttonBottomMargin as the gap between them.
        buttonParams.addRule(RelativeLayout.ABOVE, checkBoxId);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setShape(GradientDrawable.RECTANGLE);
        buttonDrawable.setColor(0xFFFEA501);
        // The 1 dp stroke width is converted to pixels by uiUtils.dp2px.
        buttonDrawable.setStroke(uiUtils.dp2px(1), 0xFFC9C9C9);
        buttonDrawable.setCornerRadius(10);
        button.setBackground(buttonDrawable);
        buttonParams.setMargins(horizontalMargin, buttonTopMargin, horizontalMargin, buttonBottomMargin);

        button.setLayoutParams(buttonParams);

        button.setOnClickListener(this);
        return button;
    }

    public boolean isChecked() {
        return agreed;
    }

    @Override
    public void onClick(View view) {
        // Each tap on the check box flips agreed and swaps the bitmap, so the image always shows
        // the current value.
        if (view.getId() == checkBoxId) {
            if(isChecked()){
                agreed = false;
                checkBox.setImageBitmap(uncheckedBitmap);
            } else {
                agreed = true;
                checkBox.setImageBitmap(checkedBitmap);
            }
        }

        // A checked box saves "0" and an unchecked box saves "1" under id 1L. The store is closed
        // here because onCreate disables cancelling, so this button is the only way out of the
        // dialog.
        if (view.getId() == buttonId) {
            if (isChecked()) {
                settingStore.update(1L, "0");
            } else {
                settingStore.update(1L, "1");
            }
            settingStore.close();
            ControlUI.getInstance().closeNotice();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example with dialogWidth 900, dialogHeight 600 and orientation 0: imageWidth (int)(900 ×
        // 0.179) = 161 and imageHeight (int)(161 × 0.761) = 122. buttonWidth is 303, buttonHeight
        // 82, checkHeight 23, checkWidth (int)(23 × 8.66) = 199 and scrollHeight 444. Every cast
        // truncates toward zero.
        if (OrientationConfig.orientation == 0) {
            imageWidth = (int) (dialogWidth * imageWidthRatio);
            imageHeight = (int) (imageWidth * imageAspectRatio);
            horizontalMargin = (int) (dialogWidth * marginRatio);
            buttonTopMargin = (int) (dialogHeight * buttonTopRatio);
            buttonWidth = (int) (dialogWidth * buttonWidthRatio);
            buttonHeight = (int) (dialogHeight * buttonHeightRatio);
            buttonBottomMargin = (int) (dialogHeight * buttonBottomRatio);
            checkBottomMargin = (int) (dialogHeight * checkMarginRatio);
            checkHeight = (int) (dialogHeight * checkHeightRatio);
            // The width is computed from the already truncated checkHeight, so rounding in the
            // height carries over into the width.
            checkWidth = (int) (checkHeight * checkAspectRatio);
            scrollHeight = (int) (dialogHeight * scrollHeightRatio);
        } else {
            imageWidth = (int) (dialogWidth * imageWidthRatioAlt);
            imageHeight = (int) (imageWidth * imageAspectRatio);
            horizontalMargin = (int) (dialogWidth * marginRatioAlt);
            buttonTopMargin = (int) (dialogHeight * buttonTopRatioAlt);
            buttonWidth = (int) (dialogWidth * buttonWidthRatioAlt);
            buttonHeight = (int) (dialogHeight * buttonHeightRatioAlt);
            buttonBottomMargin = (int) (dialogHeight * buttonBottomRatioAlt);
            checkBottomMargin = (int) (dialogHeight * checkMarginRatioAlt);
            checkHeight = (int) (dialogHeight * checkHeightRatioAlt);
            checkWidth = (int) (checkHeight * checkAspectRatio);
            scrollHeight = (int) (dialogHeight * scrollHeightRatioAlt);
        }

        // buildView is called only after every size above is set, because it reads them when it
        // creates its layout params.
        setContentView(buildView(dialogContext), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Back presses and outside touches are both disabled, so the button is the only way to
        // close the dialog and save the choice.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
