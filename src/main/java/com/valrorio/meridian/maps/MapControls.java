/*
 * The buttons and indicators laid over the map: zoom in and out, the location button (which can
 * show a spinner while a location is requested), a loader, and a bug report form with a comment
 * field whose send and cancel go to a BugReportListener.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valrorio.meridian.R;
import com.valrorio.meridian.views.MeridianLoader;

/**
 * The zoom and location buttons form one vertical column in the bottom end corner, with a loader
 * centred over the whole view. All of them are children of this FrameLayout, so later additions
 * such as the bug report form draw on top.
 */
public class MapControls extends FrameLayout {

    public interface BugReportListener {
        void onSendReport(String comment);

        void onReportCancelled();
    }

    /**
     * Package-private so the map view can attach their click listeners; this class itself only
     * tints them and enables or disables the location button.
     */
    final MapButton zoomInButton;
    final MapButton zoomOutButton;
    final MapButton locationButton;
    private final ProgressBar locationSpinner;
    private final MeridianLoader loader;
    /**
     * Non-null exactly while a bug report form is attached; showBugReport and dismissBugReport
     * keep the two in step.
     */
    private LinearLayout bugReportForm;

    public MapControls(Context context) {
        super(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        zoomInButton = new MapButton(context, android.R.drawable.ic_input_add);
        zoomOutButton = new MapButton(context, android.R.drawable.ic_delete);
        locationButton = new MapButton(context, android.R.drawable.ic_menu_mylocation);
        locationButton.setContentDescription(context.getString(R.string.mr_location_current_location));
        buttons.addView(zoomInButton);
        buttons.addView(zoomOutButton);
        // The spinner sits centred on top of the location button in a frame of its own, so it
        // covers the button without moving the rest of the column.
        FrameLayout locationFrame = new FrameLayout(context);
        locationFrame.addView(locationButton);
        locationSpinner = new ProgressBar(context);
        locationSpinner.setVisibility(GONE);
        locationFrame.addView(locationSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        buttons.addView(locationFrame);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        loader = new MeridianLoader(context);
        loader.setVisibility(GONE);
        addView(loader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Only the three buttons are tinted; the spinner and the loader keep their own colours.
     */
    public void setAccentColor(int color) {
        zoomInButton.setTintColor(color);
        zoomOutButton.setTintColor(color);
        locationButton.setTintColor(color);
    }

    /**
     * Swaps the location button's icon for a spinner while a location request runs.
     */
    public void locationButtonSpinner(boolean show) {
        // Disabling the button while the spinner shows means taps on it are not delivered, so no
        // second request starts from the button until the spinner is hidden.
        locationSpinner.setVisibility(show ? VISIBLE : GONE);
        locationButton.setEnabled(!show);
    }

    public void showLoader(boolean show) {
        loader.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isLoaderShown() {
        // Read back from the loader's visibility, so this stays correct whichever caller last
        // showed or hid it.
        return loader.getVisibility() == VISIBLE;
    }

    /**
     * Shows a comment field with send and cancel; only one form is shown at a time.
     */
    public void showBugReport(final BugReportListener listener) {
        // A second call while a form is open is ignored, and so is the listener passed with it;
        // the first form's listener keeps receiving send and cancel.
        if (bugReportForm != null) {
            return;
        }
        final EditText comment = new EditText(getContext());
        Button send = new Button(getContext());
        send.setText(R.string.mr_ok);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send and cancel only call the listener and don't close the form, which stays up
                // until dismissBugReport is called.
                listener.onSendReport(comment.getText().toString());
            }
        });
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReportCancelled();
            }
        });
        bugReportForm = new LinearLayout(getContext());
        bugReportForm.setOrientation(LinearLayout.VERTICAL);
        bugReportForm.setBackgroundResource(R.drawable.mr_map_controls_bg_white);
        bugReportForm.addView(comment);
        bugReportForm.addView(send);
        bugReportForm.addView(cancel);
        // Added last, so it is drawn over the buttons and the loader, stretched across the top
        // edge.
        addView(bugReportForm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void dismissBugReport() {
        // Does nothing when no form is shown; clearing the field lets the next showBugReport build
        // a fresh form.
        if (bugReportForm != null) {
            removeView(bugReportForm);
            bugReportForm = null;
        }
    }
}
