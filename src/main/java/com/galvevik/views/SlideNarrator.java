package com.galvevik.views;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.db.databaseconstants;
import com.galvevik.utils.ScreenSlidePageFragment;

/**
 * Shows the slides of one tutorial, named by the extra databaseconstants.narate_intent. Closing it
 * with "Got it" switches that tutorial's flag off, so it is not shown again.
 */
public class SlideNarrator extends AppCompatActivity {
    private String tutorial;

    /**
     * The drawable names of a tutorial's slides: the tutorial name with _1, _2, _3.
     */
    static String[] slides(String tutorial) {
        return new String[]{tutorial + "_1", tutorial + "_2", tutorial + "_3"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_narrator);
        tutorial = getIntent().getStringExtra(databaseconstants.narate_intent);
        ViewPager pager = findViewById(R.id.slide_narrator_pager);
        pager.setAdapter(new SlidesAdapter(getSupportFragmentManager(), slides(tutorial)));
    }

    public void done(View v) {
        AccountController controller = new AccountController(this);
        if (databaseconstants.narate_show_invoice_pay_tutorial.equals(tutorial)) {
            controller.updatePayInvoiceTutorial(false);
        } else if (databaseconstants.narate_show_create_invoice_tutorial.equals(tutorial)) {
            controller.updateCreateInvoiceTutorial(false);
        } else if (databaseconstants.narate_show_request_payout_tutorial.equals(tutorial)) {
            controller.updateRequestPayoutTutorial(false);
        }
        finish();
    }

    /**
     * One ScreenSlidePageFragment for each drawable name.
     */
    static class SlidesAdapter extends FragmentStatePagerAdapter {
        private String[] slides;

        SlidesAdapter(FragmentManager fm, String[] slides) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.slides = slides;
        }

        @Override
        public Fragment getItem(int position) {
            return new ScreenSlidePageFragment(slides[position]);
        }

        @Override
        public int getCount() {
            return slides.length;
        }
    }
}
