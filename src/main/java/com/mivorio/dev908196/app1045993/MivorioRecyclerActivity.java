/*
 * Inflates the dashboard layout, lets ColumnGridLayoutManager choose the column count starting
 * from a resource value, and fills the grid with one text cell per configured section. A cell
 * opens its activity by a class name built from the package and the section's entry, so the
 * classes and titles arrays must line up index by index.
 */
package com.mivorio.dev908196.app1045993;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the dashboard screens: a grid of the app's sections, one cell each, and a tap on a cell
 * opens that section.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity
{
	protected DetachingRecyclerView recyclerView;

	/** The dashboard screens, names relative to the package. */
	protected String[] getDashboardActivityClasses() {
		return getResources().getStringArray(R.array.dashboard_activity_classes);
	}

	@Override
	protected boolean isNavigationEnabled() {
		return false;
	}

	@Override
	protected void setupContentView() {
		setContentView(R.layout.dashboard_main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initActivity must run before findViewById, since it is what sets the dashboard_main
		// layout.
		initActivity();

		recyclerView = (DetachingRecyclerView) findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, getResources().getInteger(R.integer.dashboard_span_count)));
		// Both arrays are read by position and the item count comes from classes, so titles needs
		// at least as many entries.
		recyclerView.setAdapter(new SectionAdapter(getActivityClasses(), getResources().getStringArray(R.array.activity_000_titles)));
	}

	final class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private final String[] classes;
		private final String[] titles;

		SectionAdapter(String[] classes, String[] titles) {
			this.classes = classes;
			this.titles = titles;
		}

		@Override
		public int getItemCount() {
			return classes.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_entry, parent, false);
			// ViewHolder is abstract, hence the empty anonymous subclass.
			return new RecyclerView.ViewHolder(view) {};
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			((TextView) holder.itemView).setText(titles[position]);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read at click time rather than captured at bind time; an
					// entry such as Gallery221010 becomes the package name followed by
					// ".Gallery221010".
					String activityClass = getPackageName() + "." + classes[holder.getAdapterPosition()];
					startActivity(new Intent().setClassName(MivorioRecyclerActivity.this, activityClass));
				}
			});
		}
	}
}
