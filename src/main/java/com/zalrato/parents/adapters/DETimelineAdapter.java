/*
 * Builds a selectable filter list with two sections: post-type filters, then followed timelines,
 * each under its own header row. Positions are computed on the fly from the sizes of the two lists
 * in DETimelineHolder; getCount, getItem and getItemViewType use the same arithmetic. Tapping a
 * row toggles that filter or timeline's selected flag and calls onFilterChange on the hosting
 * DETimelineView, which is expected to refresh the view. Both item kinds share one row layout and
 * differ only in how they are bound.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DEPostTypeFilter;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DETimelineHolder;
import com.zalrato.parents.views.DETimelineView;

public class DETimelineAdapter extends BaseAdapter
{
    /**
     * Both lists are read from the holder on every call, so changes to them show up after the next
     * refresh without copying anything.
     */
    DETimelineHolder timelineHolder;

    public DETimelineAdapter( DETimelineHolder timelineHolder)
    {
        super();
        this.timelineHolder = timelineHolder;
    }

    @Override
    public int getCount()
    {
        // The two extra rows are section headers. For example, 3 filters and 2 timelines give 3 +
        // 2 + 2 = 7 rows.
        int postFiltersGroup = 1;
        int timelinesGroup = 1;
        int groups = postFiltersGroup + timelinesGroup;

        return this.timelineHolder.getFollowedTimelines().size() +
                this.timelineHolder.getPostFilters().size() +
                groups;
    }

    @Override
    public Object getItem(int i)
    {
        int postFiltersCount = this.timelineHolder.getPostFilters().size();

        // With 3 filters, position 0 is the first header, positions 1–3 are filters 0–2, position
        // 4 is the second header, and positions 5 and 6 are timelines 0 and 1.
        if( i == 0 )
        {
            // Header rows are returned as numeric strings, which prepareGroupView parses as string
            // resource ids.
            return "2131689691";
        }
        else if( i == postFiltersCount + 1 )
        {
            return "2131689690";
        }
        else if( i < postFiltersCount + 1 )
        {
            int filterIndex = i - 1;
            return this.timelineHolder.getPostFilters().get( filterIndex );
        }
        else
        {
            // Subtracting both headers and all filters, position 5 with 3 filters gives 5 − 3 − 2
            // = 0, the first timeline.
            int timelineIndex = i - postFiltersCount - 2;
            return this.timelineHolder.getFollowedTimelines().get( timelineIndex );
        }
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public int getItemViewType(int position)
    {
        DETimelineAdapter.EListItemType itemType;

        int postFiltersCount = this.timelineHolder.getPostFilters().size();

        if( position == 0 )
        {
            itemType = DETimelineAdapter.EListItemType.Group;
        }
        else if( position == postFiltersCount + 1 )
        {
            itemType = DETimelineAdapter.EListItemType.Group;
        }
        else if( position < postFiltersCount + 1 )
        {
            itemType = DETimelineAdapter.EListItemType.PostFilterItem;
        }
        else
        {
            itemType = DETimelineAdapter.EListItemType.TimelineItem;
        }

        // The enum's declaration order sets the type numbers, from 0 for Group through 2 for
        // TimelineItem.
        return itemType.ordinal();
    }

    @Override
    public int getViewTypeCount()
    {
        // Count is declared last, so its ordinal equals the number of real types, which is 3.
        return DETimelineAdapter.EListItemType.Count.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View value = convertView;
        Context context = parent.getContext();
        Object itemObject = this.getItem( position );

      if( convertView == null )
      {
          // Cria uma uma instancia do inflacionador
          LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Headers get their own layout. Timelines and post filters share one layout but keep
            // separate view types, so each recycles only within its kind.
            if( itemObject instanceof String )
            {
                value = mLayoutInflater.inflate( R.layout.row_timeline_filter_group, parent, false);
            }
            else if( itemObject instanceof DETimeline )
            {
                value = mLayoutInflater.inflate( R.layout.row_timeline_select, parent, false);
            }
            else if( itemObject instanceof DEPostTypeFilter )
            {
                // Eu usei o itemview tambem - mas eu posso criar diferente - E usar em outro item view type.
                value = mLayoutInflater.inflate( R.layout.row_timeline_select, parent, false);
            }
        }

        // A null item gets no binding, and the unbound view is returned as is.
        if( value == null || itemObject == null )
        {
            return value;
        }

        if( itemObject instanceof DETimeline )
        {
           this.prepareTimelineView( value, (DETimeline) itemObject );
        }
        else if( itemObject instanceof DEPostTypeFilter )
        {
            this.preparePostFilterView( value, (DEPostTypeFilter) itemObject );
        }
        else
        {
            // Anything that is neither a timeline nor a filter is treated as a header string.
            this.prepareGroupView( value, (String) itemObject );
        }
        return value;
    }

    private void prepareTimelineView( View view, DETimeline timeline)
    {
        DETextView txtDesk = (DETextView)view.findViewById(R.id.timeline_desc);
        // The description's selected state follows the model on every bind, so a recycled row
        // can't carry over the last item's highlight.
        txtDesk.setSelected(timeline.isSelected());

        // Carrega a nova descrição.
        txtDesk.setText(timeline.getDescription());

        // o componente image
        ImageView   image = (ImageView)view.findViewById( R.id.timeline_image );

        // Aplicar a imagem desse timeline no componente
        if (image != null)
        {
            timeline.putTimelineImageInView( image );
        }

        View selectedIndicator = view.findViewById( R.id.selected);

        if( selectedIndicator != null )
        {
            // INVISIBLE keeps the indicator's space, so the text doesn't shift when the selection
            // changes.
            int visibility = timeline.isSelected() == true ? View.VISIBLE : View.INVISIBLE;
            selectedIndicator.setVisibility( visibility );
        }

        LinearLayout mainLayout = view.findViewById( R.id.main_layout);
        // The tag is refreshed on every bind, so the click handler works on the timeline now shown
        // in this recycled row.
        mainLayout.setTag(timeline);
        mainLayout.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        //Seleciona um item do menu
                        DETimeline timeline = (DETimeline) v.getTag();
                        timeline.setSelected(!timeline.isSelected());

                        //Notifica a mudança de filtro
                        DETimelineView timelineView = (DETimelineView) v.getContext();
                        timelineView.onFilterChange();
                    }
                } );
    }

    private  void  prepareGroupView( View view, String resIdString)
    {
        // The string comes from getItem's header rows and must be a valid resource id, or parseInt
        // or getText will throw.
        int resId = Integer.parseInt(resIdString);

        TextView groupName = (TextView)view.findViewById( R.id.timeline_filter_group_name);
        groupName.setText(view.getContext().getResources().getText(resId));
    }

    private void preparePostFilterView( View view, DEPostTypeFilter postTypeFilter )
    {
        Context context = view.getContext();

        DETextView txtDesk = (DETextView)view.findViewById(R.id.timeline_desc);
        txtDesk.setSelected(postTypeFilter.isSelected());

        String description = "";

        // A type id with no matching case leaves the description empty.
        switch( postTypeFilter.getIdPostType() )
        {
            case DEPost.POST_TYPE_ALBUM:
                description = context.getResources().getString(R.string.filter_post_album);
                break;
            case DEPost.POST_TYPE_TEXT:
                description = context.getResources().getString(R.string.filter_post_text);
                break;
            case DEPost.POST_TYPE_FINANCE:
                description = context.getResources().getString(R.string.filter_post_finance);
                break;
            case DEPost.POST_TYPE_SURVEY:
                description = context.getResources().getString(R.string.filter_post_survey);
                break;
            case DEPost.POST_TYPE_MEAL:
                description = context.getResources().getString(R.string.filter_post_meal);
                break;
            case DEPost.POST_TYPE_MEDICINE_RECORD:
                description = context.getResources().getString(R.string.filter_post_medicine);
                break;
            case DEPost.POST_TYPE_CLASSROOM:
                description = context.getResources().getString(R.string.filter_post_classroom);
                break;
            case DEPost.POST_TYPE_DIARY:
                description = context.getResources().getString(R.string.filter_post_diary);
                break;
            case DEPost.POST_TYPE_ACCESS:
                description = context.getResources().getString(R.string.access_control);
                break;
        }

        // Carrega a nova descrição.
        txtDesk.setText(description);

        // Seta a imagem do filtro ------------------
        // o componente image
        ImageView   image = (ImageView)view.findViewById( R.id.timeline_image );

        // Aplicar a imagem do filtro no componente
        if (image != null)
        {
            // Every post filter shows the same filter icon, unlike timelines, which supply their
            // own image.
            image.setImageResource(R.drawable.ic_filter_white);
        }
        // ----------------------------------------------------


        View selectedIndicator = view.findViewById( R.id.selected);

        if( selectedIndicator != null )
        {
            int visibility = postTypeFilter.isSelected() == true ? View.VISIBLE : View.INVISIBLE;
            selectedIndicator.setVisibility( visibility );
        }

        LinearLayout mainLayout = view.findViewById( R.id.main_layout);
        mainLayout.setTag( postTypeFilter );
        mainLayout.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    //Seleciona um item do menu
                    DEPostTypeFilter postTypeFilter = (DEPostTypeFilter) v.getTag();
                    postTypeFilter.setSelected(!postTypeFilter.isSelected());

                    //Notifica a mudança de filtro
                    DETimelineView timelineView = (DETimelineView) v.getContext();
                    timelineView.onFilterChange();
                }
            } );
    }

    /**
     * The declaration order is the view-type numbering used by getItemViewType and
     * getViewTypeCount.
     */
    private enum EListItemType
    {
        Group,
        PostFilterItem,
        TimelineItem,

        //Do not remove. It must be the last one.
        Count
    }
}
