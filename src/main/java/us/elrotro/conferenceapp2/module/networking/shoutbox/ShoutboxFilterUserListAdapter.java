/*
 * Shows a list of users, each row with a name and a round photo, for filtering the shoutbox.
 * getView reuses inflated rows through a ViewHolder kept in the row's tag. For each row it cancels
 * any pending image load on the reused photo view, shows a tinted default avatar, and then starts
 * a new thumbnail load. Tapping a photo posts a sticky ShowUserProfileEvent carrying the user id.
 * updateUsers swaps in the whole list and redraws.
 */
package us.elrotro.conferenceapp2.module.networking.shoutbox;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.module.networking.ShowUserProfileEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceappdemo.R;

public class ShoutboxFilterUserListAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private List<UserModel> users;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ShoutboxFilterUserListAdapter(Context context, List<UserModel> users, ImageLoader imageLoader, DisplayImageOptions options){
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.users = users;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserModel getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final UserModel user = users.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shoutbox_filter_users_list_row_layout, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.photo = (CustomCircularImageView) convertView.findViewById(R.id.user_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(user.getName());

        // Color.parseColor throws IllegalArgumentException if the user's color string is not a
        // valid color.
        holder.photo.setBorderColor(Color.parseColor(user.getColor()));
        holder.photo.setGray(user.isBlocked());
        // A recycled row may still have a load running for its previous user; cancelling it stops
        // that bitmap from landing on this row after the placeholder is set.
        imageLoader.cancelDisplayTask(holder.photo);
        holder.photo.setImageBitmap(GraphicsUtils.backgroundColorImage(context.getResources(), R.drawable.networking_awatar_domyslny_m, Color.parseColor(user.getColor())));
        if (user.isOnline()){
            holder.photo.setFillAccent(true);
        } else {
            holder.photo.setFillAccent(false);
        }
        // The remote thumbnail is requested only when a URL is given; otherwise the tinted default
        // avatar stays.
        if (!user.getPhotoThumbUrl().equals("")){
            imageLoader.displayImage(user.getPhotoThumbUrl(), holder.photo, options, new AnimateImageDisplayListener(false));
        }

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().postSticky(new ShowUserProfileEvent(user.getId()));
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference instead of copying it, so later changes made by the caller to
     * that list show up on the next redraw.
     */
    public void updateUsers(List<UserModel> users){
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    private static class ViewHolder {
        TextView name;
        CustomCircularImageView photo;
    }
}
