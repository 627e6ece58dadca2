/*
 * Base adapter that shows a list of LocaleData rows with one layout resource and leaves the
 * binding to subclasses. getView inflates a row only when Android offers no recycled view and lets
 * the subclass attach a ViewHolder. On every call it then runs setUpIcon and updateValues with
 * that holder.
 */
package com.alvolor.threeway.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvolor.threeway.data.LocaleData;

import java.util.ArrayList;

public abstract class GridAdapter extends BaseAdapter{
	
    private LayoutInflater inflater;
    protected ArrayList<LocaleData> items = null;
    /**
     * Layout resource id inflated for every new row, given by the constructor.
     */
    private int row = -1;

    public GridAdapter(Context context, ArrayList<LocaleData> items, int row) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.row = row;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when refreshData swaps in a different list.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(row, parent, false);
            putIntoHolder(convertView, new ViewHolder());
        }
        // putIntoHolder is expected to store the holder as the view's tag
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // With no holder in the tag, the view is returned without any binding.
        if (holder != null) {
        	setUpIcon(convertView, holder, position);
        	updateValues(holder, position);
        }
        return convertView;
    }
    
    public abstract void updateValues(ViewHolder holder, int position);
    
    public abstract void putIntoHolder(View convertView, ViewHolder holder);
    
    public abstract void setUpIcon(View v, ViewHolder holder, int position);
    
    /**
     * Replaces the list reference rather than copying it, and notifies observers so the grid calls
     * getCount and getView again.
     */
    public void refreshData(ArrayList<LocaleData> items){
		this.items = items;
		this.notifyDataSetChanged();
	}

    /***
	 * Returns the data structure associated with this adapter
	 */
	public ArrayList<?> getListData(){
		return items;
	}

}
