/*
 * A generic list adapter base that owns its own ArrayList of items and calls notifyDataSetChanged
 * after each mutation. getData returns that live list. Subclasses supply getView, since the base
 * version returns null.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BaseDataAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data = new ArrayList<>();
    protected LayoutInflater inflater;
    /**
     * A shared loader obtained once per adapter for subclasses to use.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public BaseDataAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void add(T t) {
        this.data.add(t);
        this.notifyDataSetChanged();
    }

    /**
     * The index must be in range, or List.remove throws and no notification is sent.
     */
    public void remove(int i) {
        this.data.remove(i);
        this.notifyDataSetChanged();
    }

    public void set(int i, T t) {
        this.data.set(i, t);
        this.notifyDataSetChanged();
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void addAll(List<T> data) {
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    public List<T> getData() {
        return this.data;
    }

    /**
     * Copies the items into the owned list rather than keeping the caller's reference. Because it
     * clears first, passing the list from getData leaves the adapter empty.
     */
    public void setData(List<T> data) {
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.data.clear();
        this.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return this.data.isEmpty();
    }

    @Override
    public int getCount() {
        return this.data == null ? 0 : this.data.size();
    }

    @Override
    public Object getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when rows before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    static class BaseViewHolder {
        public BaseViewHolder(View convertView) { }
    }
}
