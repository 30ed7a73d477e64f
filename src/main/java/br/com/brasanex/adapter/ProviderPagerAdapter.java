/*
 * Supplies a two-tab pager titled from the informations and reviews string resources, creating a
 * new RequestHelpReviewPageFragment for each tab position.
 */
package br.com.brasanex.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.brasanex.R;
import br.com.brasanex.fragment.request_help.RequestHelpReviewPageFragment;

public class ProviderPagerAdapter extends FragmentPagerAdapter {

    /**
     * getItem and getPageTitle handle only positions 0 and 1, so this count must stay in step with
     * their switch cases.
     */
    private final int PAGE_COUNT = 2;
    private Context context;

    public ProviderPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            //informaçoẽs do prestador na aba de requests
            case 0:
                return new RequestHelpReviewPageFragment();
            //Tela de Reviews do prestador
            case 1:
                return new RequestHelpReviewPageFragment();
        }
        // Reached only for positions past the count of two, which the pager does not request.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return context.getString(R.string.informations);
            case 1:
                return context.getString(R.string.reviews);
        }
        // Any other position gets the base class's title.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
