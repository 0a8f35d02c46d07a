/*
 * Presents landing-page slides in a ViewPager with a page-indicator strip. After recreation the
 * slides come from the saved instance state; otherwise they come from the session manager, whose
 * copy is then cleared, so onSaveInstanceState is what keeps them across recreation. Six indicator
 * TabLayouts are bound to the same pager, and updateTabVisibility shows the one that matches the
 * current slide's label. On creation the landing page is reported as read to the portal, and each
 * page change animates the new page through the adapter.
 */
package selronor.randstad.com.selronor;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.adapters.LandingPagerAdapter;
import listeners.PageSelectListener;
import app.api.ResponseCallback;
import app.secure.PortalUtils;

import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cAllgemeinsetLandingPageReadV2Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.ParcelableItem;

public class LandingPageActivity extends AppCompatActivity
{

    /**
     * Six indicator strips are bound to the same pager; updateTabVisibility shows only one of them
     * at a time.
     */
    ViewPager viewPager;
    TabLayout tabLayout1;
    TabLayout tabLayout2;
    TabLayout tabLayout3;
    TabLayout tabLayout4;
    TabLayout tabLayout5;
    TabLayout tabLayout6;
    //Callback to animate page controls on page change
    PageSelectListener pageListener;
    //One Slide holds Page specific data
    public ArrayList slides;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.landingpage_layout);

        viewPager = findViewById(R.id.vp_slider);
        // Keeps up to ten pages on each side of the current one alive instead of recreating them.
        viewPager.setOffscreenPageLimit(10);

        LandingPagerAdapter sliderAdapter = new LandingPagerAdapter(this);
        //Pass Adapter Callback
        pageListener = sliderAdapter;
        // The adapter also serves as the page listener, so animatePage runs on the same object
        // that holds the slides.
        viewPager.setAdapter(sliderAdapter);

        // slides must hold at least one item, since updateTabVisibility(0) reads the first slide
        // right after.
        slides = savedInstanceState != null ? savedInstanceState.getParcelableArrayList("slides") : ThisApplication.sessionManager.landingPageItems;
        sliderAdapter.setSlides(slides);
        sliderAdapter.notifyDataSetChanged();

        tabLayout1 = (TabLayout) findViewById(R.id.sliderDots1);
        tabLayout1.setupWithViewPager(viewPager, true);
        tabLayout2 = (TabLayout) findViewById(R.id.sliderDots2);
        tabLayout2.setupWithViewPager(viewPager, true);
        tabLayout4 = (TabLayout) findViewById(R.id.sliderDots4);
        tabLayout4.setupWithViewPager(viewPager, true);
        tabLayout3 = (TabLayout) findViewById(R.id.sliderDots3);
        tabLayout3.setupWithViewPager(viewPager, true);
        tabLayout5 = (TabLayout) findViewById(R.id.sliderDots5);
        tabLayout5.setupWithViewPager(viewPager, true);
        tabLayout6 = (TabLayout) findViewById(R.id.sliderDots6);
        tabLayout6.setupWithViewPager(viewPager, true);

        ThisApplication.sessionManager.landingPageItems = null;

        // The first page gets its indicator here, because onPageSelected only fires on later page
        // changes.
        updateTabVisibility(0);
        markLandingPageRead();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                updateTabVisibility(position);

                // The page view is looked up by position among the pager's children and handed to
                // the adapter to animate.
                View page  = viewPager.getChildAt(position);
                pageListener.animatePage(page, position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

    }





    // Shows the page indicator that matches the colour code of the given slide
    private void updateTabVisibility(int position){

        // Each of the six known labels shows exactly one strip and hides the other five; any other
        // label leaves visibility as it was.
        String colorCode = ((ParcelableItem)slides.get(position)).getLabel();
        switch (colorCode){
            case "E74536":
                tabLayout5.setVisibility(View.GONE);
                tabLayout6.setVisibility(View.GONE);
                tabLayout4.setVisibility(View.VISIBLE);
                tabLayout3.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                tabLayout1.setVisibility(View.GONE);
                break;
            case "2175D9":
                tabLayout5.setVisibility(View.GONE);
                tabLayout6.setVisibility(View.GONE);
                tabLayout4.setVisibility(View.GONE);
                tabLayout3.setVisibility(View.GONE);
                tabLayout1.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.VISIBLE);
                break;
            case "F7F5F0":
                tabLayout5.setVisibility(View.GONE);
                tabLayout6.setVisibility(View.GONE);
                tabLayout4.setVisibility(View.GONE);
                tabLayout3.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                tabLayout1.setVisibility(View.VISIBLE);
                break;
            case "0F1941":
                tabLayout5.setVisibility(View.GONE);
                tabLayout6.setVisibility(View.GONE);
                tabLayout4.setVisibility(View.GONE);
                tabLayout3.setVisibility(View.VISIBLE);
                tabLayout2.setVisibility(View.GONE);
                tabLayout1.setVisibility(View.GONE);
                break;
            case "6BA5B4":
                tabLayout5.setVisibility(View.GONE);
                tabLayout4.setVisibility(View.GONE);
                tabLayout3.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                tabLayout1.setVisibility(View.GONE);
                tabLayout6.setVisibility(View.VISIBLE);
                break;
            case "FFB511":
                tabLayout6.setVisibility(View.GONE);
                tabLayout5.setVisibility(View.VISIBLE);
                tabLayout4.setVisibility(View.GONE);
                tabLayout3.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                tabLayout1.setVisibility(View.GONE);
                break;
                default:
                    break;
        }
    }

    /**
     * Sends the stored landing-page id together with the session id, then resets the stored id to
     * an empty string before the request returns. A second call therefore sends an empty id unless
     * a new one has been stored. The response is ignored.
     */
    public void markLandingPageRead(){
        cAllgemeinsetLandingPageReadV2Request landingPageReadRequest = new cAllgemeinsetLandingPageReadV2Request(this);
        landingPageReadRequest.SessionID = ThisApplication.sessionManager.getSessionId();
        landingPageReadRequest.LandingPageID = ThisApplication.sessionManager.landingPageId;
        ThisApplication.sessionManager.landingPageId = "";

        PortalUtils.postForm(this, "/Api/Allgemein/V1/setLandingPageReadV2?", PortalUtils.buildEncodedParams(this, landingPageReadRequest), new ResponseCallback() {
            @Override
            public void onResponse(DefaultResponseObj response) {
                //Keep empty
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the slides so a recreated activity can restore them after the session copy has
        // been cleared.
        outState.putParcelableArrayList("slides", slides);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

}
