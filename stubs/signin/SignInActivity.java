/*
 * Stand-in for the Facebook and Google sign-in services, which can't be had here (no SDKs, no
 * accounts, no network to them). LoginFragment starts this activity with the extra "provider"
 * ("Facebook" or "Google"); the person types a name and an email, and the activity returns them
 * as "name" and "email" with RESULT_OK, as the real sign-in would hand back the account's
 * profile. Cancel or back returns RESULT_CANCELED. The UI is built in code, so it needs no
 * resources; its views carry framework ids (title, text1 = name, text2 = email, button1 =
 * Continue, button2 = Cancel) so a test can find them by name.
 */
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {

    private EditText nameET, emailET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String provider = getIntent().getStringExtra("provider");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleTV = new TextView(this);
        titleTV.setId(android.R.id.title);
        titleTV.setText(provider == null ? "Sign in" : "Sign in with " + provider);
        titleTV.setTextSize(22);
        titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTV.setPadding(0, 0, 0, pad);
        root.addView(titleTV);

        nameET = new EditText(this);
        nameET.setId(android.R.id.text1);
        nameET.setHint("Name");
        nameET.setSingleLine(true);
        nameET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        root.addView(nameET);

        emailET = new EditText(this);
        emailET.setId(android.R.id.text2);
        emailET.setHint("Email");
        emailET.setSingleLine(true);
        emailET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(emailET);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        Button cancelBtn = new Button(this);
        cancelBtn.setId(android.R.id.button2);
        cancelBtn.setText("Cancel");
        buttons.addView(cancelBtn, half);

        Button continueBtn = new Button(this);
        continueBtn.setId(android.R.id.button1);
        continueBtn.setText("Continue");
        buttons.addView(continueBtn, new LinearLayout.LayoutParams(half));
        root.addView(buttons);

        setContentView(root);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameET.getText().toString().trim();
                String email = emailET.getText().toString().trim();
                if (name.length() == 0) {
                    nameET.setError("Enter your name");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailET.setError("Enter a valid email");
                } else {
                    Intent data = new Intent();
                    data.putExtra("name", name);
                    data.putExtra("email", email);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
