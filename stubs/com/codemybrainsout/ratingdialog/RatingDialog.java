// Stand-in for the Smart-App-Rate library (com.codemybrainsout.ratingdialog): a dialog with a title, a five-star
// RatingBar and two buttons (positive = "not now" closes it, negative = "never" closes it for good). show()
// only opens it on every session-th call (counted in SharedPreferences). A rating at or above the threshold
// opens the app's store page; a lower rating turns the dialog into a feedback form whose submit button hands
// the typed text to the RatingDialogFormListener. After a rating the dialog is not shown again.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * The whole view is built in code and has no app icon. The real library inflates its own layout
 * showing the icon, and its builder takes listeners that can replace the store step and the
 * feedback form.
 */
public class RatingDialog extends Dialog {
    private static final String PREFS = "RatingDialog";
    private static final String KEY_NEVER = "show_never";
    private static final String KEY_SESSIONS = "session_count";

    public interface RatingDialogFormListener {
        void onFormSubmitted(String feedback);
    }

    private final Builder builder;
    private final LinearLayout ratingSection;
    private final LinearLayout formSection;
    private final EditText feedbackText;

    private RatingDialog(Context context, final Builder builder) {
        super(context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        ratingSection = new LinearLayout(context);
        ratingSection.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(builder.title);
        if (builder.titleTextColor != 0) {
            titleView.setTextColor(context.getColor(builder.titleTextColor));
        }
        ratingSection.addView(titleView);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(context.getColor(builder.ratingBarColor)));
        }
        ratingSection.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout ratingButtons = new LinearLayout(context);
        Button negative = button(context, builder.negativeButtonText, builder.negativeButtonTextColor);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverShowAgain();
                dismiss();
            }
        });
        Button positive = button(context, builder.positiveButtonText, builder.positiveButtonTextColor);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ratingButtons.addView(negative);
        ratingButtons.addView(positive);
        ratingSection.addView(ratingButtons);
        root.addView(ratingSection);

        formSection = new LinearLayout(context);
        formSection.setOrientation(LinearLayout.VERTICAL);
        formSection.setVisibility(View.GONE);
        TextView formTitleView = new TextView(context);
        formTitleView.setText(builder.formTitle);
        formSection.addView(formTitleView);
        feedbackText = new EditText(context);
        feedbackText.setHint(builder.formHint);
        formSection.addView(feedbackText);
        LinearLayout formButtons = new LinearLayout(context);
        Button cancel = button(context, builder.formCancelText, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button submit = button(context, builder.formSubmitText, 0);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = feedbackText.getText().toString().trim();
                if (feedback.isEmpty()) {
                    feedbackText.setError(builder.formHint);
                    return;
                }
                if (builder.formListener != null) {
                    builder.formListener.onFormSubmitted(feedback);
                }
                dismiss();
            }
        });
        formButtons.addView(cancel);
        formButtons.addView(submit);
        formSection.addView(formButtons);
        root.addView(formSection);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                neverShowAgain();
                if (rating >= builder.threshold) {
                    openStorePage();
                    dismiss();
                } else {
                    ratingSection.setVisibility(View.GONE);
                    formSection.setVisibility(View.VISIBLE);
                }
            }
        });
        setContentView(root);
    }

    private static Button button(Context context, String text, int colorRes) {
        Button button = new Button(context);
        button.setText(text);
        if (colorRes != 0) {
            button.setTextColor(context.getColor(colorRes));
        }
        return button;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void neverShowAgain() {
        prefs().edit().putBoolean(KEY_NEVER, true).apply();
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store app on this device
        }
    }

    @Override
    public void show() {
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        int count = prefs.getInt(KEY_SESSIONS, 0) + 1;
        if (count < builder.session) {
            prefs.edit().putInt(KEY_SESSIONS, count).apply();
            return;
        }
        prefs.edit().putInt(KEY_SESSIONS, 0).apply();
        super.show();
    }

    public static class Builder {
        private final Context context;
        private int session = 1;
        private float threshold = 3;
        private String title;
        private int titleTextColor;
        private String positiveButtonText;
        private String negativeButtonText;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private RatingDialogFormListener formListener;
        private String formTitle;
        private String formHint;
        private String formSubmitText;
        private String formCancelText;
        private int ratingBarColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder negativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
