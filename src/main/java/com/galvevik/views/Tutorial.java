package com.galvevik.views;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.galvevik.R;
import com.galvevik.controllers.AccountController;
import com.galvevik.db.databaseconstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the tutorial slides for the user's role on demand: creating invoices and requesting
 * payouts for a doctor, paying an invoice for everyone else. Closing it clears those tutorials'
 * flags.
 */
public class Tutorial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setTitle(R.string.tutorial_title);
        List<String> slides = new ArrayList<>();
        if (new AccountController(this).isdoctor()) {
            slides.addAll(Arrays.asList(SlideNarrator.slides(databaseconstants.narate_show_create_invoice_tutorial)));
            slides.addAll(Arrays.asList(SlideNarrator.slides(databaseconstants.narate_show_request_payout_tutorial)));
        } else {
            slides.addAll(Arrays.asList(SlideNarrator.slides(databaseconstants.narate_show_invoice_pay_tutorial)));
        }
        ViewPager pager = findViewById(R.id.tutorial_pager);
        pager.setAdapter(new SlideNarrator.SlidesAdapter(getSupportFragmentManager(), slides.toArray(new String[0])));
    }

    /**
     * The tutorials seen here are not shown again: their flags are cleared (getNarateModel makes
     * the flags' row on first use, and the setters only change an existing row).
     */
    public void close(View v) {
        AccountController controller = new AccountController(this);
        controller.getNarateModel();
        if (controller.isdoctor()) {
            controller.updateCreateInvoiceTutorial(false);
            controller.updateRequestPayoutTutorial(false);
        } else {
            controller.updatePayInvoiceTutorial(false);
        }
        finish();
    }
}
