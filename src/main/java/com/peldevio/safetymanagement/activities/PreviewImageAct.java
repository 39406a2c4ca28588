/*
 * Loads the image at the "url" extra into one ImageView with Glide at high priority, showing a
 * fallback drawable if loading fails, and the back icon closes the screen.
 */
package com.peldevio.safetymanagement.activities;

import android.widget.ImageView;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

public class PreviewImageAct extends BaseActivity {
    @Override
    protected void findViewById() {
        ImageView iv = findViewById(R.id.iv);
        RequestOptions options = new RequestOptions().error(R.drawable.upload_ic_load_fail).priority(Priority.HIGH);
        Glide.with(this).load(getIntent().getStringExtra("url")).apply(options).into(iv);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    @Override
    protected int initView() {
        return R.layout.act_preview_image;
    }
}
