/*
 * Shows the name of the person being reviewed and checks the chosen score when the finish button
 * is tapped. onCreate writes the name extra into the name view and the grade question, and the
 * click handler reads the score from the stars layout's tag.
 */
package br.com.brasanex.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brasanex.R;
import br.com.brasanex.utility.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReviewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// getExtras returns null when the intent carries no extras, and the getString calls below
		// would then throw, so callers must supply the extras.
		Bundle dados = getIntent().getExtras();

		dados.getString("id");
		String name = dados.getString("name");

		final LinearLayout starsLayout = (LinearLayout) findViewById(R.id.stars_large_linear_layout);
		Button finishButton = (Button)findViewById(R.id.activity_review_finish_button);
		CircleImageView avatar = (CircleImageView)findViewById(R.id.activity_review_avatar);
		TextView nameTextView = (TextView)findViewById(R.id.activity_review_name);
		TextView gradeTextView = (TextView)findViewById(R.id.activity_review_grade_text);
		final EditText comment = (EditText)findViewById(R.id.activity_review_comment_input);

		nameTextView.setText(name);
		gradeTextView.setText(getString(R.string.wich_grade) + " " + name + "?");

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The score is the stars layout's tag parsed as an integer. A missing tag or a
				// zero asks the user to give a score, and a non-numeric tag makes parseInt throw
				// NumberFormatException.
				if(starsLayout.getTag() == null || Integer.parseInt(starsLayout.getTag().toString()) == 0) {
					Toast.makeText(ReviewActivity.this, getString(R.string.give_a_score), Toast.LENGTH_SHORT).show();
				}
				else if(comment.getText().toString().trim().equals("")) {

				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow behaves like the back button.
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
