/*
 * Hosts the training screens: it sets the training layout, opens the unit list in its main content
 * container, and makes that container id public through getCONTAINER.
 */
package br.com.brasanex.fragment.trainment;

import android.os.Bundle;

import br.com.brasanex.R;
import br.com.brasanex.utility.BaseActivity;

public class TrainmentActivity extends BaseActivity {
    private static final int CONTAINER = R.id.activity_trainment_main_content;
    @Override
    protected void onCreate(Bundle savedInstalceState) {
        super.onCreate(savedInstalceState);
        setContentView(R.layout.activity_trainment);
        openFragment(new TrainmentListUnitsFragment(),CONTAINER,false);
    }

    public static int getCONTAINER() {
        return CONTAINER;
    }
}
