/*
 * Pages through a list of ParcelableItem slides, building one full page per slide with title,
 * subtitle, background and text colors, an image and a button that finishes the
 * LandingPageActivity. Each page view is its own key for the pager, so isViewFromObject compares
 * identity and destroyItem simply removes the view. animatePage runs a slide's entry animation on
 * its image once, marking the image with a tag. instantiateItem triggers it itself only for
 * position 0, 100 ms after the page is added.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import listeners.PageSelectListener;
import selronor.randstad.com.selronor.LandingPageActivity;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.ParcelableItem;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;

public class LandingPagerAdapter extends PagerAdapter implements PageSelectListener {

    private Context context;
    /**
     * Raw list whose elements are cast to ParcelableItem at each place they are read.
     */
    private ArrayList slides = new ArrayList();

    public LandingPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) { return view == o; }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final ViewGroup page = (ViewGroup)inflater.inflate(R.layout.landing_page, container, false);

        ParcelableItem slideItem = (ParcelableItem) slides.get(position);

        String title = slideItem.getTitle();
        String subTitle = slideItem.getSubtitle();
        // getDetail holds the background color and getLabel the text color, both as hex digits
        // without "#", so "FFFFFF" becomes "#FFFFFF". Color.parseColor throws on any string it
        // cannot read.
        String color = slideItem.getDetail();
        String label = slideItem.getLabel();

        Drawable image = null;
        try {
            // The hint is a drawable resource name that is looked up by name. An unknown name
            // gives id 0, getDrawable then throws, and the empty catch leaves the image null.
            image = ContextCompat.getDrawable(context, context.getResources().getIdentifier(slideItem.getHint(), "drawable", context.getPackageName()));
        } catch (Exception e) { }

        slideItem.getKind();
        final ConstraintLayout pageBackground = (ConstraintLayout)page.findViewById(R.id.landingBackground);
        final TextView titleLabel = (TextView)page.findViewById(R.id.landing_title_label);
        final TextView subtitleLabel = (TextView)page.findViewById(R.id.landing_subtitle_label);
        final ImageView imageView = (ImageView)page.findViewById(R.id.landing_image);
        final UIRSPTButton buttonLabel = (UIRSPTButton)page.findViewById(R.id.landing_fronaccept_button);

        //set specific values
        pageBackground.setBackgroundColor(Color.parseColor("#" + color));
        titleLabel.setText(title);
        subtitleLabel.setText(subTitle);
        // The link color is changed only for slides whose background string is exactly this value.
        if (color.equals("2175D9")) {
            subtitleLabel.setLinkTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
        titleLabel.setTextColor(Color.parseColor("#" + label));
        subtitleLabel.setTextColor(Color.parseColor("#" + label));
        buttonLabel.setTextColor(Color.parseColor("#" + label));
        imageView.setImageDrawable(image);


        // The cast needs the adapter's context to be a LandingPageActivity, and tapping the button
        // closes it.
        buttonLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LandingPageActivity) context).finish();
            }
        });

        container.addView(page);

        //for initialisation
        Handler handler = new Handler();
        // Only the first page is animated from here, after a 100 ms delay; other positions are
        // animated only when animatePage is called for them.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (position == 0) {
                    animatePage(page, 0);

                }
            }
        }, 100);


        return page;
    }

    public void setSlides(ArrayList slides) {
        this.slides = slides;
    }

    @Override
    public void animatePage(View page, final int position) {
        final ImageView img = (ImageView)page.findViewById(R.id.landing_image);
        // The tag is a run-once guard: a second call for the same page view does nothing, while a
        // newly instantiated page starts without a tag.
        if (img.getTag() == null) {
            img.setTag("animated");

            Handler handler = new Handler();
            // After 250 ms, each kind makes the image transparent and visible, then fades it in.
            // The sliding kinds first shift it by a pixel offset and translate it by the opposite
            // amount so it ends at its laid-out place; for example, FromLeft moves it 800 px left
            // and animates translationX back by 800.
            handler.postDelayed(new Runnable() {
                public void run() {
                    switch(((ParcelableItem) slides.get(position)).getKind()) {
                        case FadeIn:
                            img.animate().alpha(0).setDuration(0).start();
                            img.setVisibility(View.VISIBLE);
                            img.animate().alpha(1).setDuration(1500).start();
                            break;
                        case FromLeft:
                            img.animate().alpha(0).setDuration(0).start();
                            img.setVisibility(View.VISIBLE);
                            img.offsetLeftAndRight(-800);
                            img.animate().alpha(1).setDuration(500);
                            img.animate().translationX(800).setDuration(1000).start();
                            break;
                        case FromRight:
                            img.animate().alpha(0).setDuration(0).start();
                            img.setVisibility(View.VISIBLE);
                            img.offsetLeftAndRight(500);
                            img.animate().alpha(1).setDuration(400);
                            img.animate().translationX(-500).setDuration(800).start();
                            break;
                        case FromTop:
                            img.animate().alpha(0).setDuration(0).start();
                            img.setVisibility(View.VISIBLE);
                            img.offsetTopAndBottom(-500);
                            img.animate().alpha(1).setDuration(500);
                            img.animate().translationY(500).setDuration(800).start();
                            break;
                        case FromBottom:
                            img.animate().alpha(0).setDuration(0).start();
                            img.setVisibility(View.VISIBLE);
                            img.offsetTopAndBottom(500);
                            img.animate().alpha(1).setDuration(400);
                            img.animate().translationY(-500).setDuration(800).start();
                            break;
                    }
                }
            }, 250);

            // NULL shows the image at once with no animation, and kinds not listed in either
            // switch leave it as the layout set it.
            switch(((ParcelableItem) slides.get(position)).getKind()) {
                case NULL:
                    img.setVisibility(View.VISIBLE);
                    img.setTag("animated");
                    break;
            }
        }
    }
}
