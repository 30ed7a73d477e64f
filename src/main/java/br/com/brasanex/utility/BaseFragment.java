package br.com.brasanex.utility;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments hosted by a BaseActivity.
 */
public class BaseFragment extends Fragment {

    /**
     * The host activity; null while the fragment is not attached.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Opens fragment into a container of this fragment's own layout, through the child fragment
     * manager, without adding it to the back stack.
     */
    public void openFragment(Fragment fragment, int containerId) {
        getChildFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }
}
