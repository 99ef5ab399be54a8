/*
 * Shows one of two fixed texts, chosen by the intent's "NoticeType" int, with a back button that
 * closes the screen.
 */
package com.seldelin.read.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.missu.base.activity.BaseNoSwipActivity;
import com.seldelin.read.R;

/**协议页面: "NoticeType" 0 用户协议, 1 用户隐私保护政策*/
public class NoticeActivity extends BaseNoSwipActivity {

    private ImageView backButton;
    private TextView titleText;
    private TextView noticeText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.notice_title);
        noticeText = (TextView) findViewById(R.id.notice_text);
    }

    @Override
    protected void initData() {
        // Only 1 selects the privacy texts. A 0, a missing extra (which defaults to 0) and any
        // other value all show the agreement.
        if (getIntent().getIntExtra("NoticeType", 0) == 1) {
            titleText.setText(R.string.scr_notice_privacy_title);
            noticeText.setText(R.string.scr_notice_privacy_text);
        } else {
            titleText.setText(R.string.scr_notice_agreement_title);
            noticeText.setText(R.string.scr_notice_agreement_text);
        }
    }

    @Override
    protected void initListener() {
        // Back only finishes; no result is set for the caller.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
