/*
 * Shows a horizontally scrolling row of tab titles bound to a ViewPager. setViewPager clears the
 * strip, puts its own listener on the pager and builds one tab view per adapter page. Pager
 * scrolling moves the indicator in SlidingTabStrip and scrolls this view so the current tab sits
 * about 24dp from the left edge. A page selection marks just that tab selected, and pager events
 * are passed on to a listener given through setOnPageChangeListener. distributeEvenly is read only
 * while tabs are built, so it must be set before setViewPager.
 */
package renveno.android.mobile.total.videoeditor.cutter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import creative.tech.videoeditor.R;

public class SlidingTabLayout extends HorizontalScrollView
{

    /**
     * Optional accessibility text per tab index, looked up while tabs are built.
     */
    private SparseArray<String> contentDescriptions;
    private boolean distributeEvenly;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Layout resource for custom tabs; 0 selects the default TextView tab. tabTitleRes names the
     * TextView inside that layout.
     */
    private int tabLayoutRes;
    private final SlidingTabStrip tabStrip;
    private int tabTitleRes;
    /**
     * Left margin kept when scrolling to a tab: 24dp in pixels, for example 72 px at density 3.0.
     */
    private int tabOffset;
    private ViewPager viewPager;




    public SlidingTabLayout(Context context)
    {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        this.contentDescriptions = new SparseArray();
        this.setHorizontalScrollBarEnabled(false);
        this.setFillViewport(true);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        this.tabOffset = (int)(24.0F * metrics.density);
        this.tabStrip = new SlidingTabStrip(context);

        // With fillViewport the strip is at least as wide as this view.
        this.addView(this.tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds one tab per adapter page. A custom layout must contain a TextView with tabTitleRes,
     * otherwise the default view is not used and textView stays null for setText.
     */
    private void populateTabStrip() {

        PagerAdapter adapter = this.viewPager.getAdapter();
        SlidingTabLayout.TabClickListener clickListener = new SlidingTabLayout.TabClickListener();

        for(int i = 0; i < adapter.getCount(); ++i) {
            View convertView = null;
            TextView textView = null;
            if(this.tabLayoutRes != 0) {
                convertView = LayoutInflater.from(this.getContext()).inflate(this.tabLayoutRes, this.tabStrip, false);
                textView = (TextView)convertView.findViewById(this.tabTitleRes);
            }

            if(convertView == null) {
                convertView = this.createDefaultTabView(this.getContext());
            }

            if(textView == null && TextView.class.isInstance(convertView)) {
                textView = (TextView)convertView;
            }

            if(this.distributeEvenly) {
                // The strip is a horizontal LinearLayout: width 0 and weight 1 give every tab an
                // equal share. The cast assumes LinearLayout params, as the default tab view has.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)convertView.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }

            textView.setText(adapter.getPageTitle(i));
            convertView.setOnClickListener(clickListener);
            String desc = this.contentDescriptions.get(i, null);
            if(desc != null) {
                convertView.setContentDescription(desc);
            }

            this.tabStrip.addView(convertView);
            // Only the pager's current page starts selected; later changes come from
            // onPageSelected.
            if(i == this.viewPager.getCurrentItem()) {
                convertView.setSelected(true);
            }

            // Overrides the default view's 12sp with 14sp and bold. The color state list lets the
            // selected state change the text color.
            textView.setTextSize(14.0F);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(this.getResources().getColorStateList(R.color.selector));
        }

    }

    /**
     * Scrolls so the tab starts tabOffset from the left. Tab 2 with left 400 px, no offset and
     * tabOffset 72 scrolls to 328. Only the first tab at rest skips the margin, so it stays flush
     * left. Indices outside the strip are ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabCount = this.tabStrip.getChildCount();
        if(tabCount != 0 && tabIndex >= 0 && tabIndex < tabCount) {
            View selectedChild = this.tabStrip.getChildAt(tabIndex);
            if(selectedChild != null) {
                int targetScrollX = selectedChild.getLeft() + positionOffset;

                if(tabIndex > 0 || positionOffset > 0) {
                    targetScrollX -= this.tabOffset;
                }

                this.scrollTo(targetScrollX, 0);
            }
        }
    }

    /**
     * Plain tab title with the theme's selectableItemBackground for touch feedback and 16dp
     * padding on all sides, which is 32 px at density 2.0.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TypedValue outValue = new TypedValue();
        this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);
        int padding = (int)(16.0F * this.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Brings the pager's current tab into view once this view is attached.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.viewPager != null) {
            this.scrollToTab(this.viewPager.getCurrentItem(), 0);
        }

    }

    public void setCustomTabColorizer(SlidingTabLayout.ColorCustomizer customizer) {
        this.tabStrip.setCustomTabColorizer(customizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        this.tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Replaces any listener already on the pager with this view's own; to get pager events,
     * callers use setOnPageChangeListener here instead. A null pager leaves the strip empty.
     */
    public void setViewPager(ViewPager pager) {
        this.tabStrip.removeAllViews();
        this.viewPager = pager;
        if(pager != null) {
            pager.setOnPageChangeListener(new SlidingTabLayout.PageChangeListener());
            this.populateTabStrip();
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Last scroll state reported by the pager, used by onPageSelected.
         */
        private int scrollState;

        private PageChangeListener() {
        }

        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
            if(SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
            }

        }

        /**
         * positionOffset is the fraction of the way to the next page. A 200 px tab at 0.5 adds 100
         * px, so the scroll follows the drag. Positions outside the strip are neither handled nor
         * forwarded.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = SlidingTabLayout.this.tabStrip.getChildCount();
            if(tabCount != 0 && position >= 0 && position < tabCount) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(position, positionOffset);
                View selectedTitle = SlidingTabLayout.this.tabStrip.getChildAt(position);
                int extraOffset = selectedTitle != null?(int)(selectedTitle.getWidth() * positionOffset):0;
                SlidingTabLayout.this.scrollToTab(position, extraOffset);
                if(SlidingTabLayout.this.pageChangeListener != null) {
                    SlidingTabLayout.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

            }
        }

        public void onPageSelected(int position) {
            // An idle state means a selection made without a drag. During a drag
            // onPageScrolled already positions the strip.
            if(this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                SlidingTabLayout.this.tabStrip.setScrollPosition(position, 0.0F);
                SlidingTabLayout.this.scrollToTab(position, 0);
            }

            // Exactly one tab ends up selected, which drives the selector text color.
            for(int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
                SlidingTabLayout.this.tabStrip.getChildAt(i).setSelected(position == i);
            }

            if(SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageSelected(position);
            }

        }
    }

    /**
     * Gives the indicator color for each tab position; it is passed on to the strip.
     */
    public interface ColorCustomizer {

        int getIndicatorColor(int position);
    }

    private class TabClickListener implements View.OnClickListener {

        private TabClickListener() {
        }

        /**
         * Finds the tapped view by identity among the strip's children and switches the pager to
         * that index; a view not in the strip does nothing.
         */
        public void onClick(View view) {
            for(int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); ++i) {
                if(view == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(i);
                    return;
                }
            }

        }
    }


}
