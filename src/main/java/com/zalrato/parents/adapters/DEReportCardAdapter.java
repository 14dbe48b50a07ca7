/*
 * Turns a tree of report card data into one flat list of rows for a ListView, showing each row
 * with a layout chosen by the row object's class. setCycles walks cycles, their students, each
 * student's groups and subjects, and each subject's items, and appends them to displayList in that
 * order, ending each student with a close row. getItemViewType and getView both key on the simple
 * class name from getSimpleClassName, so the view type and the inflated layout always agree and
 * recycled rows match. Until setCycles runs, the list holds a single loading row.
 */
package com.zalrato.parents.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELoading;
import com.zalrato.parents.models.DEReportCardClose;
import com.zalrato.parents.models.DEReportCardCycle;
import com.zalrato.parents.models.DEReportCardGroup;
import com.zalrato.parents.models.DEReportCardItem;
import com.zalrato.parents.models.DEReportCardSubject;
import com.zalrato.parents.models.DEStudent;

import java.util.ArrayList;

public class DEReportCardAdapter extends BaseAdapter
{
    /**
     * Flat, mixed-type rows in display order; getCount, getItem and the view-type logic all index
     * straight into it.
     */
    ArrayList<Object> displayList = new ArrayList<>();

    public DEReportCardAdapter()
    {
        super();
        // A single DELoading row makes the list show a loading indicator until setCycles replaces
        // the contents.
        displayList.add(new DELoading());
    }

    @Override
    public int getCount()
    {
        return this.displayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.displayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Ao criar uma nova row_*, aumentar em 1.
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View value = convertView;
        final Context context = parent.getContext();
        Object itemObject = this.getItem(position);
        // The simple class name is the switch key twice below, once to pick a layout and once to
        // pick a binder, so both choices come from the same value.
        String fullName = this.getSimpleClassName(itemObject);

        // A layout is inflated only for a new row. The ListView hands back a recycled view only
        // for a position with the same view type, so a reused view already has the right layout.
        if (convertView == null)
        {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch(fullName)
            {
                case "DELoading":
                    value = mLayoutInflater.inflate(R.layout.row_loading_posts, parent, false);
                    break;

                case "DEStudent":
                    value = mLayoutInflater.inflate(R.layout.row_report_card_student, parent, false);
                    break;

                case "DEReportCardClose":
                    value = mLayoutInflater.inflate(R.layout.row_report_card_close, parent, false);
                    break;

                case "DEReportCardCycle":
                    value = mLayoutInflater.inflate(R.layout.row_report_card_cycle, parent, false);
                    break;

                case "DEReportCardGroup":
                    value = mLayoutInflater.inflate(R.layout.row_report_card_group, parent, false);
                    break;

                case "DEReportCardSubject":
                    value = mLayoutInflater.inflate(R.layout.row_report_card_subject, parent, false);
                    break;

                case "DEReportCardItem":
                    DEReportCardItem reportCardItem = (DEReportCardItem) itemObject;
                    // The extended flag picks the layout here and the view type (4 or 5) in
                    // getItemViewType, so the two must test the same flag.
                    if (reportCardItem.isExtended())
                        value = mLayoutInflater.inflate(R.layout.row_report_card_item_extended, parent, false);
                    else
                        value = mLayoutInflater.inflate(R.layout.row_report_card_item_simple, parent, false);
                    break;
            }
        }

        if (value == null)
            return convertView;

        // Binding runs for new and recycled views alike. DELoading and DEReportCardClose rows have
        // no case because their layouts show no data.
        switch (fullName)
        {
            case "DEReportCardCycle":
                updateCycle(value, (DEReportCardCycle)itemObject);
                break;

            case "DEStudent":
                updateStudent(value, (DEStudent)itemObject);
                break;

            case "DEReportCardGroup":
                updateGroup(value, (DEReportCardGroup)itemObject);
                break;

            case "DEReportCardSubject":
                updateSubject(value, (DEReportCardSubject)itemObject);
                break;

            case "DEReportCardItem":
                updateItem(value, (DEReportCardItem)itemObject);
                break;
        }
        return value;
    }


    private void updateCycle(View view, DEReportCardCycle rowObj)
    {
        DETextView ctl;

        // Name
        ctl = (DETextView)view.findViewById(R.id.cycleName);
        ctl.setText(rowObj.getName());
    }


    private void updateStudent(View view, DEStudent objStudent)
    {
        DETextView ctl;

        // Name
        ctl = (DETextView)view.findViewById(R.id.studentName);
        ctl.setText(objStudent.getName());

        ImageView ctlImage = view.findViewById(R.id.studentImage);
        // The student model loads its own picture into the view; the adapter only supplies the
        // ImageView.
        objStudent.putInImageView(ctlImage);
    }


    private void updateGroup(View view, DEReportCardGroup rowObj)
    {
        DETextView ctl;

        // Name
        ctl = (DETextView)view.findViewById(R.id.groupName);
        ctl.setText(rowObj.getName());
    }


    private void updateSubject(View view, DEReportCardSubject rowObj)
    {
        DETextView ctl;

        // Name
        ctl = (DETextView)view.findViewById(R.id.subjectName);
        ctl.setText(rowObj.getName());
    }


    private void updateItem(View view, DEReportCardItem rowObj)
    {
        DETextView ctl;
        Context context = view.getContext();
        Resources resources = context.getResources();

        // Name
        ctl = (DETextView)view.findViewById(R.id.itemName);
        ctl.setText(rowObj.getName());

        // Separator
        View separator = view.findViewById(R.id.separator);
        // Both branches set the visibility because a recycled row keeps whatever state the
        // previous item left it in.
        if (rowObj.isFirstItem())
            separator.setVisibility(View.GONE);
        else
            separator.setVisibility(View.VISIBLE);

        // VALUE
        ctl = (DETextView)view.findViewById(R.id.itemValue);
        ctl.setText(rowObj.getValue());
        if (rowObj.isRed())
            ctl.setTextColor(resources.getColor(android.R.color.holo_red_light));
        else
            ctl.setTextColor(resources.getColor(R.color.reportCard_font));

        // Sizes are in sp. A bigger value is always 22, and otherwise an extended item gets 14 and
        // a simple one 16, so an extended, non-bigger item shows at 14sp.
        float normalSize = 16;
        if (rowObj.isExtended())
            normalSize = 14;

        if (rowObj.isBigger())
            ctl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        else
            ctl.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalSize);

        // NEW?
        ImageView isNew = (ImageView)view.findViewById(R.id.isNew);
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout doesn't shift
        // between new and old items.
        if (rowObj.isNew())
            isNew.setVisibility(View.VISIBLE);
        else
            isNew.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns the text after the last '.', e.g. "class com.zalrato.parents.models.DEStudent"
     * gives "DEStudent"; the case labels depend on this exact form.
     */
    private String getSimpleClassName(Object element)
    {
        String value = "";

        String fullName = element.getClass().toString();
        // Each '.' throws away what was collected so far, so only the text after the last dot is
        // returned.
        for (int i = 0; i < fullName.length(); i++)
        {
            char currentChar = fullName.charAt(i);
            if (currentChar == '.')
                value = "";
            else
                value += currentChar;
        }
        return value;
    }


    @Override
    public int getItemViewType(int position)
    {
        // Tipo de item, simplesmente O TIPO DO OBJETO!!
        // Se a classe do objeto mudar, é necessário criar uma VIEW para a mesma.
        // Ao criar uma nova classe, utilizar IF para diferenciar!!
        // --------------------------------------------------------------------
        String itemObjectClass = this.getSimpleClassName(getItem(position));

        // The returned number must match the layout getView inflates for the same class, or
        // recycled views would get the wrong layout.
        switch (itemObjectClass)
        {
            case "DELoading":
                return 7;
            case "DEReportCardClose":
                return 6;
            case "DEReportCardCycle":
                return 0;
            case "DEStudent":
                return 1;
            case "DEReportCardGroup":
                return 2;
            case "DEReportCardSubject":
                return 3;
            case "DEReportCardItem":
                DEReportCardItem rowObj = (DEReportCardItem)getItem(position);

                // Extended and simple items use different layouts, so they need separate types to
                // keep one from being recycled into the other.
                if (rowObj.isExtended())
                    return 4;
                else
                    return 5;

            default:
                return 15;
        }
    }


    public void setCycles(ArrayList<DEReportCardCycle> cycles)
    {
        // Clearing removes the loading placeholder as well as any earlier report data.
        this.displayList.clear();

        // For example, one cycle with one student, one group and one subject holding two items
        // gives cycle, student, group, subject, item, item, close, which is seven rows.
        for (DEReportCardCycle c : cycles)
        {
            this.displayList.add(c);

            // A close row is appended after each student's groups, so every student block ends
            // with one, even a student with no groups.
            for(DEStudent s : c.getStudents())
            {
                this.displayList.add(s);

                for(DEReportCardGroup g: s.getReportCardGroups())
                {
                    this.displayList.add(g);

                    for(DEReportCardSubject sub: g.getSubjects())
                    {
                        this.displayList.add(sub);
                        this.displayList.addAll(sub.getItems());
                    }
                }

                //Adiciona um ítem 'CLOSE'
                this.displayList.add(new DEReportCardClose());
            }
        }

        // Refresh da lista (displayList)
        notifyDataSetChanged();
    }
}
