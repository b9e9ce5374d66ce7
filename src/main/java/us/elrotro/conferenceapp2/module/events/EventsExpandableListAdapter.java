/*
 * Feeds an ExpandableListView with one group per day and one child row per event, both read from
 * the DayEventsObject list in events. Group headers show the day's name and the date of its first
 * event. Child rows show start and end times, a line built from the place and the sorted speakers,
 * the path colour and name, and a shifted layout when the event is one of the current user's
 * favourites. Both kinds of row reuse recycled views through holders stored in the view tag, so
 * each call must reset every value it binds.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakerModel;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceappdemo.R;

public class EventsExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The outer index is the group position, and the index into each element's getEvents() is the
     * child position. Every getter below reads through this pair.
     */
    private List<DayEventsObject> events;
    private LayoutInflater mInflater;
    private Context context;
    public boolean swiping = false;

    public EventsExpandableListAdapter(Context context, List<DayEventsObject> events) {
        this.mInflater = LayoutInflater.from(context);
        this.events = events;
        this.context = context;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears the previous list in place before swapping it, unless the caller passes that same
     * instance again.
     */
    public void setEvents(List<DayEventsObject> events) {
        if (this.events != events) {
            this.events.clear();
        }
        this.events = events;

        notifyDataSetChanged();
    }

    // ============================================================================================
    //      Child methods
    // ============================================================================================

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return events.get(groupPosition).getEvents().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids and group ids are all 0. hasStableIds returns false, so the list does not
        // depend on them.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final EventModel e = events.get(groupPosition).getEvents().get(childPosition);
        ChildViewHolder viewHolder;

        // Views are found once, when a row is inflated. The holder is kept on the tag so that
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_list_child_row, parent, false);
            viewHolder = new ChildViewHolder();

            viewHolder.title = (CustomTextView) convertView.findViewById(R.id.title);
            viewHolder.info = (CustomTextView) convertView.findViewById(R.id.info);
            viewHolder.infoPath = (CustomTextView) convertView.findViewById(R.id.info_path);
            viewHolder.startTime = (CustomTextView) convertView.findViewById(R.id.start_time);
            viewHolder.endTime = (CustomTextView) convertView.findViewById(R.id.end_time);

            viewHolder.backgroundView = convertView.findViewById(R.id.background_layout);
            viewHolder.contentView = convertView.findViewById(R.id.content_layout);
            viewHolder.clickView = convertView.findViewById(R.id.click_layout);
            viewHolder.textLayout = convertView.findViewById(R.id.text_layout);

            viewHolder.title.setFont(12);
            viewHolder.startTime.setFont(9);
            viewHolder.endTime.setFont(9);
            viewHolder.info.setFont(2);
            viewHolder.infoPath.setFont(2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The bound event is kept on contentView's tag, so any code holding that view can read
        // back the event it shows.
        viewHolder.contentView.setTag(e);
        viewHolder.title.setText(e.getName());
        // Times are formatted with the HH:mm pattern and trimmed of surrounding spaces.
        viewHolder.startTime.setText(DateUtils.longToDateString(context, e.getStart(), "HH:mm").trim());
        viewHolder.endTime.setText(DateUtils.longToDateString(context, e.getEnd(), "HH:mm").trim());

        List<SpeakerModel> speakers = e.getSpeakers();

        // Sorting happens in place on the event's own speaker list, so the order in the model
        // changes too.
        sortSpeakers(speakers);

        StringBuilder speakersString = new StringBuilder("");
        // Names are joined with ", " once the builder holds at least two characters. For example,
        // Ann Lee and Bob Ray give "Ann Lee, Bob Ray"; no speakers give an empty string.
        if(speakers.size() > 0) {
            for(SpeakerModel s : speakers) {
                if(speakersString.toString().length() < 2) {
                    speakersString.append(s.getName());
                } else {
                    speakersString.append(", " + s.getName());
                }
            }
        }

        // Visibility is reset first, because a recycled row may have been hidden by one of the
        // GONE branches below.
        viewHolder.info.setVisibility(View.VISIBLE);

        // With place "Hall A" and speakers "Ann Lee" the line reads "Hall A | Ann Lee". A place
        // alone shows "Hall A", speakers alone show "Ann Lee", and an empty place with no speakers
        // hides the line. A null place or null place name falls through to the speaker-only
        // checks.
        if(e.getPlace() != null && e.getPlace().getName() != null) {
            if(e.getPlace().getName() != null && !e.getPlace().getName().equals("") && !speakersString.toString().equals("")) {
                viewHolder.info.setText(e.getPlace().getName() + " | " + speakersString.toString());
            } else if(!e.getPlace().getName().equals("") && speakersString.toString().equals("")) {
                viewHolder.info.setText(e.getPlace().getName());
            } else if(e.getPlace().getName().equals("") && !speakersString.toString().equals("")) {
                viewHolder.info.setText(speakersString.toString());
            } else {
                viewHolder.info.setVisibility(View.GONE);
            }
        } else if(!speakersString.toString().equals("")) {
            viewHolder.info.setText(speakersString.toString());
        } else {
            viewHolder.info.setVisibility(View.GONE);
        }

        // Color.parseColor needs a string it accepts, such as "#RRGGBB". Without a path or colour,
        // the row gets a transparent background and empty path text, so a recycled row keeps no
        // old values.
        if(e.getPath() != null && e.getPath().getColor() != null) {
            viewHolder.backgroundView.setBackgroundColor(Color.parseColor(e.getPath().getColor()));
            viewHolder.infoPath.setText(e.getPath().getName());
        } else {
            viewHolder.backgroundView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.infoPath.setText("");
        }

        // Favourite state is looked up under getId(), the id that owns the favourites once logged in. A
        // favourite row shifts right by the star size and gets a wider right margin. Both branches
        // set all four margins, so a recycled row takes no margins from the other state.
        if (FavouriteModel.exists(MainUserModel.getInstance().getId(), e.getId())) {
            viewHolder.contentView.setTranslationX(context.getResources().getDimension(R.dimen.favourite_event_star_without_margins_size));
            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) viewHolder.textLayout.getLayoutParams();
            infoParams.setMargins((int) context.getResources().getDimension(R.dimen.main_half_side_margin),
                    (int) context.getResources().getDimension(R.dimen.main_side_margin),
                    (int) context.getResources().getDimension(R.dimen.favourties_text_margin),
                    (int) context.getResources().getDimension(R.dimen.main_side_margin));
            viewHolder.textLayout.setLayoutParams(infoParams);
        } else {
            viewHolder.contentView.setTranslationX(0.0F);
            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) viewHolder.textLayout.getLayoutParams();
            infoParams.setMargins((int) context.getResources().getDimension(R.dimen.main_half_side_margin),
                    (int) context.getResources().getDimension(R.dimen.main_side_margin),
                    (int) context.getResources().getDimension(R.dimen.main_half_side_margin),
                    (int) context.getResources().getDimension(R.dimen.main_side_margin));
            viewHolder.textLayout.setLayoutParams(infoParams);
        }

        return convertView;
    }

    public static class ChildViewHolder {
        CustomTextView title;
        CustomTextView info;
        CustomTextView infoPath;
        CustomTextView startTime;
        CustomTextView endTime;

        View backgroundView;
        View contentView;
        View clickView;
        View textLayout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return events.get(groupPosition).getEvents().size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // ============================================================================================
    //      Group methods
    // ============================================================================================

    @Override
    public Object getGroup(int groupPosition) {
        return events.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return events.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DayModel day = events.get(groupPosition).getDay();
        GroupViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_list_group_row, parent, false);
            viewHolder = new GroupViewHolder();
            viewHolder.name = (CustomTextView) convertView.findViewById(R.id.name);
            viewHolder.name.setFont(10);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The header date comes from the first event of the day. The text is set only when the day
        // has at least one event.
        if (!events.get(groupPosition).getEvents().isEmpty()) {
            EventModel model = events.get(groupPosition).getEvents().get(0);

            if (model != null) {
                // getStart() is read as seconds since the epoch, so "1500000000" becomes
                // 1500000000000 ms. Long.parseLong throws NumberFormatException on text that is
                // not a number.
                long dateInMillis = Long.parseLong(model.getStart()) * 1000;

                // The device's locale date format is turned into its localized pattern and rebuilt
                // as a SimpleDateFormat, so the header reads "<day name> // <date>" in the user's
                // usual date order.
                SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateFormat(context);
                String dfPattern = df.toLocalizedPattern();
                SimpleDateFormat format = new SimpleDateFormat(dfPattern);
                String dateStr = format.format(new Date(dateInMillis));

                viewHolder.name.setText(day.getName() + " // " + dateStr);
            }
        }

        return convertView;
    }

    public static class GroupViewHolder {
        CustomTextView name;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Speakers are sorted in ascending order of getSort(). Ties are broken by the last
     * space-separated word of the name, ignoring case. For example, with equal sort values, "ann
     * Zed" and "Bob young" come out as young, then Zed. A speaker with a lower sort value always
     * comes first, whatever the names.
     */
    private void sortSpeakers(List<SpeakerModel> list) {
        Collections.sort(list, new Comparator<SpeakerModel>() {
            @Override
            public int compare(SpeakerModel speaker1, SpeakerModel speaker2) {
                String[] speaker1NameParts = speaker1.getName().split(" ");
                String speaker1LastName = speaker1NameParts[speaker1NameParts.length - 1];
                String[] speaker2NameParts = speaker2.getName().split(" ");
                String speaker2LastName = speaker2NameParts[speaker2NameParts.length - 1];

                int res;
                if (speaker1.getSort() == speaker2.getSort()) {
                    res = String.CASE_INSENSITIVE_ORDER.compare(speaker1LastName, speaker2LastName);
                } else {
                    res = (speaker1.getSort() < speaker2.getSort()) ? -1 : 1;
                }
                return res;
            }
        });
    }
}
