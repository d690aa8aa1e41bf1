package com.galvevik.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galvevik.R;

/**
 * One slide page showing a drawable chosen by its resource name. The name is kept in the
 * arguments, and the no-argument constructor is the one the system uses when it recreates the page.
 */
public class ScreenSlidePageFragment extends Fragment {

    public ScreenSlidePageFragment() {
    }

    public ScreenSlidePageFragment(String imageToShow) {
        Bundle args = new Bundle();
        args.putString("imageToShow", imageToShow);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_image_slide, container, false);

        ImageView screenimageview = rootView.findViewById(R.id.imageView);
        // getIdentifier returns 0 when no drawable has this name; the lookup uses the fixed
        // package "com.galvevik".
        int resId = getResources().getIdentifier(getArguments().getString("imageToShow"), "drawable", "com.galvevik");
        screenimageview.setImageResource(resId);

        return rootView;
    }

}
