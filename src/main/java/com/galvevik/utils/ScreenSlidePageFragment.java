package com.galvevik.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galvevik.R;

/**
 * One slide page showing a drawable chosen by its resource name.
 */
public class ScreenSlidePageFragment extends Fragment {

    private String imaageToShow;

    public ScreenSlidePageFragment(String imageToShow) {
        this.imaageToShow = imageToShow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_image_slide, container, false);

        ImageView screenimageview = (ImageView) rootView.findViewById(R.id.imageView);
        // getIdentifier returns 0 when no drawable has this name; the lookup uses the fixed
        // package "com.galvevik".
        int resId = getResources().getIdentifier(imaageToShow, "drawable", "com.galvevik");
        screenimageview.setImageResource(resId);

        return rootView;
    }

}
