/*
 * Sets up the action bar with an Up arrow and the credit card title, places the card list fragment
 * only on first creation (a recreated activity gets it back from the fragment manager), and keeps
 * a needUpdate flag behind a getter and setter.
 */
package br.com.brasanex.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import br.com.brasanex.R;
import br.com.brasanex.fragment.perfil.credit_card.PerfilCreditCardListFragment;
import br.com.brasanex.utility.BaseActivity;

/**
 * Hosts the credit card list; the fragments read needUpdate from here.
 */
public class CardActivity extends BaseActivity {

    /**
     * getCONTAINER exposes this id statically, so code without a reference to the activity can
     * still open fragments into the same view.
     */
    private static final int CONTAINER = R.id.activity_card_container;

    /**
     * Not written to savedInstanceState, so after the activity is recreated the flag is false
     * again.
     */
    private boolean needUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.credit_card));
        }

        // Not added to the back stack, so Back leaves the activity instead of leaving an empty
        // container.
        if (savedInstanceState == null)
            openFragment(new PerfilCreditCardListFragment(), CONTAINER, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed so it behaves exactly like Back; returning true marks
        // the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static int getCONTAINER() {
        return CONTAINER;
    }

    public boolean getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
