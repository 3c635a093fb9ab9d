/*
 * Supplies a RecyclerView with one card per AppInfo, showing its name and a Glide bitmap with the
 * launcher icon as placeholder. onCreateViewHolder and onBindViewHolder just forward to
 * createHolder and bindHolder. Each holder sets its click listener once, at creation, and a tap
 * opens the item's link through ACTION_VIEW, with a toast when no activity can handle it.
 */
package creative.tech.videoeditor.splash.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.splash.parser.AppInfo;

import java.util.ArrayList;

public class SplashAdapter extends RecyclerView.Adapter {


    ArrayList<AppInfo> items = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    /**
     * Overwritten on every createHolder call, so it holds only the most recently inflated view.
     */
    View itemView;

    public SplashAdapter(Context context, ArrayList<AppInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

    }


    public SplashViewHolder createHolder(ViewGroup parent, int viewType) {
        itemView = inflater.inflate(R.layout.splash_list_item, parent, false);
        return new SplashViewHolder(itemView);
    }

    public void bindHolder(final SplashViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getName());

        Glide.with(context).load(items.get(position).getImageUrl()).asBitmap().centerCrop().placeholder(R.mipmap.ic_launcher).into(holder.icon);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a SplashViewHolder.
        bindHolder((SplashViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * A non-static inner class, so the click listener can reach the adapter's items and context.
     */
    class SplashViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        CardView cardView;

        public SplashViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.txtName);
            title.setSelected(true);
            icon = (ImageView) v.findViewById(R.id.imgLogo);
            cardView = (CardView) v.findViewById(R.id.card_view);

            // Attached once per holder; the link is looked up by getAdapterPosition when tapped,
            // so a recycled holder opens its current item, not the one it first showed.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition())
                                .getLink())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

                    }
                }
            });

        }

    }
}
