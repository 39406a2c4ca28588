/*
 * Full-screen viewer for one picture, driven by the "data_type" and "link" extras. Type 1 loads a
 * local file path and offers a delete button that hands the link back to the caller as the
 * activity result. Type 2 loads a network URL with disk caching and hides the delete button. Any
 * other type hides delete and loads nothing.
 */
package com.peldevio.safetymanagement.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class ImageActivity extends BaseActivity {
    /**
     * 1 for a local file, 2 for a network URL, 0 when the extra is absent.
     */
    private int mType;
    private LinearLayout mLyBack;
    private LinearLayout mLyDelete;
    /**
     * File path for type 1 or URL for type 2.
     */
    private String mLink;
    private ImageView mIvPhoto;
    @Override
    protected int initView() {
        return R.layout.activity_image;
    }

    @Override
    protected void findViewById() {
        Intent intent=getIntent();
        mType=intent.getIntExtra("data_type",0);
        mLink=intent.getStringExtra("link");
        mLyBack=findViewById(R.id.ly_back_button);
        mLyDelete=findViewById(R.id.ly_delete_button);
        mIvPhoto=findViewById(R.id.photo_view);

        // type 1: local file that may be deleted, type 2: network image
        if(mType==1){
            // No file is deleted here: the caller receives RESULT_OK with "delete" true and the
            // same "link", and must remove the file or list entry itself.
            mLyDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("delete",true);
                    intent.putExtra("link",mLink);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            });
        }else{
            mLyDelete.setVisibility(View.GONE);
        }
        mLyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after mType and mLink are read, since the type chooses the load and the link feeds
        // it.
        showImage();
    }

    private void showImage(){
        switch(mType){
            case 1:
                // Local files are loaded with Glide's disk cache turned off; a missing or
                // unreadable file shows the load-fail drawable.
                Glide.with(mIvPhoto.getContext()).load(new File(mLink))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.upload_ic_load_fail)
                        .fitCenter()
                        .into(this.mIvPhoto);
                break;
            case 2:
                Glide.with(mIvPhoto.getContext()).load(mLink)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.upload_ic_load_fail)
                        .fitCenter()
                        .into(this.mIvPhoto);
                break;
        }
    }
}
