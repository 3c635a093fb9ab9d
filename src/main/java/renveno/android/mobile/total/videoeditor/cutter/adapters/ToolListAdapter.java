/*
 * Feeds a grid of editing tools, each cell an icon tinted white above a label, both taken from the
 * same index of two parallel arrays. The cell at position 14, the last one, is the ad entry. Its
 * icon keeps its own colours and shakes, and it is remembered so the owning screen can stop and
 * restart the shake through stopAnimation and startAnimation.
 */
package renveno.android.mobile.total.videoeditor.cutter.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import creative.tech.videoeditor.R;

public class ToolListAdapter extends BaseAdapter {
    /**
     * Fifteen icons in the same order as labels; getCount reads this array's length, so both
     * arrays must keep equal lengths and matching order.
     */
    public Integer[] iconIds = {
            R.mipmap.ic_mp3, R.mipmap.ic_trim,R.mipmap.ic_rotate,R.mipmap.ic_fast_motion,R.mipmap.ic_slow_motion,R.mipmap.ic_reverse,
            R.mipmap.ic_converter,R.mipmap.ic_snap, R.mipmap.ic_images, R.mipmap.ic_mute_video, R.mipmap.ic_add_music,
            R.mipmap.ic_gif, R.mipmap.ic_resize,  R.mipmap.ic_slideshow,R.mipmap.ic_ad};

    public String[] labels = {"Extract MP3","Trim Video","Rotate Video","Fast Motion","Slow Motion","Reverse","Converter",
            "Snap","Extract Images","Mute Video","Add Mp3","Video To GIF", "Resize Voideo", "Slide Show","Ad"};
    /**
     * Loaded only when the ad cell is built, at the same moment iconView is set, so startAnimation
     * never passes it while it is null.
     */
    private Animation shakeAnimation;

   /**
    * Holds the icon of the most recently built ad row (position 14), so start and stop act on that
    * single view.
    */
   private ImageView iconView;
   public Activity activity;

    public ToolListAdapter(Activity activity) {
        this.activity = activity;
    }
    public void stopAnimation() {
        if (iconView != null) {
            iconView.clearAnimation();
        }
    }

    /**
     * Does nothing until the ad cell has been built at least once.
     */
    public void startAnimation() {
        if (iconView != null) {
            iconView.startAnimation(shakeAnimation);
        }
    }

    public int getCount() {
        return iconIds.length;
    }

    /**
     * No item object or stable id is offered; a cell is known by its position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new cell is inflated on every call and convertView is ignored, so no recycled view carries
     * over state such as a leftover animation or tint.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Here we create a View dynamically
        View view = LayoutInflater.from(activity).inflate(
                R.layout.list_images, null);

        ImageView iconView = (ImageView) view.findViewById(R.id.ivImage);
        FrameLayout iconViewcard = (FrameLayout) view.findViewById(R.id.card1);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager wm = activity.getWindowManager();

        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int device_width = dm.widthPixels;
        int device_height = dm.heightPixels;
        // Each card is a third of the screen wide and a quarter of it tall, e.g. 1080 x 1920
        // pixels gives 360 x 480.
        int card_width = device_width/3;
        int card_height = device_height/4;

        TextView textView = (TextView) view.findViewById(R.id.tvName);

        iconViewcard.setLayoutParams(new ViewGroup.LayoutParams(card_width,
                card_height));
        iconView.setImageResource(iconIds[position]);
        // Every icon is tinted white; only the ad cell clears the tint below.
        iconView.setColorFilter(Color.WHITE);
        textView.setText(labels[position]);

        // the last entry (the ad) shakes and keeps its own colours
        if (position==14) {
            shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shaking);
            iconView.startAnimation(shakeAnimation);
            iconView.setColorFilter(null);
            // Rebuilding position 14 replaces this reference, so the start and stop calls act only
            // on the latest ad view.
            this.iconView = iconView;
        }





        return view;
    }

}
