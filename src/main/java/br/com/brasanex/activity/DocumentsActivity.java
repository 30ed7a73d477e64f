/*
 * Rebuilds the document list from App.getCurrentUser() in onCreate and again on every onResume, so
 * changes made to the user while another screen was in front show up on return. The replace button
 * clears the three photo fields, shows the overlay container and opens the first replace step.
 * Back removes whatever step is in the container and hides the container again. A step restored
 * after recreation makes the container visible again. Activity results and permission answers are
 * passed on to every attached fragment, because the steps run inside this activity.
 */
package br.com.brasanex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.adapter.DocumentsAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.signup.SignUpDocTypeFragment;
import br.com.brasanex.utility.BaseActivity;
import br.com.brasanex.utility.DocumentItem;

import java.util.ArrayList;

/**
 * Shows the current user's document images and replaces them: the document type and photo
 * steps open in CONTAINER, over the list, and the photo step restarts this activity once the
 * server has the new images.
 */
public class DocumentsActivity extends BaseActivity {

    /**
     * onCreate finds the container view by this same id, so the fragment looked up by it and the
     * view whose visibility is toggled are the same place.
     */
    public static int CONTAINER = R.id.activity_documents_container;

    // Photos taken by the replace steps, kept here while the steps replace each other.
    public Bitmap frontDocument;
    public Bitmap backDocument;
    public Bitmap cpfDocument;

    /**
     * Filled in place by updateDocuments, which then calls notifyDataSetChanged on the adapter
     * built from this list.
     */
    private ArrayList<DocumentItem> documents;
    private DocumentsAdapter adapter;
    private TextView emptyText;
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_documents);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.documents));
        }

        RecyclerView recycler = findViewById(R.id.activity_documents_recycler);
        emptyText = findViewById(R.id.activity_documents_empty);
        container = findViewById(R.id.activity_documents_container);
        Button replaceButton = findViewById(R.id.activity_documents_replace_button);

        documents = new ArrayList<>();
        adapter = new DocumentsAdapter(documents, this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        // The container covers the list only while a step is open in it.
        if (getSupportFragmentManager().findFragmentById(CONTAINER) != null)
            container.setVisibility(View.VISIBLE);

        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photos are cleared before each new run, so a run never starts with images
                // left over from an earlier run that was abandoned with Back.
                frontDocument = null;
                backDocument = null;
                cpfDocument = null;
                container.setVisibility(View.VISIBLE);
                // Opened without a back stack entry, so the fragment manager will not pop it;
                // onBackPressed below removes it by hand.
                openFragment(SignUpDocTypeFragment.newInstanceEdit(), CONTAINER, false);
            }
        });

        updateDocuments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this runs right after the call in onCreate. That is harmless, because
        // updateDocuments clears the list before refilling it.
        updateDocuments();
    }

    /**
     * Rebuilds the list from App.currentUser, skipping the images the user has not sent.
     */
    public void updateDocuments() {
        // Clearing first keeps repeated calls from adding duplicates. Each call yields at most
        // three items, always in front, back, CPF order. For example, a user with only front and
        // CPF images gets two rows.
        documents.clear();
        API.Prestador user = App.getCurrentUser();
        // With no current user the list stays empty and the empty text is shown.
        if (user != null) {
            if (user.documentImage != null)
                documents.add(new DocumentItem(getString(R.string.signup_documents_front), user.documentImage));
            if (user.documentImageBack != null)
                documents.add(new DocumentItem(getString(R.string.signup_documents_back), user.documentImageBack));
            if (user.documentImageCpf != null)
                documents.add(new DocumentItem(getString(R.string.signup_documents_cpf), user.documentImageCpf));
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(documents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the replace steps and shows the list again.
        Fragment fragment = getSupportFragmentManager().findFragmentById(CONTAINER);
        // Only the step currently in the container is looked up; removing it returns to the list
        // in one press.
        if (fragment != null) {
            // commit is asynchronous, but the container is hidden at once, so the list is visible
            // immediately.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            container.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so with a step open it closes the step instead of leaving
        // the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives the result, not just the one that asked, so each
        // fragment must check requestCode to ignore results that are not its own.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The same fan-out applies to permissions: each fragment must match requestCode itself.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
