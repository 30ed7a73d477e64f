package br.com.brasanex.utility;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the app's activities: opens fragments into one of the activity's containers.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Replaces whatever is in containerId with fragment, adding the change to the back stack when
     * addToBackStack is true. Many callers open the next screen from a server reply, which can
     * arrive after the activity saved its state, so the commit allows the state loss.
     */
    public void openFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
