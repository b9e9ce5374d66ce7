/*
 * Shows news entries as rows with a title, text, relative time, type color bar, type icon,
 * optional photo and optional share button. getView recycles row views through a ViewHolder and
 * resets the photo and share button on every bind, because a reused row still shows the previous
 * entry's values. The type string chooses the color and icon from Constant's maps. Rows are
 * clickable only as isEnabled decides, and areAllItemsEnabled returning false makes the list ask
 * isEnabled for each row. Sharing posts a sticky ShareNewsEvent with the entry.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceappdemo.R;

public class NewsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<NewsModel> news;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public NewsListAdapter(Context context, List<NewsModel> news, ImageLoader imageLoader, DisplayImageOptions options){
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.news = news;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final NewsModel n = news.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.news_list_row, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.text = (CustomTextView) convertView.findViewById(R.id.text);
            holder.date = (CustomTextView) convertView.findViewById(R.id.date);
            holder.name = (CustomTextView) convertView.findViewById(R.id.name);
            holder.bar = (ImageView) convertView.findViewById(R.id.bar);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_button);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            // Fonts are set once, when the row is created, since they are the same for every
            // entry.
            holder.name.setFont(12);
            holder.date.setFont(2);
            holder.text.setFont(2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The date is a numeric string of epoch time, which Long.parseLong turns into a long for
        // the relative label; a non-numeric value throws NumberFormatException.
        holder.date.setText(DateUtils.getTimeAgo(context, Long.parseLong(n.getDate())));
        holder.text.setText(n.getText());
        holder.name.setText(n.getTitle());

        holder.bar.setBackgroundColor(context.getResources().getColor(Constant.NEWS_CATEGORIES_COLORS.get(n.getType())));
        holder.logo.setBackgroundResource(Constant.NEWS_CATEGORIES_ICONS.get(n.getType()));
        // Clears the background left by a recycled row before the photo branch decides what to
        // show.
        holder.image.setBackground(null);
        if (n.getPhotoUrl() != null && !n.getPhotoUrl().equals("")){
            holder.image.setVisibility(View.VISIBLE);
            // The type color fills the image area while the photo loads.
            holder.image.setBackgroundColor(context.getResources().getColor(Constant.NEWS_CATEGORIES_COLORS.get(n.getType())));
            imageLoader.displayImage(n.getPhotoUrl(), holder.image, options, new AnimateImageDisplayListener(false));
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // Share is offered only for entries with a URL. In the else branch the button is only
        // hidden, so the listener a recycled row had from an earlier entry stays attached but
        // cannot be reached.
        if (n.getUrl() != null && !n.getUrl().equals("")){
            holder.shareBtn.setVisibility(View.VISIBLE);
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().postSticky(new ShareNewsEvent(n));
                }
            });
        } else {
            holder.shareBtn.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<NewsModel> getNews() {
        return news;
    }

    /**
     * Takes the given list as is and redraws.
     */
    public void setNews(List<NewsModel> news) {
        this.news = news;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        final NewsModel n = news.get(position);
        // Entries of type "news" are never clickable. Other types are clickable only with a
        // non-empty URL; for example, a "twitter" entry with a URL returns true, and one without a
        // URL returns false.
        if (!n.getType().equals("news") && n.getUrl() != null && !n.getUrl().equals("")){
            return true;
        }
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private static class ViewHolder {
        ImageView logo;
        ImageView image;
        ImageView bar;
        CustomTextView text;
        CustomTextView name;
        CustomTextView date;
        ImageView shareBtn;
    }
}
