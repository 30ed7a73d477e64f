/*
 * Inflates the provider review page layout and shows it with no behaviour of its own.
 */
package br.com.brasanex.fragment.request_help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.brasanex.R;

public class RequestHelpReviewPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_provider_review_page, container, false);
        return rootView;
    }
}
