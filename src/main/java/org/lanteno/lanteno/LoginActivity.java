package org.lanteno.lanteno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.lanteno.lanteno.utilities.Callback;
import org.lanteno.lanteno.utilities.DownloadJSONData;

import java.util.HashMap;

/**
 * Checks the member with the backend, keeps username, password and memberid in the FILE_CONFIG
 * preferences and answers result 201; with the extra eventreg it goes on to the extra reglink.
 */
public class LoginActivity extends AppCompatActivity {

    EditText etUsername, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(etUsername.getText().toString(), etPassword.getText().toString());
            }
        });
    }

    private void login(final String username, final String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", username);
        params.put("Password", password);
        new DownloadJSONData(getString(R.string.base_URL) + getString(R.string.url_login), params, new Callback() {
            @Override
            public void getJSONData(String response) {
                String memberId = "", msg;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    memberId = jsonObject.getString("memberid");
                    msg = jsonObject.optString("msg");
                } catch (Exception e) {
                    msg = "Login failed, please try again";
                }
                if (memberId.equals("")) {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                getSharedPreferences(getString(R.string.FILE_CONFIG), 0).edit()
                        .putString("username", username)
                        .putString("password", password)
                        .putString("memberid", memberId)
                        .apply();
                setResult(201);
                if (getIntent().getBooleanExtra("eventreg", false)) {
                    Intent intent = new Intent(LoginActivity.this, EventRegistrationActivity.class);
                    intent.putExtra("reglink", getIntent().getStringExtra("reglink"));
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void getData(String data1, String data2) {

            }
        }).execute();
    }
}
