/*
 * Lets the user pick a limited number of images from the gallery or camera through Matisse and
 * shows them in a four-column grid. newInstance stores the limit in the arguments, and
 * onViewCreated reads it into the adapter. The adapter's add tile launches Matisse with only the
 * remaining slots. onActivityResult appends the returned paths to the adapter's data list, which
 * getResult hands to the host.
 */
package com.peldevio.safetymanagement.view.chooseImage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldevio.safetymanagement.R;
import com.peldevio.safetymanagement.adapter.GridImageAdapter;
import com.peldevio.safetymanagement.base.BaseFragment;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

public class ChooseImageFra extends BaseFragment {
    private RecyclerView rv;
    private GridImageAdapter mAdapter;

    /**
     * Request code matched in onActivityResult to tell this picker's result apart from others.
     */
    private final int REQUEST_CODE_CHOOSE = 0x1000;
    public static String MAX_SIZE = "max_size";
    /**
     * Default of 3, also used when the arguments lack MAX_SIZE.
     */
    private int maxSize = 3;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_choose_image, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mAdapter = new GridImageAdapter(getActivity(), onAddPicClickListener);
        // Needs a non-null arguments bundle, which newInstance supplies.
        maxSize = getArguments().getInt(MAX_SIZE, 3);
        mAdapter.setSelectMax(maxSize);
        rv.setAdapter(mAdapter);
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = () ->
            //启动相册
            Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true, "com.peldevio.safetymanagement.fileprovider"))
                    .countable(true)
                    .maxSelectable(maxSize - mAdapter.getData().size())
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.8f)
                    .theme(R.style.Matisse_Zhihu)   //主题
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new GlideEngine()) //图片加载引擎
                    .forResult(REQUEST_CODE_CHOOSE);//请求码

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request's results with RESULT_OK are taken, so a cancelled picker leaves the
        // current picks unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<String> pathList = Matisse.obtainPathResult(data);
            // Paths are appended to the adapter's list, so earlier picks stay.
            mAdapter.getData().addAll(pathList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Valid only after onViewCreated, because mAdapter is created there.
     */
    public List<String> getResult() {
        return mAdapter.getData();
    }

    public static ChooseImageFra newInstance(int maxSize) {
        Bundle bundle = new Bundle();
        bundle.putInt(MAX_SIZE, maxSize);
        ChooseImageFra fra = new ChooseImageFra();
        fra.setArguments(bundle);
        return fra;
    }

    @Override
    public void findViewById(View rootView) {

    }

    @Override
    public void onClick(View v) {

    }
}
