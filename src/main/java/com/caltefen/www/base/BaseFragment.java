/*
 * Gives fragments a cached content view and a fixed setup sequence. onCreateView inflates
 * getLayoutId once and returns that same view afterwards. onActivityCreated builds the progress
 * dialog, then calls initView, initObject, setonclick and initData in that order. Helpers install
 * staggered-grid or linear RecyclerView layouts.
 */
package com.caltefen.www.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.caltefen.www.base.dialog.ProgressBarDialog;

public abstract class BaseFragment extends Fragment {
    protected ProgressBarDialog mProgressBarDialog;
    private View convertView;

    protected abstract int getLayoutId();

    protected abstract void initObject();

    protected abstract void setonclick();

    protected abstract void initData();

    protected abstract void initView();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 布局只加载一次
        if (convertView == null) {
            // Because onDestroyView leaves convertView in place, a recreated view hierarchy reuses
            // this first inflated view along with its state.
            convertView = inflater.inflate(getLayoutId(),container,false);
        }
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgressBarDialog = new ProgressBarDialog(getActivity());
        // initView runs first so the later hooks can use the views it finds.
        initView();
        initObject();
        setonclick();
        initData();
    }
    protected void setStaggeredGridLayoutManager(RecyclerView mRecyclerView){
        // Fixed at four vertical columns.
        StaggeredGridLayoutManager  staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                4,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    protected void setLinearLayoutManager(RecyclerView mRecyclerView,int orientation){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(orientation);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

}
