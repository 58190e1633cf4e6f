/*
 * Shows the rule text from the current session's login result in a scrollable dialog.
 * DialogBase.show builds the layout through createView, wires the close icon returned by
 * getCloseView, and then calls bindContent to fill in the text.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.utils.ResUtils;

public class RulesDialog extends DialogBase {
    private LoginResult loginResult;

    private TextView rulesText;
    private ScrollView scrollView;
    private ImageView closeIcon;

    /**
     * This class keeps its own copy of the context because the one stored by DialogBase is private
     * to it.
     */
    private Context context;

    public RulesDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createView() {

        View view = View.inflate(context, ResUtils.getLayoutId(context, "dialog_activity_rules"), null);
        closeIcon = (ImageView)  view.findViewById(ResUtils.getId(context, "iv_close"));
        rulesText = (TextView) view.findViewById(ResUtils.getId(context, "tv_activity_rules_content"));
        scrollView = (ScrollView) view.findViewById(ResUtils.getId(context, "slv_rules"));

        return view;
    }

    @Override
    public View getCloseView() {
        return closeIcon;
    }

    @Override
    public Object bindContent() {
        loginResult = PlatformManager.getInstance().getBaseInfo().loginResult;
        // Turns each literal backslash-n pair in the rule into a real line break, so a rule sent
        // as the characters a, \, n, b shows as two lines; getRule() must not return null here,
        // because replace is called on it directly.
        String rulesContent = loginResult.getRule().replace("\\n","\n");
        rulesText.setText(rulesContent);

        return true;
    }

}
