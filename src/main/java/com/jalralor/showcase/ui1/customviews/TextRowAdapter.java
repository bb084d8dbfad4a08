/*
 * A base RecyclerView adapter that shows each item as a padded, full-width TextView; subclasses
 * supply the row text and the click action. The item list is held by reference, so a caller that
 * changes it must notify the adapter.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class TextRowAdapter<T> extends RecyclerView.Adapter<TextRowAdapter.Holder> {
	private final List<T> items;

	protected TextRowAdapter(List<T> items) {
		this.items = items;
	}

	protected abstract String getText(Context context, T item);

	protected abstract void onClick(T item);

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView row = new TextView(parent.getContext());
		// Padding is in raw pixels, 12 above and 12 below.
		row.setPadding(0, 12, 0, 12);
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new Holder(row);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		// The item is captured on each bind, so a click always acts on the row's current item even
		// after the holder is reused.
		T item = items.get(position);
		((TextView) holder.itemView).setText(getText(holder.itemView.getContext(), item));
		holder.itemView.setOnClickListener(v -> onClick(item));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View itemView) {
			super(itemView);
		}
	}
}
