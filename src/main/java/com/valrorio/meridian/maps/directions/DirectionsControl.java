/*
 * Shows the steps of a route as swipeable slides in a ViewPager, with previous and next buttons
 * and accessibility announcements of each step. Pager positions and route step indices are kept
 * separate. In right-to-left layouts, toDisplayIndex reverses one into the other, and the adapter,
 * the buttons, the page-selected callback and setStepIndex all convert through it. Every slide is
 * rebuilt on each notifyDataSetChanged, because getItemPosition reports POSITION_NONE. Because of
 * this, refresh() picks up changed distances and options. Colours come from DirectionsOptions,
 * with dark-theme substitutes used when the options still hold the light defaults. Child views are
 * looked up in onFinishInflate, which must run before setRoute, refresh or setStepIndex are used.
 */
package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.util.Strings;

public class DirectionsControl extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Its current item is a pager position, which differs from the route step index in
     * right-to-left layouts.
     */
    @VisibleForTesting
    DirectionsStepPager stepPager;
    private ImageButton previousButton, nextButton;
    /**
     * Source of the slides. A null route gives the adapter zero pages.
     */
    private Route route;
    private DirectionsControlListener listener;
    /**
     * Never null: setDirectionsOptions replaces a null argument with the defaults.
     */
    private DirectionsOptions options = DirectionsOptions.getDefaultOptions();
    /**
     * Set to true once any slide is inflated with the instructions-on-top layout. Nothing in this
     * class sets it back to false.
     */
    @VisibleForTesting
    boolean invertedLayout;

    /**
     * Inflates the control's children into this view. The views are fetched later in
     * onFinishInflate, so the control is expected to come from an XML layout.
     */
    public DirectionsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mr_directions_control, this);
    }

    /**
     * Works in step indices, not pager positions. Previous is hidden on the first step and next on
     * the last; INVISIBLE keeps their space in the layout. With one step, or no route, both buttons
     * are hidden.
     */
    private void updateButtons() {
        int currentStepIndex = toDisplayIndex(stepPager.getCurrentItem());
        previousButton.setVisibility(currentStepIndex == 0 ? INVISIBLE : VISIBLE);
        nextButton.setVisibility(route == null || currentStepIndex == route.getSteps().size() - 1 ? INVISIBLE : VISIBLE);
    }

    /**
     * In right-to-left layouts with a route, the mapping is size minus index minus one. For
     * example, with 5 steps, pager position 0 shows step 4 and position 4 shows step 0. Because
     * the mapping is its own inverse, it also converts step indices back to pager positions.
     * Otherwise the index passes through unchanged.
     */
    private int toDisplayIndex(int index) {
        return getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL && route != null ? route.getSteps().size() - index - 1 : index;
    }

    /**
     * Runs after the view is inflated from XML. The pager, adapter, page listener and both buttons
     * are wired here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stepPager = findViewById(R.id.mr_view_pager);
        stepPager.setAdapter(new DirectionsStepAdapter());
        stepPager.addOnPageChangeListener(this);
        previousButton = findViewById(R.id.mr_previous_step);
        nextButton = findViewById(R.id.mr_next_step);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In right-to-left layouts, "next" means a lower pager position. For example, at
                // position 3 with 5 steps (step 1), next moves to position 2 (step 2).
                int incrementor = getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL ? -1 : 1;
                int currentPosition = stepPager.getCurrentItem();
                if (v.equals(previousButton)) {
                    stepPager.setCurrentItem(currentPosition - incrementor);
                } else if (v.equals(nextButton)) {
                    stepPager.setCurrentItem(currentPosition + incrementor);
                }
            }
        };

        previousButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);
    }

    public DirectionsControlListener getListener() {
        return listener;
    }

    public void setListener(DirectionsControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        /* Do nothing */
    }

    /**
     * The listener gets the step index rather than the pager position. Then the button visibility
     * is updated and the step's distance and instructions are announced for accessibility.
     */
    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onDirectionsStepChanged(toDisplayIndex(position));
        }
        updateButtons();
        String distanceText = getDistanceText(route.getSteps().get(toDisplayIndex(position)));
        String instructionsText = route.getSteps().get(toDisplayIndex(position)).getInstructions();
        // Spoken text is the distance text followed by the instructions, separated by one space.
        String announceText = String.format("%s %s", distanceText, instructionsText);
        stepPager.announceForAccessibility(announceText);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        /* Do nothing */
    }

    /**
     * Passing the route already shown does nothing. Otherwise every slide is rebuilt for the new
     * route and the buttons are re-evaluated.
     */
    public void setRoute(Route route) {
        if (route == this.route) return;
        this.route = route;
        if (stepPager.getAdapter() != null) {
            stepPager.getAdapter().notifyDataSetChanged();
        }
        updateButtons();
    }

    /**
     * Distances below one foot, including zero and negative values, are shown as 1 foot, using the
     * singular plural form.
     */
    public String getDisplayDistanceInFeet(double distanceInFeet) {
        if (Double.compare(distanceInFeet, 1.0d) < 0) {
            return getResources().getQuantityString(R.plurals.mr_distance_display_feet, 1, 1.0d);
        } else {
            // The plural form is chosen from the truncated whole number, but the full value is
            // formatted. For example, 2.7 selects the quantity 2 and formats 2.7.
            return getResources().getQuantityString(R.plurals.mr_distance_display_feet, (int) distanceInFeet, distanceInFeet);
        }
    }

    /**
     * Same rule as for feet: values below 1 meter show as 1 meter, and larger ones choose the
     * plural from the truncated value.
     */
    public String getDisplayDistanceInMeters(float distanceInMeters) {
        if (Float.compare(distanceInMeters, 1.0f) < 0) {
            return getResources().getQuantityString(R.plurals.mr_distance_display_meter, 1, 1.0d);
        } else {
            return getResources().getQuantityString(R.plurals.mr_distance_display_meter, (int) distanceInMeters, distanceInMeters);
        }
    }

    /**
     * Metric locales show the step's updating distance in meters. Any other locale converts that
     * distance through UnitLocale and formats the result as feet.
     */
    public String getDistanceText(RouteStep step) {
        String result;
        if (UnitLocale.getDefault() == UnitLocale.Metric) {
            result = getDisplayDistanceInMeters(step.getUpdatingDistance());
        } else {
            double distance = UnitLocale.metersToDefaultDistanceMeasure(step.getUpdatingDistance());
            result = getDisplayDistanceInFeet(distance);
        }
        return result;
    }

    /**
     * Rebuilds every slide, because getItemPosition returns POSITION_NONE. New distances or
     * options therefore appear without replacing the route.
     */
    public void refresh() {
        if (stepPager.getAdapter() != null) {
            stepPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Takes a route step index and converts it to a pager position. In right-to-left layouts with
     * 5 steps, step 0 goes to position 4.
     */
    public void setStepIndex(int stepIndex) {
        stepPager.setCurrentItem(toDisplayIndex(stepIndex));
    }

    /**
     * Only slides created afterwards use the new options. Existing slides keep their colours until
     * refresh() or setRoute() rebuilds them.
     */
    public void setDirectionsOptions(DirectionsOptions directionsOptions) {
        if (directionsOptions == null) directionsOptions = DirectionsOptions.getDefaultOptions();
        this.options = directionsOptions;
    }

    /**
     * One page per route step, each inflated fresh and never reused.
     */
    private class DirectionsStepAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero pages when no route is set, so instantiateItem is not called without a route.
            return route != null ? route.getSteps().size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(DirectionsControl.this.getContext());
            ViewGroup slide;

            String icon;
            // The pager position is converted, so in right-to-left layouts the pages appear in
            // reverse step order.
            RouteStep step = route.getSteps().get(toDisplayIndex(position));
            String instructions = step.getInstructions();

            // The inverted layout is used only when the option asks for instructions on top and
            // the step actually has instruction text.
            if (options.DIRECTIONS_INSTRUCTIONS_ON_TOP && !Strings.isNullOrEmpty(instructions)) {
                invertedLayout = true;
                slide = (ViewGroup) inflater.inflate(R.layout.mr_directions_slide_inverted, container, false);
            } else {
                slide = (ViewGroup) inflater.inflate(R.layout.mr_directions_slide, container, false);
            }
            // The tag uses the pager position, not the step index, so the two differ in
            // right-to-left layouts.
            slide.setTag("step" + position);


            TextView distanceTextView = slide.findViewById(R.id.mr_step_distance);
            distanceTextView.setText(getDistanceText(step));
            distanceTextView.setTypeface(FontUtil.getSemiBoldFont(getContext()));

            TextView stepInstructions = slide.findViewById(R.id.mr_step_instructions);
            stepInstructions.setText(instructions);
            stepInstructions.setTypeface(FontUtil.getSemiBoldFont(getContext()));

            RelativeLayout directionsSlideLayout = slide.findViewById(R.id.mr_directions_slide_layout);

            // In dark theme, an option colour still equal to the light default (black slide, white
            // text) is swapped for the dark-theme resource. Any other custom colour is kept as it
            // is.
            if (Dev.isDarkThemeOn(getContext())) {
                int slideColor = options.DIRECTIONS_SLIDE_COLOR != ContextCompat.getColor(getContext(), R.color.mr_callout_black) ? options.DIRECTIONS_SLIDE_COLOR : ContextCompat.getColor(getContext(), R.color.mr_directions_header_dark_theme);
                directionsSlideLayout.setBackgroundColor(slideColor);

                int distanceColor = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme);
                distanceTextView.setTextColor(distanceColor);

                int instructionsColor = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme);
                stepInstructions.setTextColor(instructionsColor);
            } else {
                directionsSlideLayout.setBackgroundColor(options.DIRECTIONS_SLIDE_COLOR);
                distanceTextView.setTextColor(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
                stepInstructions.setTextColor(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
            }


            int iconResId;
            // A named icon from the step takes priority. Unknown names fall back to the straight
            // arrow.
            if ((icon = step.getIcon()) != null) {
                switch (icon) {
                    case "DirectionArrowLeft":
                        iconResId = R.drawable.mr_ic_directions_left;
                        break;
                    case "DirectionArrowRight":
                        iconResId = R.drawable.mr_ic_directions_right;
                        break;
                    case "DirectionArrowStraight":
                        iconResId = R.drawable.mr_ic_directions_straight;
                        break;
                    case "DirectionArrowLeftSoft":
                        iconResId = R.drawable.mr_ic_directions_left_soft;
                        break;
                    case "DirectionArrowRightSoft":
                        iconResId = R.drawable.mr_ic_directions_right_soft;
                        break;
                    case "DirectionArrowLeftHard":
                        iconResId = R.drawable.mr_ic_directions_left_hard;
                        break;
                    case "DirectionArrowRightHard":
                        iconResId = R.drawable.mr_ic_directions_right_hard;
                        break;
                    case "DirectionsArrived":
                        iconResId = R.drawable.mr_ic_directions_arrived;
                        break;
                    default:
                        iconResId = R.drawable.mr_ic_directions_straight;
                        break;
                }
            } else {
                // Without an icon, the arrow is matched against the exact instruction text, and
                // any other text, or none, gets the straight arrow.
                switch (instructions == null ? "" : instructions) {
                    case "Turn Right":
                        iconResId = R.drawable.mr_ic_directions_right;
                        break;
                    case "Turn Left":
                        iconResId = R.drawable.mr_ic_directions_left;
                        break;
                    case "Slight Left":
                        iconResId = R.drawable.mr_ic_directions_left_soft;
                        break;
                    case "Slight Right":
                        iconResId = R.drawable.mr_ic_directions_right_soft;
                        break;
                    case "Sharp Right":
                        iconResId = R.drawable.mr_ic_directions_right_hard;
                        break;
                    case "Sharp Left":
                        iconResId = R.drawable.mr_ic_directions_left_hard;
                        break;
                    case "Arrive at Your Destination":
                        iconResId = R.drawable.mr_ic_directions_arrived;
                        break;
                    default:
                        iconResId = R.drawable.mr_ic_directions_straight;
                        break;
                }
            }


            ImageView stepImage = slide.findViewById(R.id.mr_step_icon);
            stepImage.setImageDrawable(ContextCompat.getDrawable(DirectionsControl.this.getContext(),
                    iconResId));

            if (Dev.isDarkThemeOn(getContext())) {
                int iconColor = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme);
                stepImage.setColorFilter(iconColor);

            } else {
                stepImage.setColorFilter(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
            }


            // PagerAdapter requires the page to be added to the container here. The returned view
            // is the key that isViewFromObject compares against.
            container.addView(slide);

            // The shared previous and next buttons are re-tinted each time a slide is created,
            // using the same dark-theme substitution as the slide text.
            if (Dev.isDarkThemeOn(getContext())) {
                int previousColor = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme);
                previousButton.setColorFilter(previousColor);

                int nextColor = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme);
                nextButton.setColorFilter(nextColor);
            } else {
                previousButton.setColorFilter(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
                nextButton.setColorFilter(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
            }

            return slide;
        }

        /**
         * Removes the page view that instantiateItem added and returned as its key.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Returning POSITION_NONE makes the pager destroy and recreate every page on
         * notifyDataSetChanged, instead of keeping stale slides.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Receives the route step index, which is already converted from the pager position.
     */
    public interface DirectionsControlListener {
        void onDirectionsStepChanged(int newIndex);
    }

}
