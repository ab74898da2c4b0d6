/*
 * FragmentStatePagerAdapter that pages through a shared list, with one page per entry and one
 * IdiomDetailFragment per page. Each fragment gets the whole list plus its own index through set.
 */
package com.brirator.englishidioms.adapter;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brirator.englishidioms.IdiomDetailFragment;

import java.util.ArrayList;

public class VocsPagerAdapter extends FragmentStatePagerAdapter {
    int position;
    ArrayList<Object> vocs;
    public VocsPagerAdapter(FragmentManager fm, ArrayList<Object> vocs) {
        super(fm);
        this.vocs = vocs;
    }

    @Override
    public int getCount() {
        return vocs.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        Log.v("d", Integer.toString(position));
        IdiomDetailFragment fragment = new IdiomDetailFragment();
        fragment.set(vocs, position);
        return fragment;
    }
}
