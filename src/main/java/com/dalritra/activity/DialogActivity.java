package com.dalritra.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalritra.R;

/**
 * A message dialog for the layout "dialog": its title shows the message, and OK cancels it, so
 * the caller's cancel listener runs for both OK and back.
 */
public class DialogActivity extends Dialog {
    private final String message;

    public DialogActivity(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    /**
     * Runs on the first show(), after the caller has set the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_dialog)).setText(message);
        findViewById(R.id.ok_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
