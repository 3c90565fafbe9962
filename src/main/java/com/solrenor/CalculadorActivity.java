/*
 * Reads the player's index once in onCreate. On each press of the button it checks that slope,
 * rating and par are filled, then sends them with the index as a GET to Config.IDX_TO_HCP_URL. The
 * server's hcp field, or an error text, goes into the result view. A reply that cannot be parsed
 * goes through the same failure path as an HTTP failure.
 */
package com.solrenor;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrenor.Models.Config;
import com.solrenor.utils.Utilities;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handicap calculator: the player's index (the "index" extra) and a tee's slope, course rating and
 * par give the course handicap, computed by the server.
 */
public class CalculadorActivity extends AppCompatActivity {

    private String index;
    private EditText slope, rating, par;
    private TextView hcp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.setContentWithToolbar(this, R.layout.activity_calculador);
        setTitle(R.string.hcp_calculadora);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives 0.0, and the float's text form is what the server receives, so
        // 12.4f is sent as 12.4.
        index = String.valueOf(getIntent().getFloatExtra("index", 0f));
        ((TextView) findViewById(R.id.calculador_index)).setText(getString(R.string.hcp_indice_de, index));
        slope = findViewById(R.id.calculador_slope);
        rating = findViewById(R.id.calculador_rating);
        par = findViewById(R.id.calculador_par);
        hcp = findViewById(R.id.calculador_hcp);
        findViewById(R.id.calculador_calcular).setOnClickListener(v -> calculate());
    }

    private void calculate() {
        String s = slope.getText().toString().trim();
        String r = rating.getText().toString().trim();
        String p = par.getText().toString().trim();
        // Only emptiness is checked; the values go out exactly as typed.
        if (s.isEmpty() || r.isEmpty() || p.isEmpty()) {
            Toast.makeText(this, R.string.hcp_campos_vacios, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("index", index);
        params.put("slope", s);
        params.put("rating", r);
        params.put("par", p);
        params.put("fd", "json");
        // Clears the previous result before the request, so an old figure is not taken as the
        // answer to the new values.
        hcp.setText("");
        new AsyncHttpClient().get(Config.IDX_TO_HCP_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Expects a JSON object with an hcp field, which is filled into the
                    // hcp_resultado text; a body that is not JSON or lacks the field throws
                    // JSONException.
                    hcp.setText(getString(R.string.hcp_resultado, new JSONObject(new String(responseBody)).getString("hcp")));
                } catch (JSONException e) {
                    // Hands a malformed reply to the failure handler, so it is logged with its
                    // cause and shows the same error text as an HTTP failure.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("calculador", "idx2hcp", error);
                hcp.setText(R.string.hcp_error_calculo);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
