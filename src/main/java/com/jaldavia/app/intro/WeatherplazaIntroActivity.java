/*
 * The tutorial (drawer): pages in a pager, a welcome page, one page for each of the app's main
 * screens (title, description, coloured background) and a closing page. The button goes to the
 * next page and, on the last one, closes the tutorial.
 */
package com.jaldavia.app.intro;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jaldavia.app.R;

import app.databinding.ActivityIntroductionBinding;
import app.databinding.FragmentTutorialImageBinding;
import app.databinding.FragmentTutorialWelcomeBinding;

/**
 * Title page n (pager position n) takes colour BACKGROUNDS[(n - 1) % BACKGROUNDS.length], so the
 * colours repeat in turn. With five titles, positions 1 to 5 take entries 0, 1, 2, 0, 1.
 */
public class WeatherplazaIntroActivity extends AppCompatActivity {

    private static final int[] BACKGROUNDS = {R.color.tutorial_weather, R.color.tutorial_radar, R.color.tutorial_lightning};

    private ActivityIntroductionBinding binding;
    private String[] titles;
    private String[] descriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView here returns the binding, through which the pager, the next button and
        // the lastPage variable below are reached.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_introduction);
        // titles and descriptions are read together at index position - 1 in onBindViewHolder, so
        // descriptions needs at least as many entries as titles.
        titles = getResources().getStringArray(R.array.tutorial_titles);
        descriptions = getResources().getStringArray(R.array.tutorial_descriptions);

        binding.pager.setAdapter(new PageAdapter());
        binding.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // With three titles, pageCount() is 5 and only position 4 sets lastPage to true.
                // Every other selected page sets it back to false.
                binding.setLastPage(position == pageCount() - 1);
            }
        });
        binding.nextButton.setOnClickListener(v -> {
            // On the last page next equals pageCount(), so the button finishes the activity
            // instead of paging on.
            int next = binding.pager.getCurrentItem() + 1;
            if (next < pageCount()) binding.pager.setCurrentItem(next);
            else finish();
        });
    }

    /** Welcome, one page a title, closing page. */
    private int pageCount() {
        // Two pages more than there are titles. With an empty titles array the pager still shows
        // the welcome page at position 0 and the closing page at position 1.
        return titles.length + 2;
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // View types are the layout ids themselves, so onCreateViewHolder can inflate viewType
            // directly. Position 0 is checked first, so the welcome page wins even when there are
            // no titles.
            if (position == 0) return R.layout.fragment_tutorial_welcome;
            return position == pageCount() - 1 ? R.layout.fragment_tutorial_final : R.layout.fragment_tutorial_image;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating through DataBindingUtil ties the binding to the root view, which
            // onBindViewHolder fetches back with getBinding.
            ViewDataBinding page = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(page.getRoot()) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewDataBinding page = DataBindingUtil.getBinding(holder.itemView);
            // The closing page matches neither branch; it only gets executePendingBindings.
            if (page instanceof FragmentTutorialWelcomeBinding) {
                ((FragmentTutorialWelcomeBinding) page).setTutorialText(getString(R.string.tutorial_welcome_text));
            } else if (page instanceof FragmentTutorialImageBinding) {
                FragmentTutorialImageBinding image = (FragmentTutorialImageBinding) page;
                // Positions 1 to titles.length map to array index position - 1, skipping the
                // welcome page.
                image.setTitle(titles[position - 1]);
                image.setDescription(descriptions[position - 1]);
                image.setBackground(new ColorDrawable(getColor(BACKGROUNDS[(position - 1) % BACKGROUNDS.length])));
            }
            // Applies the bound values at once, so a recycled page shows its new title and colour
            // instead of the previous ones.
            page.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return pageCount();
        }
    }
}
