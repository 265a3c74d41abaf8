/*
 * Exposes an Inventory as a list adapter. getCount and getItem delegate to the Inventory's size
 * and get, and item ids are positions. getView returns the recycled view it is given and inflates
 * nothing.
 */
package com.seltedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltedex.business.Inventory;

public class InventoryAdapter extends BaseAdapter {

    /**
     * Static, so every InventoryAdapter shares one Inventory. Constructing another adapter or
     * calling setInventory on any instance replaces it for all of them.
     */
    private static Inventory _inventory;
    private LayoutInflater _inflater;

    public InventoryAdapter(Context context) {
        _inflater = LayoutInflater.from(context);
        _inventory = new Inventory();
    }

    @Override
    public int getCount() {
        return _inventory.size();
    }

    @Override
    public Object getItem(int i) {
        return _inventory.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Sets the value of the _inventory.
     *
     * @param inventory Value to set to _inventory.
     */
    public void setInventory(Inventory inventory) {
        _inventory = inventory;
    }

    static class InventoryViewHolder {
        TextView txtDescription;
        TextView txtQuantity;
        TextView txtPrice;
    }
}
