/*
 * A map callout panel that shows a title, an optional details line and a directions button area,
 * and reports taps anywhere on the panel to one listener. The constructor inflates the child
 * layout into the panel itself. onFinishInflate, which runs when the panel is inflated from XML,
 * looks up the child views and sets their fonts. setTitle, setDetails and the directions button
 * methods use those child views without a null check, so they only work after that step.
 * setPlacemarkTextMaxLines checks for null and does nothing before it.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.FontUtil;

public class MapCallout extends RelativeLayout {
    /**
     * Holds the title exactly as passed, null included, while the text view shows an empty string
     * for null.
     */
    private String title;
    private TextView titleView;
    private TextView detailsView;
    private ImageView buttonIcon;
    private MapCalloutListener listener;

    private ViewGroup directionsButtonContainer;

    public MapCallout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated children directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.mr_map_callout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.mr_callout_title);
        titleView.setTypeface(FontUtil.getSemiBoldFont(getContext()));
        detailsView = findViewById(R.id.mr_callout_details);
        detailsView.setTypeface(FontUtil.getFont(getContext()));
        buttonIcon = findViewById(R.id.mr_callout_button);
        directionsButtonContainer = findViewById(R.id.mr_callout_button_container);

        // The click handler covers the whole panel and reads the listener field at click time, so
        // the listener can be set or replaced later. While it is null, taps do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCalloutClicked();
                }
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * A null value hides the details row with GONE so it takes no space; any non-null value, even
     * an empty one, shows it.
     */
    public void setDetails(String details) {
        if (details != null) {
            detailsView.setText(details);
            detailsView.setVisibility(View.VISIBLE);
        } else {
            detailsView.setText("");
            detailsView.setVisibility(View.GONE);
        }
    }

    public void setListener(MapCalloutListener listener) {
        this.listener = listener;
    }

    public interface MapCalloutListener {
        void onCalloutClicked();
    }

    public void setDirectionsButtonEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so the layout closes the gap when the button is hidden.
        directionsButtonContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setPlacemarkTextMaxLines(int maxLines) {
        if (titleView != null) {
            titleView.setMaxLines(maxLines);
        }
    }

    public boolean getDirectionsButtonEnabled() {
        // No separate flag is kept; the enabled state is read back from the container's
        // visibility.
        return directionsButtonContainer.getVisibility() == View.VISIBLE;
    }
}
