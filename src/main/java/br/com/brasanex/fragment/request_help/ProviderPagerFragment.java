/*
 * Hosts a ViewPager whose pages come from ProviderPagerAdapter and binds it to a TabLayout, so the
 * tabs and the swipeable pages stay in step.
 */
package br.com.brasanex.fragment.request_help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import br.com.brasanex.R;
import br.com.brasanex.adapter.ProviderPagerAdapter;
import br.com.brasanex.utility.BaseFragment;

import com.google.android.material.tabs.TabLayout;

public class ProviderPagerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_provider_pager, container, false);
        TabLayout tabLayout = rootView.findViewById(R.id.fragment_provider_pager_tablayout);
        ViewPager viewPager = rootView.findViewById(R.id.fragment_provider_pager_view_pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPager.setAdapter(new ProviderPagerAdapter(getChildFragmentManager(), getContext()));
        // Builds one tab per adapter page from the page titles and keeps the tab selection and the
        // current page in sync both ways.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }
}
