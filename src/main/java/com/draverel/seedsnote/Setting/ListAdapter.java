/*
 * Adapter for a fixed settings list: it binds each ListDataBean to a list_item row and styles the
 * row by its position. getView recycles rows through a ViewHolder, resets the state that positions
 * change, then applies that position's layout. The layout sets the icon, whether the divider line
 * shows, the top padding, and which of four cell backgrounds is visible. Positions 0 to 8 each
 * have a branch: rows 0, 2, 3, 5 and 8 get a top gap, and rows 1, 4 and 7 hide the line.
 */
package com.draverel.seedsnote.Setting;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.seedsnote.R;
import com.draverel.seedsnote.Setting.Model.ListDataBean;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {


    private Context context=null;

    /**
     * The constructor replaces this with the caller's list by reference. Later changes to that
     * list show after the adapter is told the data changed.
     */
    private List<ListDataBean> list=new ArrayList();


    public ListAdapter(Context context,List<ListDataBean> list){

        super();
        this.context=context;

        this.list= list;

    }


    @Override

    public int getCount() {
        return this.list.size();
    }

    @Override
    public ListDataBean getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, e.g. 3 for the fourth row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder=null;

        // No view to reuse: inflate a new row and keep its text_list view in a ViewHolder stored
        // as the tag. A recycled row gets its holder back from getTag.
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(this.context).inflate(R.layout.list_item,null,true);

            viewHolder.Index=convertView.findViewById(R.id.text_list);

            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        ListDataBean model =this.getItem(position);
        viewHolder.Index.setText(model.getIndex()); //设置在这里


        // Only Index is cached in the holder; these views are looked up again on every call.
        TextView lever = convertView.findViewById(R.id.lever_text);


        ImageView imageView = convertView.findViewById(R.id.image);
        LinearLayout line = convertView.findViewById(R.id.line);
        LinearLayout oneCell = convertView.findViewById(R.id.oneCell);
        LinearLayout twoCell = convertView.findViewById(R.id.twoCell);
        LinearLayout threeCell = convertView.findViewById(R.id.threeCell);
        LinearLayout centerCell = convertView.findViewById(R.id.centerCell);



        // 15 dp converted to pixels and truncated to int, e.g. 30 px at density 2.0, or 22 px at
        // density 1.5 (22.5 truncated).
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, convertView.getResources().getDisplayMetrics());
        // A recycled row keeps what its last position set, so the layout's defaults come back first.
        lever.setVisibility(View.INVISIBLE);
        imageView.setImageDrawable(null);
        line.setVisibility(View.VISIBLE);
        centerCell.setVisibility(View.INVISIBLE);
        convertView.setPadding(padding, 0, padding, 0);
        viewHolder.Index.setPadding(0, 0, 0, 0);
        lever.setPadding(0, 0, 0, 0);
        // Position 0 shows leverText, adds the top gap to the row, the title and the lever, and
        // uses the oneCell.
        if (position == 0) {
            lever.setText(model.leverText);
            lever.setVisibility(View.VISIBLE);

            convertView.setPadding(padding, padding, padding, 0);
            viewHolder.Index.setPadding(0, padding, 0, 0);
            lever.setPadding(0, padding, 0, 0);

            oneCell.setVisibility(View.VISIBLE);
            twoCell.setVisibility(View.INVISIBLE);
            threeCell.setVisibility(View.INVISIBLE);

        } else if (position == 1) {
            // Position 1 follows row 0 with no gap, shows the invite icon, hides the line and uses
            // the threeCell.
            imageView.setImageResource(R.mipmap.icon_invite);
            line.setVisibility(View.INVISIBLE);

            oneCell.setVisibility(View.INVISIBLE);
            twoCell.setVisibility(View.INVISIBLE);
            threeCell.setVisibility(View.VISIBLE);

        } else if (position == 2) {
            // Position 2 stands alone: top gap, no line, and only the centerCell visible.
            imageView.setImageResource(R.drawable.icon_appearance);

            convertView.setPadding(padding, padding, padding, 0);
            viewHolder.Index.setPadding(0, padding, 0, 0);

            line.setVisibility(View.INVISIBLE);

            oneCell.setVisibility(View.INVISIBLE);
            twoCell.setVisibility(View.INVISIBLE);
            threeCell.setVisibility(View.INVISIBLE);
            centerCell.setVisibility(View.VISIBLE);


        } else if (position == 3) {
            // Position 3 opens the next run with a padded oneCell row, and position 4 closes it
            // with the threeCell and no line.
            convertView.setPadding(padding, padding, padding, 0);
            imageView.setImageResource(R.mipmap.icon_api);
            viewHolder.Index.setPadding(0, padding, 0, 0);

            oneCell.setVisibility(View.VISIBLE);
            twoCell.setVisibility(View.INVISIBLE);
            threeCell.setVisibility(View.INVISIBLE);

        } else if (position == 4) {
            imageView.setImageResource(R.mipmap.icon_wxcollect);
            line.setVisibility(View.INVISIBLE);

            oneCell.setVisibility(View.INVISIBLE);
            twoCell.setVisibility(View.INVISIBLE);
            threeCell.setVisibility(View.VISIBLE);
        } else if (position == 5) {
            convertView.setPadding(padding, padding, padding, 0);
            imageView.setImageResource(R.mipmap.icon_advise); //意见反馈
            viewHolder.Index.setPadding(0, padding, 0, 0);

            oneCell.setVisibility(View.VISIBLE);
            twoCell.setVisibility(View.INVISIBLE);
            threeCell.setVisibility(View.INVISIBLE);


        } else if (position == 6) {
            // Position 6 is the only row using twoCell, between row 5's oneCell and row 7's
            // threeCell, and it keeps its line.
            imageView.setImageResource(R.mipmap.icon_officeweb);

            oneCell.setVisibility(View.INVISIBLE);
            twoCell.setVisibility(View.VISIBLE);
            threeCell.setVisibility(View.INVISIBLE);

        } else if (position == 7) {
            imageView.setImageResource(R.mipmap.icon_createwith);
            line.setVisibility(View.INVISIBLE);

            oneCell.setVisibility(View.INVISIBLE);
            twoCell.setVisibility(View.INVISIBLE);
            threeCell.setVisibility(View.VISIBLE);

        } else if (position == 8) {
            // Position 8 is laid out like position 2, but also shows versionText in the lever view
            // with the same top gap.
            convertView.setPadding(padding, padding, padding, 0);
            viewHolder.Index.setPadding(0, padding, 0, 0);

            line.setVisibility(View.INVISIBLE);

            oneCell.setVisibility(View.INVISIBLE);
            twoCell.setVisibility(View.INVISIBLE);
            threeCell.setVisibility(View.INVISIBLE);
            centerCell.setVisibility(View.VISIBLE);

            lever.setVisibility(View.VISIBLE);
            lever.setPadding(0, padding, 0, 0);
            lever.setText(model.versionText);

        }

        // Backgrounds are set on all four cells on every call; only the visible one shows, e.g.
        // radius_bottom_bg on the threeCell of rows 1, 4 and 7.
        oneCell.setBackground(convertView.getResources().getDrawable(R.drawable.radius_top_bg));
        twoCell.setBackgroundColor(convertView.getResources().getColor(R.color.cellBgColor));
        threeCell.setBackground(convertView.getResources().getDrawable(R.drawable.radius_bottom_bg));
        centerCell.setBackground(convertView.getResources().getDrawable(R.drawable.radius_center_bg));


        return convertView;

    }



    /**
     * Holds the single view cached per row and travels as the row's tag.
     */
    public class ViewHolder{
        private TextView Index;
    }
}
